/*
 * Generic response with the sucess flag plus result message and code.
 */
package com.valvalio.ec.unitdesk.models.http;

public class SimpleResult {
	public boolean sucess;
	public String resultMsg;
	public String resultCode; //1|0|2 1为创建成功 0 为创建失败 2为修改失败
}
