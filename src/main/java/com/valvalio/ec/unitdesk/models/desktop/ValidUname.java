/*
 * Username validation result: system id, area code, result code and message, person name and code.
 */
package com.valvalio.ec.unitdesk.models.desktop;

public class ValidUname {
	public int systemId;
	public String areaCode;
	public int resultCode;// 0 代表执行成功 , 1代表失败,2表示超时, 
	public String resultMsg;//结果描述
	public String personName;
	public String personCode;// 人员编码
}
