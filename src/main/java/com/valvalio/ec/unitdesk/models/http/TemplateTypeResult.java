/*
 * Response with the sucess flag and a TemplateType list.
 */
package com.valvalio.ec.unitdesk.models.http;

import java.util.List;

public class TemplateTypeResult {
	public boolean sucess;
	public List<TemplateType> resultObj;
}
