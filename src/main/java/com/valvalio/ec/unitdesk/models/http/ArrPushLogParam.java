package com.valvalio.ec.unitdesk.models.http;

/**
 * One entry of the push log: what the user did with a recommended tile (operType "2": deleted).
 */
public class ArrPushLogParam {
	public String funcId;
	public String insttypeId;
	public String deviceType;
	public String userId;
	public String areaCode;
	public String categoryId;
	public String groupId;
	public String instId;
	public String operType;

	public ArrPushLogParam(String funcId, String insttypeId, String deviceType, String userId,
			String areaCode, String categoryId, String groupId, String instId, String operType) {
		this.funcId = funcId;
		this.insttypeId = insttypeId;
		this.deviceType = deviceType;
		this.userId = userId;
		this.areaCode = areaCode;
		this.categoryId = categoryId;
		this.groupId = groupId;
		this.instId = instId;
		this.operType = operType;
	}
}
