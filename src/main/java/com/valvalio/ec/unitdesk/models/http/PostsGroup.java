/*
 * Group within a category, holding descriptive fields, the categoryId it carries, a sort number
 * and its PostsInst list.
 */
package com.valvalio.ec.unitdesk.models.http;

import java.util.List;

public class PostsGroup {
	// 业务组相关内容
	public long groupId;// 该业务组id
	public String groupName; // 业务组名称
	public String groupDesc;// 业务组描述
	public String iosLocation;
	public String androidLocation;
	public long groupDefaultId;// 业务组默认id
	public long categoryId;
	public List<PostsInst> funcTmpInstList;
	public int sortNum; // 功能组排序
}
