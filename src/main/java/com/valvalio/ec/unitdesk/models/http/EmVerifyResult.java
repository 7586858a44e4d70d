/*
 * Verification result with serial number, result code, description, timestamp and interface id,
 * all strings.
 */
package com.valvalio.ec.unitdesk.models.http;

public class EmVerifyResult {
	public String serialNumber;// 员工流水号,由10位员工身份号和4位短信验证码组成
	public String result;// 结果码）；1.鉴权成功2.鉴权失败3.验证码超时
	public String description;// 结果码描述
	public String timeStamp;// 时间戳（yyyyMMddHHmmss）
	public String interfaceId;// 总部接口编码,填写E204
}
