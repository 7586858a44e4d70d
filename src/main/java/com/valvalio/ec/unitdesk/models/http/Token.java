/*
 * Token response carrying token, area, names, system id, and result code and message, all strings.
 */
package com.valvalio.ec.unitdesk.models.http;

public class Token {
	public String Uname;
	public String token;
	public String areaId;
	public String realName;
	public String systemId;
	public String username;
	public String resultCode;
	public String resultMsg;
}
