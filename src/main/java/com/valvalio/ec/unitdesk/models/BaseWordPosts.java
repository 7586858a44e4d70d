package com.valvalio.ec.unitdesk.models;

import com.valvalio.ec.unitdesk.models.http.ReInstType;

import java.io.Serializable;
import java.util.List;

/**
 * One node of the desktop: a category, a tile, a group head or a group member. Lists of them sort
 * by index, then by postsIndex (the place inside a group); two nodes are equal when their postsId is.
 */
public class BaseWordPosts implements Serializable, Comparable<BaseWordPosts>, Cloneable {
	private static final long serialVersionUID = 1L;

	public long postsId;
	public long parentId;
	public long groupId;
	public BaseWordPosts parentObj;
	public int index;
	public int postsIndex;
	public int row;
	public int col;
	public int time; // 1, 2 or 4 (a group)
	public int startX;
	public int startY;
	public int endX;
	public int endY;
	public int widthTime; // the first digit of showSize
	public int heightTime; // the second digit of showSize
	public int screenIndex;
	public int undoCount;
	public int funcId;
	public String title;
	public String funcName;
	public String description; // "lock" marks a category that can't be edited
	public String bgColor;
	public String iconName;
	public String paramFormat;
	public String clickUrl;
	public String defShowUrl;
	public String showSize;
	public String realShowSize;
	public String serviceCode;
	public String serviceParam;
	public String insttypeId;
	public String clientUri;
	public String bindAccountServiceCode;
	public String appDownloadAddress;
	public String isRepeat;
	public boolean isFocusTab;
	public boolean isNewAdd;
	public boolean isNewTemplate;
	public boolean isRecommend;
	public List<ReInstType> reInstType;

	public BaseWordPosts() {
	}

	public BaseWordPosts(int row, int time, int col, int screenIndex, int index, int postsIndex,
			String bgColor, int undoCount, String title, String description, long postsId,
			String paramFormat, String clickUrl, String iconName, String defShowUrl, int funcId,
			String showSize, String realShowSize, String serviceCode, long groupId,
			String insttypeId, String serviceParam, String clientUri, String funcName,
			String bindAccountServiceCode, String appDownloadAddress, String isRepeat) {
		this.row = row;
		this.time = time;
		this.col = col;
		this.screenIndex = screenIndex;
		this.index = index;
		this.postsIndex = postsIndex;
		this.bgColor = bgColor;
		this.undoCount = undoCount;
		this.title = title;
		this.description = description;
		this.postsId = postsId;
		this.paramFormat = paramFormat;
		this.clickUrl = clickUrl;
		this.iconName = iconName;
		this.defShowUrl = defShowUrl;
		this.funcId = funcId;
		this.showSize = showSize;
		this.realShowSize = realShowSize;
		this.serviceCode = serviceCode;
		this.groupId = groupId;
		this.insttypeId = insttypeId;
		this.serviceParam = serviceParam;
		this.clientUri = clientUri;
		this.funcName = funcName;
		this.bindAccountServiceCode = bindAccountServiceCode;
		this.appDownloadAddress = appDownloadAddress;
		this.isRepeat = isRepeat;
		if (showSize != null && showSize.length() == 2) {
			widthTime = showSize.charAt(0) - '0';
			heightTime = showSize.charAt(1) - '0';
		}
	}

	@Override
	public int compareTo(BaseWordPosts another) {
		if (index != another.index) {
			return index < another.index ? -1 : 1;
		}
		return postsIndex < another.postsIndex ? -1 : (postsIndex == another.postsIndex ? 0 : 1);
	}

	/** A field-by-field copy: a group's head and its first member are two nodes. */
	public BaseWordPosts copy() {
		try {
			return (BaseWordPosts) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof BaseWordPosts && ((BaseWordPosts) o).postsId == postsId;
	}

	@Override
	public int hashCode() {
		return (int) (postsId ^ (postsId >>> 32));
	}
}
