/*
 * A plain holder of one tile to add; Gson writes its public fields by name, so renaming a field
 * changes the JSON key it is sent under.
 */
package com.valvalio.ec.unitdesk.models.http.param;

/**
 * The tile to add (addGroupInst): the template's fields and its place in the category.
 */
public class StrInst {
	/**
	 * Two digits, width first, then height, as BaseWordPosts reads showSize.
	 */
	public String showSize;
	public String clickUrl;
	public String serviceCode;
	public String bgColor;
	public int funcId;
	public String instName;
	public String instDesc;
	public int sortNum;
	public String defShowUrl;
	public String insttypeId;
	public String clientUri;
	public String bindAccountServiceCode;
	public String appDownloadAddress;

	/**
	 * Thirteen arguments in field order. Many adjacent Strings would compile in any order, so
	 * check the order at each call.
	 */
	public StrInst(String showSize, String clickUrl, String serviceCode, String bgColor, int funcId,
			String instName, String instDesc, int sortNum, String defShowUrl, String insttypeId,
			String clientUri, String bindAccountServiceCode, String appDownloadAddress) {
		this.showSize = showSize;
		this.clickUrl = clickUrl;
		this.serviceCode = serviceCode;
		this.bgColor = bgColor;
		this.funcId = funcId;
		this.instName = instName;
		this.instDesc = instDesc;
		this.sortNum = sortNum;
		this.defShowUrl = defShowUrl;
		this.insttypeId = insttypeId;
		this.clientUri = clientUri;
		this.bindAccountServiceCode = bindAccountServiceCode;
		this.appDownloadAddress = appDownloadAddress;
	}
}
