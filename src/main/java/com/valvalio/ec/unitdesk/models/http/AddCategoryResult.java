/*
 * Response pairing the sucess flag with one CategoryContent result object.
 */
package com.valvalio.ec.unitdesk.models.http;

public class AddCategoryResult {
	public boolean sucess;
	public CategoryContent resultObj;
}
