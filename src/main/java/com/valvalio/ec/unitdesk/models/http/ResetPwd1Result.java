/*
 * Password reset response: account name, error code and error description.
 */
package com.valvalio.ec.unitdesk.models.http;

public class ResetPwd1Result {
	public String AccountName;
	public String ErrCode;
	public String ErrDes;

}
