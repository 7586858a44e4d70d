/*
 * Wraps a single string under the field Uname.
 */
package com.valvalio.ec.unitdesk.models.http;

public class Uname {
	public String Uname;
}
