/*
 * Response with the sucess flag and a list of PageContent pages.
 */
package com.valvalio.ec.unitdesk.models.http;

import java.util.List;

public class GetAllPostsResult {

	public boolean sucess;
	public List<PageContent> resultObj;
}
