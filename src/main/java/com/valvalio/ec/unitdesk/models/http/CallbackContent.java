/*
 * Same scalar fields as CategoryContent but without groupList or constructors, so it carries no
 * nested groups.
 */
package com.valvalio.ec.unitdesk.models.http;

public class CallbackContent {
	public long categoryId; // 该业务组id
	public String categoryName;// 业务组名称
	public String categoryDesc;// 业务组描述
	public String iosLocation;
	public String androidLocation;
	public long categoryDefaultId;// 业务组默认id
	public int sortNum; // 业务组排序
}
