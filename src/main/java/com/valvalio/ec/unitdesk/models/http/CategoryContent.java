/*
 * Category node holding descriptive fields, a sort number and the PostsGroup entries under it;
 * PageContent lists these, and each PostsGroup also carries a categoryId field.
 */
package com.valvalio.ec.unitdesk.models.http;

import java.util.List;

public class CategoryContent {

	public long categoryId; // 该业务组id
	public String categoryName;// 业务组名称
	public String categoryDesc;// 业务组描述
	public String iosLocation;
	public String androidLocation;
	public long categoryDefaultId;// 业务组默认id
	public int sortNum; // 业务组排序
	public List<PostsGroup> groupList; // 业务组下的相关功能模块

	public CategoryContent() {
		super();
	}

	public CategoryContent(long categoryId, String categoryName,
			int sortNum) {
		super();
		this.categoryId = categoryId;
		this.categoryName = categoryName;
		this.sortNum = sortNum;
	}

}
