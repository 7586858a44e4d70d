/*
 * Result holder with a result code, message and count, all strings.
 */
package com.valvalio.ec.unitdesk.models.desktop;

public class GetNtNum {
	public String resultCode; //0 代表执行成功 ,  	1 代表执行失败 ,
	public String resultMsg;
	public String count; //未读消息数
}
