package com.valvalio.ec.unitdesk.ui2.logic;

import android.view.View;

import com.valvalio.ec.unitdesk.models.BaseWordPosts;
import com.valvalio.ec.unitdesk.ui2.widget.CustomViewPager;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands the desktop's edit state (current tab, pending deletes and group changes, the pager) to the
 * drag logic and the bottom menu, which read the maps again before each use and write them back.
 */
public interface ITransferData {
	int getCurrentTabIndex();

	void setBatchChoosePostsMap(ConcurrentHashMap<Long, BaseWordPosts> batchChoosePostsMap);

	ConcurrentHashMap<Long, BaseWordPosts> getBatchChoosePostsMap();

	void setDeleteRecommendList(ArrayList<BaseWordPosts> deleteRecommendList);

	ArrayList<BaseWordPosts> getDeleteRecommendList();

	void setDeleteList(ArrayList<BaseWordPosts> deleteList);

	ArrayList<BaseWordPosts> getDeleteList();

	void setDeleteGroupIdsMap(ConcurrentHashMap<Long, Long> deleteGroupIdsMap);

	ConcurrentHashMap<Long, Long> getDeleteGroupIdsMap();

	void setGroupListMap(ConcurrentHashMap<Long, ArrayList<BaseWordPosts>> groupListMap);

	ConcurrentHashMap<Long, ArrayList<BaseWordPosts>> getGroupListMap();

	void setGroupLayoutMap(ConcurrentHashMap<Long, View> groupLayoutMap);

	ConcurrentHashMap<Long, View> getGroupLayoutMap();

	void setUpdateGroupIdMapforDelete(ConcurrentHashMap<Long, BaseWordPosts> updateGroupIdMapforDelete);

	ConcurrentHashMap<Long, BaseWordPosts> getUpdateGroupIdMapforDelete();

	void setMemoryDragToGroupMap(ConcurrentHashMap<Long, Long> memoryDragToGroupMap);

	ConcurrentHashMap<Long, Long> getMemoryDragToGroupMap();

	void setViewPager(CustomViewPager customViewPager);

	CustomViewPager getCustomViewPager();
}
