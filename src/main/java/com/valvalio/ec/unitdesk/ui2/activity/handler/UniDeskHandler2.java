package com.valvalio.ec.unitdesk.ui2.activity.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.datastore.CommonApplication;
import com.valvalio.ec.unitdesk.models.BaseWordPosts;
import com.valvalio.ec.unitdesk.models.desktop.GetNtNum;
import com.valvalio.ec.unitdesk.models.desktop.Mails;
import com.valvalio.ec.unitdesk.models.desktop.WeAgentTaskNum;
import com.valvalio.ec.unitdesk.models.http.AddPostsResult;
import com.valvalio.ec.unitdesk.models.http.CategoryContent;
import com.valvalio.ec.unitdesk.models.http.GetAllPostsResult;
import com.valvalio.ec.unitdesk.models.http.GetPushPostsResult;
import com.valvalio.ec.unitdesk.models.http.PageContent;
import com.valvalio.ec.unitdesk.models.http.PostsGroup;
import com.valvalio.ec.unitdesk.models.http.PostsInst;
import com.valvalio.ec.unitdesk.models.http.QueryTaskListResult;
import com.valvalio.ec.unitdesk.models.http.ReturnValue;
import com.valvalio.ec.unitdesk.models.http.SearchTemplatesResult;
import com.valvalio.ec.unitdesk.models.http.TaskEle;
import com.valvalio.ec.unitdesk.models.http.TemplateType;
import com.valvalio.ec.unitdesk.models.http.TemplateTypeResult;
import com.valvalio.ec.unitdesk.net.RequestException;
import com.valvalio.ec.unitdesk.ui2.activity.UniDeskActivity2;
import com.valvalio.ec.unitdesk.ui2.widget.PageView;
import com.valvalio.ec.unitdesk.ui2.widget.WordPostsItemView;
import com.valvalio.ec.unitdesk.utils.CommonUtil;
import com.valvalio.ec.unitdesk.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The replies to the style-2 desktop's requests and the desktop's own messages (pages laid out,
 * delete animations ended). It turns the server's page config into the desktop's categories, tiles
 * and groups, and calls the desktop back to show them.
 */
public class UniDeskHandler2 extends Handler {

	private final UniDeskActivity2 activity;
	/** the page config of the desktop's first request, kept until the push info is in too */
	private GetAllPostsResult pageConfig;

