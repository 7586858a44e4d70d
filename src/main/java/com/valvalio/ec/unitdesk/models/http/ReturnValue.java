/*
 * Wraps a single string under the field returnValue.
 */
package com.valvalio.ec.unitdesk.models.http;

public class ReturnValue {
	public String returnValue;
}
