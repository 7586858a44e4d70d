/*
 * One page: style type, pId, its CategoryContent list and RoleInfo entries.
 */
package com.valvalio.ec.unitdesk.models.http;

import com.valvalio.ec.unitdesk.models.desktop.RoleInfo;

import java.util.List;

public class PageContent {
	public String styleType;
	public List<CategoryContent> categoryList;
	public long pId;
	public List<RoleInfo> roleInfos;
}
