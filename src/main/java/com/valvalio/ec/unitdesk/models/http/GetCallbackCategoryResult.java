/*
 * Response with the sucess flag and a CallbackContent list.
 */
package com.valvalio.ec.unitdesk.models.http;

import java.util.List;

public class GetCallbackCategoryResult {
	public boolean sucess;
	public List<CallbackContent> resultObj;
}
