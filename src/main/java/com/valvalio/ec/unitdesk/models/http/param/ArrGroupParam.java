package com.valvalio.ec.unitdesk.models.http.param;

import java.util.List;

/**
 * One group of applyPush: the category it goes to and the tiles in it.
 */
public class ArrGroupParam {
	public long categoryId;
	public String groupName;
	public long groupId;
	public long instId;
	public String groupDesc;
	public List<FuncTmpInst> funcTmpInstList;

	public ArrGroupParam(long categoryId, String groupName, long groupId, long instId, String groupDesc) {
		this.categoryId = categoryId;
		this.groupName = groupName;
		this.groupId = groupId;
		this.instId = instId;
		this.groupDesc = groupDesc;
	}
}
