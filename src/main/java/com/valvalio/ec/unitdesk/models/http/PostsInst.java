package com.valvalio.ec.unitdesk.models.http;

import java.util.List;

/**
 * A tile instance of a group (PostsGroup.funcTmpInstList, AddResultObj.inst). The four-argument form
 * is what the desktop sends back when it moves a tile: its group, its place and its category.
 */
public class PostsInst {
	public long instId;
	public long groupId;
	public int sortNum;
	public long categoryId;
	public int funcId;
	public String instName;
	public String funcName;
	public String showSize;
	public String bgColor;
	public String clickUrl;
	public String defShowUrl;
	public String paramFormat;
	public String iconName;
	public String serviceCode;
	public String serviceParam;
	public String insttypeId;
	public String clientUri;
	public String bindAccountServiceCode;
	public String appDownloadAddress;
	public String isRepeat;
	public List<ReInstType> reInstType;

	public PostsInst() {
	}

	public PostsInst(long instId, long groupId, int sortNum, long categoryId) {
		this.instId = instId;
		this.groupId = groupId;
		this.sortNum = sortNum;
		this.categoryId = categoryId;
	}
}
