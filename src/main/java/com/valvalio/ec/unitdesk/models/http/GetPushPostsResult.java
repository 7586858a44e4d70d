/*
 * Response with the sucess flag and one CategoryContent.
 */
package com.valvalio.ec.unitdesk.models.http;

public class GetPushPostsResult {
	public boolean sucess;
	public CategoryContent resultObj;
}