	public UniDeskHandler2(UniDeskActivity2 activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		UniDeskActivity2 a = activity;
		switch (msg.what) {
			case RequestException.REQUEST_FAIL:
				CommonUtil.closeCommonProgressDialog();
				a.onReceiveData();
				if (msg.obj instanceof String) {
					CommonUtil.showMessage(a, (String) msg.obj);
				}
				break;
			case UniDeskActivity2.GET_All_POSTS:
				CommonUtil.closeCommonProgressDialog();
				if (a.initReqCount <= a.maxInitReqCount) {
					pageConfig = (GetAllPostsResult) msg.obj;
					initStep();
				} else {
					readPageConfig((GetAllPostsResult) msg.obj);
					showRefreshedDesk();
				}
				break;
			case UniDeskActivity2.QUERY_PUSH_POSTS:
				readPushPosts((GetPushPostsResult) msg.obj);
				if (a.initReqCount <= a.maxInitReqCount) {
					initStep();
				}
				break;
			case UniDeskActivity2.PULL_QUERY_PUSH_POSTS:
				readPushPosts((GetPushPostsResult) msg.obj);
				for (BaseWordPosts cate : a.mPushPostsCate) {
					a.mPostsMap.put(cate.postsId, a.mPushPostsMap.get(cate.postsId));
					rebuildPage(cate.postsId);
				}
				a.onReceiveData();
				break;
			case UniDeskActivity2.PULL_GEY_CATE_POSTS:
				pullCategory((GetAllPostsResult) msg.obj, msg.getData().getLong("cateId"));
				a.onReceiveData();
				break;
			case UniDeskActivity2.FILL_GROUP_ID:
			case UniDeskActivity2.FILL_GROUP_ID_FROM_GRP:
				a.fillGroupIdEnd((GetAllPostsResult) msg.obj, msg.what);
				if (msg.what == UniDeskActivity2.FILL_GROUP_ID) {
					showMovedOutPosts(a.postsGId0);
				}
				CommonUtil.closeCommonProgressDialog();
				break;
			case UniDeskActivity2.GET_TEMPLATE_LIST0:
				a.haveNewTemplate = false;
				for (TemplateType type : templateTypes(msg.obj)) {
					if (!StringUtils.isEmpty(type.newFuncTempNum) && !"0".equals(type.newFuncTempNum)) {
						a.haveNewTemplate = true;
					}
				}
				a.showTemplateSign();
				break;
			case UniDeskActivity2.GET_TEMPLATE_LIST:
				if (a.tempListLayout != null) {
					a.tempListLayout.setTemplateTypes(templateTypes(msg.obj));
				}
				CommonUtil.closeCommonProgressDialog();
				break;
			case UniDeskActivity2.GET_TEMP_LIST_BY_TEMP_ID:
			case UniDeskActivity2.SEARCH_FUNC_TEMP:
				CommonUtil.closeCommonProgressDialog();
				SearchTemplatesResult templates = (SearchTemplatesResult) msg.obj;
				if (a.tempListLayout == null) {
					break;
				}
				if (templates == null || templates.resultObj == null || templates.resultObj.isEmpty()) {
					CommonUtil.showMessage(a, "\u6ca1\u6709\u627e\u5230\u78c1\u8d34");
				} else {
					a.tempListLayout.getCallback().onSearchTemplateSuccess(templates.resultObj, true);
				}
				break;
			case UniDeskActivity2.ADD_GROUP_INST:
				addedPosts((AddPostsResult) msg.obj);
				CommonUtil.closeCommonProgressDialog();
				break;
			case UniDeskActivity2.DEL_INST:
				a.delInstEnd = true;
				a.editCompleted();
				break;
			case UniDeskActivity2.UPDATE_INST_INSIDE:
				a.updateInstInEnd = true;
				a.editCompleted();
				break;
			case UniDeskActivity2.UPDATE_INST_OUTSIDE:
				a.updateInstOutEnd = true;
				a.editCompleted();
				break;
			case UniDeskActivity2.UPDATE_OR_DEL_CFG:
				a.updateGroupIdMapEnd = true;
				a.editCompleted();
				break;
			case UniDeskActivity2.DEL_GROUP_CFG:
				a.delGroupEnd = true;
				a.editCompleted();
				break;
			case UniDeskActivity2.APPLY_PUSH:
				// the recommendations are in; the other changes go out as a plain save
				a.applyPushPostsMap.clear();
				a.editOk(null);
				break;
			case UniDeskActivity2.ADD_PUSH_LOG:
				a.delRecommendInsts.clear();
				break;
			case UniDeskActivity2.ONLY_ADD_PUSH_LOG:
				a.delRecommendInsts.clear();
				CommonUtil.closeCommonProgressDialog();
				break;
			case UniDeskActivity2.UPDATE_INST_CFG:
			case UniDeskActivity2.UPDATE_INST_CFG_MEM_TO_GRP:
			case UniDeskActivity2.MERGER_BEFORE_SPLIT:
				a.fillGroupId(UniDeskActivity2.FILL_GROUP_ID);
				break;
			case UniDeskActivity2.UPDATE_INST_CFG_FROM_GRP:
				a.fillGroupId(UniDeskActivity2.FILL_GROUP_ID_FROM_GRP);
				break;
			case UniDeskActivity2.DEL_POSTS:
			case UniDeskActivity2.DEL_GROUP:
				BaseWordPosts removed = (BaseWordPosts) a.delView.getTag();
				a.invalidatePostsEnd(removed.parentId, removed);
				a.handleAfterDeletePosts();
				break;
			case UniDeskActivity2.INIT_POSTS:
				Bundle data = msg.getData();
				a.initEachPosts((ArrayList<BaseWordPosts>) data.getSerializable("postsList"),
						(BaseWordPosts) data.getSerializable("cate"));
				break;
			case UniDeskActivity2.QUERY_TODO_NUM:
				QueryTaskListResult todo = (QueryTaskListResult) msg.obj;
				showCount(msg, todo == null ? null : todo.totalCount);
				break;
			case UniDeskActivity2.QUERY_NT_NUM:
			case UniDeskActivity2.QUERY_MSG_NUM:
				GetNtNum nt = (GetNtNum) msg.obj;
				showCount(msg, nt == null ? null : nt.count);
				break;
			case UniDeskActivity2.QUERY_WEAGENT_NUM:
				WeAgentTaskNum weAgent = (WeAgentTaskNum) msg.obj;
				showCount(msg, weAgent == null ? null : weAgent.taskCount);
				break;
			case UniDeskActivity2.QUERY_MAIL_NUM:
				Mails mails = (Mails) msg.obj;
				showCount(msg, mails == null || mails.mail == null ? null : mails.mail.count);
				break;
			case UniDeskActivity2.GET_NUM:
				ReturnValue value = (ReturnValue) msg.obj;
				showCount(msg, value == null ? null : value.returnValue);
				break;
			case UniDeskActivity2.QUERY_TASK_LIST:
				QueryTaskListResult tasks = (QueryTaskListResult) msg.obj;
				if (tasks != null && tasks.taskList != null) {
					long postsId = msg.getData().getLong("postsId");
					a.taskListMap.put(postsId, new ArrayList<TaskEle>(tasks.taskList));
					showTasks(a.postsLayoutMap.get(postsId), tasks.taskList);
					if (a.expansLayout != null) {
						showTasks(a.expansLayout.postsLayoutMap.get(postsId), tasks.taskList);
					}
					showCount(msg, tasks.totalCount);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * The first reply of the two the desktop starts with only counts; the second lays it out. The
	 * categories go into the pager's list only then, as the pager expects.
	 */
	private void initStep() {
		activity.initReqCount++;
		if (activity.initReqCount > activity.maxInitReqCount) {
			readPageConfig(pageConfig);
			pageConfig = null;
			activity.initWorkspace();
		}
	}

	/**
	 * Replaces the desktop's categories, tiles and groups with those of the reply. mPostsCate gets
	 * the editable categories by sortNum, uneditableCates the "lock" ones. Each group is put on its
	 * page as a head (time 4: a copy of its first member) and its members in mGroupListMap; the head
	 * of two or more tiles is a row wide, that of one keeps its tile's size and look.
	 */
	private void readPageConfig(GetAllPostsResult result) {
		UniDeskActivity2 a = activity;
		clearDesk();
		a.uneditableCates.clear();
		if (result == null || result.resultObj == null || result.resultObj.isEmpty()) {
			return;
		}
		PageContent page = result.resultObj.get(0);
		CommonApplication.getInstance().pId = page.pId;
		a.roles.clear();
		if (page.roleInfos != null) {
			a.roles.addAll(page.roleInfos);
		}
		List<CategoryContent> categories = page.categoryList == null ? new ArrayList<CategoryContent>()
				: new ArrayList<CategoryContent>(page.categoryList);
		Collections.sort(categories, new Comparator<CategoryContent>() {
			@Override
			public int compare(CategoryContent c1, CategoryContent c2) {
				return c1.sortNum < c2.sortNum ? -1 : (c1.sortNum == c2.sortNum ? 0 : 1);
			}
		});
		for (CategoryContent content : categories) {
			BaseWordPosts cate = toCategory(content, false);
			a.mPostsMap.put(cate.postsId, toPagePosts(content));
			if ("lock".equals(cate.description)) {
				a.uneditableCates.add(cate);
			} else {
				a.mPostsCate.add(cate);
			}
		}
	}

	/**
	 * Forgets the desktop's pages; the groups of the recommended category stay with it.
	 */
	private void clearDesk() {
		UniDeskActivity2 a = activity;
		a.mPostsCate.clear();
		a.mPostsMap.clear();
		for (Long groupId : a.mGroupListMap.keySet()) {
			if (!isPushGroup(groupId)) {
				a.mGroupListMap.remove(groupId);
			}
		}
		a.mGroupLayoutMap.clear();
		a.postsLayoutMap.clear();
		a.cateLayoutMap.clear();
		a.cateScrollMap.clear();
		a.taskListMap.clear();
	}

	private boolean isPushGroup(long groupId) {
		for (ArrayList<BaseWordPosts> postsList : activity.mPushPostsMap.values()) {
			for (BaseWordPosts posts : postsList) {
				if (posts.time == 4 && posts.groupId == groupId) {
					return true;
				}
			}
		}
		return false;
	}

	private void readPushPosts(GetPushPostsResult result) {
		UniDeskActivity2 a = activity;
		for (Long groupId : a.mGroupListMap.keySet()) {
			if (isPushGroup(groupId)) {
				a.mGroupListMap.remove(groupId);
			}
		}
		a.mPushPostsCate.clear();
		a.mPushPostsMap.clear();
		if (result == null || result.resultObj == null) {
			return;
		}
		ArrayList<BaseWordPosts> postsList = toPagePosts(result.resultObj);
		if (postsList.size() > 0) {
			BaseWordPosts cate = toCategory(result.resultObj, true);
			a.mPushPostsCate.add(cate);
			a.mPushPostsMap.put(cate.postsId, postsList);
		}
	}

	private BaseWordPosts toCategory(CategoryContent content, boolean isRecommend) {
		BaseWordPosts cate = new BaseWordPosts();
		cate.postsId = content.categoryId;
		cate.title = content.categoryName;
		cate.funcName = content.categoryName;
		cate.description = content.categoryDesc;
		cate.index = content.sortNum;
		cate.isRecommend = isRecommend;
		return cate;
	}

	private ArrayList<BaseWordPosts> toPagePosts(CategoryContent content) {
		ArrayList<BaseWordPosts> page = new ArrayList<BaseWordPosts>();
		if (content.groupList == null) {
			return page;
		}
		List<PostsGroup> groups = new ArrayList<PostsGroup>(content.groupList);
		Collections.sort(groups, new Comparator<PostsGroup>() {
			@Override
			public int compare(PostsGroup g1, PostsGroup g2) {
				return g1.sortNum < g2.sortNum ? -1 : (g1.sortNum == g2.sortNum ? 0 : 1);
			}
		});
		for (PostsGroup group : groups) {
			if (group.funcTmpInstList == null || group.funcTmpInstList.isEmpty()) {
				continue;
			}
			List<PostsInst> insts = new ArrayList<PostsInst>(group.funcTmpInstList);
			Collections.sort(insts, new Comparator<PostsInst>() {
				@Override
				public int compare(PostsInst i1, PostsInst i2) {
					return i1.sortNum < i2.sortNum ? -1 : (i1.sortNum == i2.sortNum ? 0 : 1);
				}
			});
			int index = page.size();
			ArrayList<BaseWordPosts> members = new ArrayList<BaseWordPosts>();
			for (int i = 0; i < insts.size(); i++) {
				members.add(toPosts(insts.get(i), group.groupId, content.categoryId, 4, index, i));
			}
			page.add(toGroup(toPosts(insts.get(0), group.groupId, content.categoryId, 4, index, 0), members));
		}
		return page;
	}

	/**
	 * head (time 4, a copy of the first member) stands on the page for the group of members, which
	 * go into mGroupListMap; the head of two or more tiles is a row wide, that of one keeps its tile's
	 * size and look.
	 */
	private BaseWordPosts toGroup(BaseWordPosts head, ArrayList<BaseWordPosts> members) {
		activity.mGroupListMap.put(head.groupId, members);
		if (members.size() > 1) {
			head.showSize = "42";
			head.defShowUrl = "";
		}
		return head;
	}

	/**
	 * A tile that comes onto a page during an edit, once its group is known, is a group of one like
	 * the page's own, so that it can make or join a group.
	 */
	private void toGroupOfOne(BaseWordPosts posts) {
		posts.time = 4;
		toGroup(posts, new ArrayList<BaseWordPosts>(Collections.singletonList(posts.copy())));
	}

	private BaseWordPosts toPosts(PostsInst inst, long groupId, long cateId, int time, int index, int postsIndex) {
		String title = StringUtils.isEmpty(inst.instName) ? inst.funcName : inst.instName;
		String iconName = StringUtils.isEmpty(inst.iconName) ? inst.funcId + ".png" : inst.iconName;
		// as with templates, a 2x2 tile is laid out a row wide
		String showSize = "22".equals(inst.showSize) ? "41" : inst.showSize;
		BaseWordPosts posts = new BaseWordPosts(0, time, 0, 0, index, postsIndex, inst.bgColor, 0, title, null,
				inst.instId, inst.paramFormat, inst.clickUrl, iconName,
				inst.defShowUrl == null ? "" : inst.defShowUrl, inst.funcId, showSize, inst.showSize,
				inst.serviceCode, groupId, inst.insttypeId, inst.serviceParam, inst.clientUri, inst.funcName,
				inst.bindAccountServiceCode, inst.appDownloadAddress, inst.isRepeat);
		posts.parentId = cateId;
		posts.reInstType = inst.reInstType;
		return posts;
	}

	/**
	 * After a reload: the recommended categories first, then as refreshTab puts them, with the tab
	 * the user was on still chosen.
	 */
	private void showRefreshedDesk() {
		UniDeskActivity2 a = activity;
		a.mPostsCate.addAll(0, a.mPushPostsCate);
		a.mPostsMap.putAll(a.mPushPostsMap);
		ArrayList<BaseWordPosts> order = new ArrayList<BaseWordPosts>(a.mPostsCate);
		order.addAll(a.mPushPostsCate.size(), a.uneditableCates);
		for (BaseWordPosts cate : order) {
			cate.isFocusTab = false;
		}
		if (order.size() > 0) {
			order.get(Math.min(Math.max(a.getCurrentTabIndex(), 0), order.size() - 1)).isFocusTab = true;
		}
		a.refreshTab();
	}

	/**
	 * A page pulled down: its tiles and groups are replaced by those of the reply and it is laid
	 * out again.
	 */
	private void pullCategory(GetAllPostsResult result, long cateId) {
		if (result == null || result.resultObj == null || result.resultObj.isEmpty()
				|| result.resultObj.get(0).categoryList == null) {
			return;
		}
		for (CategoryContent content : result.resultObj.get(0).categoryList) {
			if (content.categoryId == cateId) {
				ArrayList<BaseWordPosts> old = activity.mPostsMap.get(cateId);
				if (old != null) {
					for (BaseWordPosts posts : old) {
						activity.postsLayoutMap.remove(posts.postsId);
						if (posts.time == 4) {
							activity.mGroupLayoutMap.remove(posts.groupId);
							activity.mGroupListMap.remove(posts.groupId);
						}
					}
				}
				activity.mPostsMap.put(cateId, toPagePosts(content));
				rebuildPage(cateId);
			}
		}
	}

	private void rebuildPage(long cateId) {
		PageView pageView = activity.cateLayoutMap.get(cateId);
		if (pageView != null) {
			activity.addCategoryLayout(pageView, (BaseWordPosts) pageView.getTag());
		}
	}

	/**
	 * A tile dragged out of a group got its own group on the server: it is put on top of the page,
	 * a group of one.
	 */
	private void showMovedOutPosts(BaseWordPosts posts) {
		UniDeskActivity2 a = activity;
		if (posts == null || posts.groupId == 0 || a.mGroupListMap.containsKey(posts.groupId)) {
			return;
		}
		ArrayList<BaseWordPosts> page = a.mPostsMap.get(posts.parentId);
		if (page != null && page.contains(posts)) {
			return;
		}
		toGroupOfOne(posts);
		a.addPostsLogic(posts, posts.parentId, 0, 0);
	}

	private void addedPosts(AddPostsResult result) {
		UniDeskActivity2 a = activity;
		if (result == null || !result.sucess || result.resultObj == null || result.resultObj.inst == null
				|| a.addInsts.isEmpty()) {
			CommonUtil.showMessage(a, "\u6dfb\u52a0\u78c1\u8d34\u5931\u8d25");
			return;
		}
		BaseWordPosts newPosts = a.addInsts.get(0);
		newPosts.postsId = result.resultObj.inst.instId;
		long cateId = a.mPostsCate.get(a.getCurrentTabIndex()).postsId;
		if (result.resultObj.category != null) {
			cateId = result.resultObj.category.categoryId;
		}
		newPosts.parentId = cateId;
		newPosts.isNewAdd = true;
		if (result.resultObj.group != null) {
			newPosts.groupId = result.resultObj.group.groupId;
			toGroupOfOne(newPosts);
		}
		a.addPostsLogic(newPosts, cateId, (int) a.dragLogic.eventX, (int) a.dragLogic.eventY);
		a.addInsts.clear();
	}

	private static List<TemplateType> templateTypes(Object obj) {
		TemplateTypeResult result = (TemplateTypeResult) obj;
		return result == null || result.resultObj == null ? new ArrayList<TemplateType>() : result.resultObj;
	}

	/**
	 * A badge count for the tile whose postsId the reply echoes, on the desktop and in an open
	 * group, and its category's tab.
	 */
	private void showCount(Message msg, String count) {
		if (count == null) {
			return;
		}
		long postsId = msg.getData().getLong("postsId");
		View tile = activity.postsLayoutMap.get(postsId);
		WordPostsItemView.showCount(tile, count);
		if (activity.expansLayout != null) {
			WordPostsItemView.showCount(activity.expansLayout.postsLayoutMap.get(postsId), count);
		}
		if (tile != null) {
			activity.changeTabPostsUndoCount(((BaseWordPosts) tile.getTag()).parentId, count);
		}
	}

	/**
	 * The first three tasks, one a line, on a task-list tile.
	 */
	private static void showTasks(View tile, List<TaskEle> tasks) {
		if (tile == null) {
			return;
		}
		int[] lines = { R.id.tv1, R.id.tv2, R.id.tv3 };
		for (int i = 0; i < lines.length; i++) {
			TextView line = (TextView) tile.findViewById(lines[i]);
			if (line != null) {
				line.setText(i < tasks.size() ? tasks.get(i).title : "");
			}
		}
	}
}
