package com.valvalio.ec.unitdesk.models.http;

/**
 * One entry of the template log: a new template the user has seen.
 */
public class ArrFuncTempLogEle {
	public String areaCode;
	public String operType;
	public String userId;
	public String categoryId;
	public String groupId;
	public String deviceType;
	public String funcId;

	public ArrFuncTempLogEle(String areaCode, String operType, String userId, String categoryId,
			String groupId, String deviceType, String funcId) {
		this.areaCode = areaCode;
		this.operType = operType;
		this.userId = userId;
		this.categoryId = categoryId;
		this.groupId = groupId;
		this.deviceType = deviceType;
		this.funcId = funcId;
	}
}
