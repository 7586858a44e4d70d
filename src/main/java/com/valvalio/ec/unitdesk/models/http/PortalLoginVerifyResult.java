/*
 * Portal login check result: status, message and sid strings.
 */
package com.valvalio.ec.unitdesk.models.http;

public class PortalLoginVerifyResult {
	public String status;
	public String message;
	public String sid;

}
