/*
 * Response pairing the sucess flag with an AddResultObj payload.
 */
package com.valvalio.ec.unitdesk.models.http;

public class AddPostsResult {

	public boolean sucess;
	public AddResultObj resultObj;

}
