/*
 * A plain holder whose public fields Gson writes by name into a group's funcTmpInstList when
 * applyPush sends its list of ArrGroupParam, so renaming a field changes the key the server
 * receives.
 */
package com.valvalio.ec.unitdesk.models.http.param;

/**
 * A recommended tile the user keeps (applyPush), inside its ArrGroupParam.
 */
public class FuncTmpInst {
	/**
	 * Two digits, width first, then height, as BaseWordPosts reads showSize.
	 */
	public String showSize;
	public long groupId;
	public String groupName;
	public String insttypeId;
	public String instName;
	public long instId;
	public String serviceCode;
	public int funcId;
	public String bgColor;
	public int sortNum;
	public String clientUri;
	public String bindAccountServiceCode;
	public String appDownloadAddress;

	/**
	 * The arguments follow the field order. Neighbouring arguments often share a type (String,
	 * long), so swapped arguments still compile.
	 */
	public FuncTmpInst(String showSize, long groupId, String groupName, String insttypeId,
			String instName, long instId, String serviceCode, int funcId, String bgColor,
			int sortNum, String clientUri, String bindAccountServiceCode, String appDownloadAddress) {
		this.showSize = showSize;
		this.groupId = groupId;
		this.groupName = groupName;
		this.insttypeId = insttypeId;
		this.instName = instName;
		this.instId = instId;
		this.serviceCode = serviceCode;
		this.funcId = funcId;
		this.bgColor = bgColor;
		this.sortNum = sortNum;
		this.clientUri = clientUri;
		this.bindAccountServiceCode = bindAccountServiceCode;
		this.appDownloadAddress = appDownloadAddress;
	}
}
