/*
 * Login response: staff id, user name, result code and message.
 */
package com.valvalio.ec.unitdesk.models.http;

public class LoginResult {
	public String staffId;
	public String userName;
	public String resultCode;
	public String resultMsg;
}
