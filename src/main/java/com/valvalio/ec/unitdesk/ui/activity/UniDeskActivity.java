/*
 * Keeps the desktop as plain data plus view maps. mPostsCate lists the categories, mPostsMap holds
 * each category's tiles in layout order, with a group standing in as its head, and mGroupListMap
 * holds each group's members. The view maps find each tile's, group's and category's view by id.
 * Every reply comes back through DeskHandler: GET_All_POSTS rebuilds everything through showDesk,
 * and the count and task replies update tile badges. Edits change the model at once and note the
 * changes in the update maps; editOk turns those into updateOrDelCFG calls and reloads once
 * pendingSaves falls back to zero.
 */
package com.valvalio.ec.unitdesk.ui.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.client.ServiceManager;
import com.valvalio.ec.unitdesk.datastore.CommonApplication;
import com.valvalio.ec.unitdesk.datastore.Constants;
import com.valvalio.ec.unitdesk.datastore.db.DBManager;
import com.valvalio.ec.unitdesk.models.BaseWordPosts;
import com.valvalio.ec.unitdesk.models.desktop.AreaInfo;
import com.valvalio.ec.unitdesk.models.desktop.GetNtNum;
import com.valvalio.ec.unitdesk.models.desktop.Mails;
import com.valvalio.ec.unitdesk.models.desktop.PersonalInfo;
import com.valvalio.ec.unitdesk.models.desktop.RoleInfo;
import com.valvalio.ec.unitdesk.models.desktop.SysAcctInfo;
import com.valvalio.ec.unitdesk.models.desktop.UserArea;
import com.valvalio.ec.unitdesk.models.desktop.WeAgentTaskNum;
import com.valvalio.ec.unitdesk.models.http.AddPostsResult;
import com.valvalio.ec.unitdesk.models.http.AddResultObj;
import com.valvalio.ec.unitdesk.models.http.CategoryContent;
import com.valvalio.ec.unitdesk.models.http.DeskTopFuncTmp;
import com.valvalio.ec.unitdesk.models.http.GetAllPostsResult;
import com.valvalio.ec.unitdesk.models.http.PageContent;
import com.valvalio.ec.unitdesk.models.http.PostsGroup;
import com.valvalio.ec.unitdesk.models.http.PostsInst;
import com.valvalio.ec.unitdesk.models.http.QueryTaskListResult;
import com.valvalio.ec.unitdesk.models.http.ReInstType;
import com.valvalio.ec.unitdesk.models.http.ReturnValue;
import com.valvalio.ec.unitdesk.models.http.SearchTemplatesResult;
import com.valvalio.ec.unitdesk.models.http.TaskEle;
import com.valvalio.ec.unitdesk.models.http.TemplateType;
import com.valvalio.ec.unitdesk.models.http.TemplateTypeResult;
import com.valvalio.ec.unitdesk.models.http.param.DelGroup;
import com.valvalio.ec.unitdesk.models.http.param.DelInst;
import com.valvalio.ec.unitdesk.models.http.param.StrInst;
import com.valvalio.ec.unitdesk.net.ApiClient;
import com.valvalio.ec.unitdesk.ui.activity.personal.PersonalInfoActivity;
import com.valvalio.ec.unitdesk.ui.activity.posts.MailListActivity;
import com.valvalio.ec.unitdesk.ui.activity.setting.ModifyPwdActivity;
import com.valvalio.ec.unitdesk.ui.activity.setting.SettingsActivity;
import com.valvalio.ec.unitdesk.ui.logic.DeskWorkLogic;
import com.valvalio.ec.unitdesk.ui.widget.ExpansGroupLayout;
import com.valvalio.ec.unitdesk.ui.widget.ExpansGroupLayoutCallback;
import com.valvalio.ec.unitdesk.ui.widget.GrpViewGroup;
import com.valvalio.ec.unitdesk.ui.widget.PageIndicator;
import com.valvalio.ec.unitdesk.ui.widget.PostsViewGroup;
import com.valvalio.ec.unitdesk.ui2.widget.WordPostsItemView;
import com.valvalio.ec.unitdesk.utils.CommonUtil;
import com.valvalio.ec.unitdesk.utils.DESEncryptUtil;
import com.valvalio.ec.unitdesk.utils.DensityUtil;
import com.valvalio.ec.unitdesk.utils.StringUtils;
import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Style-1 desktop: one vertical scroll of stacked categories, each a header (a tap folds or unfolds
 * it) over a two-column grid of tiles and 2x2 group tiles that DeskWorkLogic builds from the page
 * config. A long press enters edit mode and drags a tile: onto a group to join it, or onto another
 * tile of its category to take its place. While editing, a tap opens a group (ExpansGroupLayout) to
 * reorder its members, delete one or drag one out past the top or bottom edge; a group's ✕ deletes
 * it; a category's add button adds a tile from a template. Done saves the changes
 * (updateOrDelCFG) and reloads, Cancel drops them.
 */
public class UniDeskActivity extends BaseActivity {
	/**
	 * Handler codes: each request passes one as its what, and DeskHandler switches on it;
	 * DEL_GROUP is handed with the handler to CommonUtil.deleteAnimation instead.
	 */
	public static final int GET_All_POSTS = 20001;
	public static final int ADD_GROUP_INST = 20007;
	public static final int DEL_INST = 20008;
	public static final int UPDATE_INST_INSIDE = 20009;
	public static final int USER_LOGIN_LOG = 30001;
	public static final int GET_TEMPLATE_LIST = 40001;
	public static final int UPDATE_OR_DEL_CFG = 50001;
	public static final int DEL_GROUP_CFG = 50002;
	public static final int GET_TEMP_LIST_BY_TEMP_ID = 60005;
	public static final int DEL_GROUP = 100011;
	/**
	 * Request code of InstTypeListActivity, matched in onActivityResult.
	 */
	public static final int INST_TYPE_REQUEST_CODE = 20;
	/**
	 * dragMode values: DRAG_POSTS moves a tile or group on the desktop, DRAG_IN_GROUP a member
	 * inside the open group; endDrag branches on them.
	 */
	static final int DRAG_POSTS = 1000;
	static final int DRAG_IN_GROUP = 1003;

	public LayoutInflater mInflater;
	public ScrollView scrollView;
	public PostsViewGroup cateContainer;
	public DeskWorkLogic deskLogic;
	public ExpansGroupLayout expansLayout;
	public View delView;
	public boolean isShowTemp;
	public boolean isShowTempList;
	public boolean isExpansGroup;
	public boolean isEditing;
	/**
	 * Categories in display order; restackCates sorts them and gives each a startY/endY stacked
	 * from the top.
	 */
	public ArrayList<BaseWordPosts> mPostsCate;
	public ArrayList<BaseWordPosts> delRecommendInsts;
	public ArrayList<BaseWordPosts> delInsts;
	public ArrayList<RoleInfo> roles;
	/**
	 * Category id to the tiles shown in it, in layout order; a group appears once, as its head
	 * member with time 4.
	 */
	public ConcurrentHashMap<Long, ArrayList<BaseWordPosts>> mPostsMap;
	/**
	 * Group id to all of a group's members; only groups shown as group tiles have an entry, lone
	 * tiles do not.
	 */
	public ConcurrentHashMap<Long, ArrayList<BaseWordPosts>> mGroupListMap;
	/**
	 * Group id to the group tile's view, whose tag is the group's head.
	 */
	public ConcurrentHashMap<Long, View> mGroupLayoutMap;
	/**
	 * Tile id to its view, for lone tiles and group members alike.
	 */
	public ConcurrentHashMap<Long, View> postsLayoutMap;
	public ConcurrentHashMap<Long, View> cateLayoutMap;
	/**
	 * A key here marks the category as folded; its value is the height it would take unfolded, as
	 * layoutCate writes it.
	 */
	public ConcurrentHashMap<Long, Integer> mCatesHeightMap;
	/**
	 * Tiles whose place in their category changed; editOk sends their index.
	 */
	public ConcurrentHashMap<Long, BaseWordPosts> updatePostsMap;
	/**
	 * Members moved in or between groups; editOk sends their postsIndex.
	 */
	public ConcurrentHashMap<Long, BaseWordPosts> updateGroupIdMapforDel;
	/**
	 * Deleted groups, head tile id to group id.
	 */
	public ConcurrentHashMap<Long, Long> delGroupIdsMap;
	/**
	 * Tile id to the tasks a task-list tile shows; onGroupClick reads it to open the tapped task.
	 */
	public ConcurrentHashMap<Long, ArrayList<TaskEle>> taskListMap;

	private RelativeLayout desktopLayout;
	private View topLayout;
	private View topEditLayout;
	/**
	 * updateOrDelCFG calls still unanswered; the desktop reloads when the last reply brings it to
	 * zero.
	 */
	private int pendingSaves;
	/**
	 * The category and tile of the add in progress, kept across the template dialogs, the inst
	 * type screen and the server's reply.
	 */
	private BaseWordPosts addCate;
	private BaseWordPosts addPosts;
	/**
	 * A non-null dragView means a drag is under way; dispatchTouchEvent then sends every touch to
	 * it.
	 */
	private View dragView;
	private BaseWordPosts dragObj;
	private int dragMode;
	/**
	 * Where the current gesture went down, in the window's coordinates.
	 */
	private float downX;
	private float downY;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keeps the user's state so that onCreate can put it back when the screen is recreated.
		outState.putString("username", application.userName);
		outState.putString("areaCode", application.areaCode);
		outState.putString("staffId", application.staffId);
		outState.putString("uname", application.Uname);
		// The area list is stored as JSON text and read back with a TypeToken in onCreate.
		outState.putString("userAreas", GsonInstrumentation.toJson(new Gson(), application.userAreas));
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Restored before super.onCreate, because BaseActivity.onCreate runs initData, which
		// closes the screen when userName or staffId is empty.
		if (savedInstanceState != null) {
			application = CommonApplication.getInstance();
			application.userName = savedInstanceState.getString("username");
			application.areaCode = savedInstanceState.getString("areaCode");
			application.staffId = savedInstanceState.getString("staffId");
			application.Uname = savedInstanceState.getString("uname");
			List<AreaInfo> areas = GsonInstrumentation.fromJson(new Gson(), savedInstanceState.getString("userAreas"),
					new TypeToken<List<AreaInfo>>(){}.getType());
			// A null list saved as the JSON text null parses back to null and stays null.
			application.userAreas = areas == null ? null : new ArrayList<AreaInfo>(areas);
		}
		super.onCreate(savedInstanceState);
		ServiceManager.startFor(this);
	}

	@Override
	public void initView() {
		// Also run again from onResume after an area change, so every collection and the handler
		// start over.
		setContentView(R.layout.uni_desk);
		mInflater = getLayoutInflater();
		handler = new DeskHandler();
		desktopLayout = (RelativeLayout) findViewById(R.id.desktop_layout);
		topLayout = findViewById(R.id.top_layout);
		topEditLayout = findViewById(R.id.top_edit_layout);
		scrollView = (ScrollView) findViewById(R.id.desk_scroll);
		cateContainer = (PostsViewGroup) findViewById(R.id.cate_container);
		mPostsCate = new ArrayList<BaseWordPosts>();
		delRecommendInsts = new ArrayList<BaseWordPosts>();
		delInsts = new ArrayList<BaseWordPosts>();
		roles = new ArrayList<RoleInfo>();
		mPostsMap = new ConcurrentHashMap<Long, ArrayList<BaseWordPosts>>();
		mGroupListMap = new ConcurrentHashMap<Long, ArrayList<BaseWordPosts>>();
		mGroupLayoutMap = new ConcurrentHashMap<Long, View>();
		postsLayoutMap = new ConcurrentHashMap<Long, View>();
		cateLayoutMap = new ConcurrentHashMap<Long, View>();
		mCatesHeightMap = new ConcurrentHashMap<Long, Integer>();
		updatePostsMap = new ConcurrentHashMap<Long, BaseWordPosts>();
		updateGroupIdMapforDel = new ConcurrentHashMap<Long, BaseWordPosts>();
		delGroupIdsMap = new ConcurrentHashMap<Long, Long>();
		taskListMap = new ConcurrentHashMap<Long, ArrayList<TaskEle>>();
		isEditing = false;
		isExpansGroup = false;
	}

	@Override
	public void initData() {
		// Without a logged-in user there is nothing to load.
		if (StringUtils.isEmpty(application.userName) || StringUtils.isEmpty(application.staffId)) {
			finish();
			return;
		}
		deskLogic = DeskWorkLogic.getInstance(this, postsWidth, postsHeight, screenWidth, cateHeight, cateTopHeight);
		getAllPosts();
		// The reply's code, USER_LOGIN_LOG, is ignored by DeskHandler.
		ApiClient.userLoginLog(handler, USER_LOGIN_LOG, application.staffId, application.areaCode, "android",
				Build.VERSION.RELEASE, application.versionCode, application.versionName, Build.MODEL,
				getString(R.string.UNIDESK_ACTION_USER_LOGIN_LOG));
	}

	private void getAllPosts() {
		ApiClient.getAllPosts(handler, GET_All_POSTS, application.staffId, application.areaCode, "android",
				getString(R.string.DESKCFG_ACTION_QUERY_PAGE_CONFIG));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Another screen set isChangedArea; the area is saved and the desktop is rebuilt for it.
		// The progress dialog closes when the GET_All_POSTS reply passes through CommonHandler.
		if (application.isChangedArea) {
			DBManager.getInstance().saveUserArea(new UserArea(application.staffId, application.areaCode));
			application.isChangedArea = false;
			CommonUtil.showCommonProgressDialog(this, handler, getString(R.string.desk_change_area), true);
			clearDesk();
			initView();
			initData();
		}
	}

	@Override
	protected void onDestroy() {
		// clearDesk destroys the tiles' WebViews before the views go.
		super.onDestroy();
		clearDesk();
		if (deskLogic != null) {
			deskLogic.release();
		}
	}

	@Override
	public void onBackPressed() {
		// Back does nothing during a drag; it first closes an open group, syncing its edits, then
		// leaves edit mode, and only then asks to exit.
		if (dragView != null) {
			return;
		}
		if (isExpansGroup) {
			expansLayout.callback.exitExpansGroup(expansLayout.groupInsData);
		} else if (isEditing) {
			editCancel(null);
		} else {
			confirmExit();
		}
	}

	/* ---------- the desktop model and its views ---------- */

	private void showDesk(GetAllPostsResult result) {
		// The old views and maps go first, so a reload never doubles tiles; only the first page of
		// the reply is shown.
		clearDesk();
		if (result.resultObj == null || result.resultObj.isEmpty()) {
			return;
		}
		PageContent page = result.resultObj.get(0);
		application.pId = page.pId;
		if (page.roleInfos != null) {
			roles.addAll(page.roleInfos);
		}
		if (page.categoryList != null) {
			fillDesk(page.categoryList);
		}
		int top = 0;
		// DeskWorkLogic sorts mPostsCate while it adds a group
		for (BaseWordPosts cate : new ArrayList<BaseWordPosts>(mPostsCate)) {
			// Each category starts where the last ended; layoutCate sets its endY from its tiles.
			cate.startY = top;
			addCateLayout(cate);
			ArrayList<BaseWordPosts> postsList = mPostsMap.get(cate.postsId);
			layoutCate(cate, postsList, null, null, 0, 0);
			for (BaseWordPosts posts : postsList) {
				addPostsLayout(posts, cate);
			}
			top = cate.endY;
		}
		// Puts the categories in order, corrects any that start out of place and sizes the
		// container.
		restackCates();
	}

	/**
	 * Categories in sortNum order (a negative sortNum is not shown), each holding its groups in
	 * sortNum order. A group of several tiles, or of one 2x2 tile, becomes a group tile (time 4)
	 * whose first member stands for it in the category; a lone tile stands by itself.
	 */
	private void fillDesk(List<CategoryContent> categoryList) {
		// Sorted on a copy so the reply's own list keeps its order. For sortNum 3, 1 and -1 the
		// order is -1, 1, 3; -1 is skipped, so the others get index 0 and 1.
		ArrayList<CategoryContent> cates = new ArrayList<CategoryContent>(categoryList);
		Collections.sort(cates, (a, b) -> a.sortNum - b.sortNum);
		for (CategoryContent content : cates) {
			if (content.sortNum < 0) {
				continue;
			}
			BaseWordPosts cate = new BaseWordPosts();
			cate.postsId = content.categoryId;
			cate.title = content.categoryName;
			cate.description = content.categoryDesc;
			// index counts only the categories shown.
			cate.index = mPostsCate.size();
			mPostsCate.add(cate);
			ArrayList<BaseWordPosts> postsList = new ArrayList<BaseWordPosts>();
			mPostsMap.put(cate.postsId, postsList);
			ArrayList<PostsGroup> groups = new ArrayList<PostsGroup>();
			if (content.groupList != null) {
				groups.addAll(content.groupList);
			}
			Collections.sort(groups, (a, b) -> a.sortNum - b.sortNum);
			for (PostsGroup group : groups) {
				if (group.funcTmpInstList == null || group.funcTmpInstList.isEmpty()) {
					continue;
				}
				ArrayList<PostsInst> insts = new ArrayList<PostsInst>(group.funcTmpInstList);
				Collections.sort(insts, (a, b) -> a.sortNum - b.sortNum);
				// Two members, or one "44" member, make a group tile; a lone "42" tile stays a
				// single tile with time 2.
				boolean isGroup = insts.size() > 1 || isLarge(insts.get(0).showSize, insts.get(0).defShowUrl);
				ArrayList<BaseWordPosts> members = new ArrayList<BaseWordPosts>();
				for (PostsInst inst : insts) {
					// Group members all get time 4, a lone tile its time from showSize; the title
					// falls back to funcName and the icon to funcId + ".png".
					BaseWordPosts posts = new BaseWordPosts(0, isGroup ? 4 : timeOf(inst.showSize), 0, 0,
							postsList.size(), members.size(), inst.bgColor, 0,
							StringUtils.isEmpty(inst.instName) ? inst.funcName : inst.instName, null, inst.instId,
							inst.paramFormat, inst.clickUrl,
							StringUtils.isEmpty(inst.iconName) ? inst.funcId + ".png" : inst.iconName, inst.defShowUrl,
							inst.funcId, inst.showSize, inst.showSize, inst.serviceCode, group.groupId, inst.insttypeId,
							inst.serviceParam, inst.clientUri, inst.funcName, inst.bindAccountServiceCode,
							inst.appDownloadAddress, inst.isRepeat);
					posts.parentId = cate.postsId;
					posts.parentObj = cate;
					posts.reInstType = inst.reInstType;
					members.add(posts);
				}
				// The head alone goes into the category list.
				postsList.add(members.get(0));
				if (isGroup) {
					// Lone tiles are left out, so followHead and addPostsLayout treat them on
					// their own.
					mGroupListMap.put(group.groupId, members);
				}
			}
		}
	}

	/**
	 * A tile two cells wide and high: "44", a task list (defShowUrl "3", word_posts_44) or a web
	 * page (DeskWorkLogic sizes a web tile's page only in a group tile).
	 */
	private static boolean isLarge(String showSize, String defShowUrl) {
		// True for "44" whatever defShowUrl is, for defShowUrl "3" at any size, and for any
		// defShowUrl containing "http".
		return "44".equals(showSize) || "3".equals(defShowUrl) || (defShowUrl != null && defShowUrl.contains("http"));
	}

	/** 2 for a tile two cells wide and at least one high ("42"), else 1 ("41" is two wide, half high). */
	private static int timeOf(String showSize) {
		// "42" and "44" give 2, since both digits pass; "41", "22", "4", null give 1.
		return showSize != null && showSize.length() == 2 && showSize.charAt(0) >= '4' && showSize.charAt(1) >= '2'
				? 2 : 1;
	}

	private static boolean isWide(BaseWordPosts posts) {
		// A group tile, a time-2 tile, or a "41" tile spans both columns.
		return posts.time == 4 || posts.time == 2 || (posts.time == 1 && "41".equals(posts.showSize));
	}

	/**
	 * The same margin BaseActivity.initTileSizes uses.
	 */
	private int margin() {
		return getResources().getDimensionPixelSize(R.dimen.work_space_margin);
	}

	private void addCateLayout(final BaseWordPosts cate) {
		// The category is tagged with its view, which deskViewAt and the folded check read back;
		// layoutCate later replaces the height given here.
		View cateView = mInflater.inflate(R.layout.desk_cate, null);
		cateView.setTag(cate);
		View header = cateView.findViewById(R.id.cate_header);
		header.getLayoutParams().height = cateTopHeight;
		header.setOnClickListener(v -> toggleCate(cate));
		((TextView) cateView.findViewById(R.id.cate_title)).setText(cate.title);
		View add = cateView.findViewById(R.id.cate_add);
		// Matches the edit state, so a category added while editing shows its add button.
		add.setVisibility(isEditing ? View.VISIBLE : View.GONE);
		add.setOnClickListener(v -> toAddPosts(cate));
		PostsViewGroup postsGroup = (PostsViewGroup) cateView.findViewById(R.id.cate_posts);
		postsGroup.setOrigin(cate, cateTopHeight);
		// Two tiles and the one margin between them.
		postsGroup.getLayoutParams().width = postsWidth * 2 + margin();
		cateContainer.addView(cateView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cateHeight));
		cateLayoutMap.put(cate.postsId, cateView);
	}

	private PostsViewGroup postsGroupOf(long cateId) {
		// The category must have been added through addCateLayout.
		return (PostsViewGroup) cateLayoutMap.get(cateId).findViewById(R.id.cate_posts);
	}

	private BaseWordPosts findCate(long cateId) {
		// Linear search by id; null when no shown category has it.
		for (BaseWordPosts cate : mPostsCate) {
			if (cate.postsId == cateId) {
				return cate;
			}
		}
		return null;
	}

	/** A lone tile's view comes from DeskWorkLogic like a group member's; this desktop places it. */
	private void addPostsLayout(BaseWordPosts posts, BaseWordPosts cate) {
		// A group tile gets its frame first, then each member is built into it.
		if (posts.time == 4) {
			deskLogic.addPostsGroupLayout(posts, cate, cate.postsId, 0, 0);
			for (BaseWordPosts member : mGroupListMap.get(posts.groupId)) {
				deskLogic.addPostsToGroupLayout(member, cate, cate.postsId, 0, 0, isEditing);
			}
			return;
		}
		// The lone tile's view is built the way DeskWorkLogic builds a member, then sized and
		// placed here. With screenWidth 1080 and margin 20, postsWidth is 510 and postsHeight 255;
		// a wide tile is 1040 by 255, a "41" tile 1040 by 127.
		deskLogic.addPostsToGroupLayout(posts, cate, cate.postsId, 0, 0, false);
		View view = postsLayoutMap.get(posts.postsId);
		view.setLayoutParams(new ViewGroup.LayoutParams(isWide(posts) ? postsWidth * 2 + margin() : postsWidth,
				"41".equals(posts.showSize) ? postsHeight / 2 : postsHeight));
		postsGroupOf(cate.postsId).addView(view);
	}

	private View viewOf(BaseWordPosts posts) {
		// A group tile is reached through its group view, anything else by its own id.
		View groupView = posts.time == 4 ? mGroupLayoutMap.get(posts.groupId) : null;
		return groupView != null ? groupView : postsLayoutMap.get(posts.postsId);
	}

	/**
	 * Lays a category's tiles out in list order by DeskWorkLogic's two-column rules, renumbers their
	 * index (recording changed ones in upd and sliding their views from where they were, or from
	 * x/y for the dragged one) and sizes the category.
	 */
	private void layoutCate(BaseWordPosts cate, ArrayList<BaseWordPosts> postsList,
			ConcurrentHashMap<Long, BaseWordPosts> upd, BaseWordPosts dragged, int x, int y) {
		// Rules by example: for A, B (narrow), C (wide), D, A sits at col 0 row 0 and B at col 1
		// row 0 on A's top; C starts row 1, one margin under B; D starts row 2 under C because C
		// is wide.
		BaseWordPosts last = null;
		for (int i = 0; i < postsList.size(); i++) {
			BaseWordPosts posts = postsList.get(i);
			// The old place is taken before it is recomputed, so the view can slide from it; the
			// dragged tile slides from its drop point, since its startX/startY still hold where it
			// was picked up.
			int oldX = posts == dragged ? x : posts.startX;
			int oldY = posts == dragged ? y : posts.startY;
			// Recorded before the index is overwritten, so only tiles that really moved are sent.
			if (upd != null && posts.index != i) {
				upd.put(posts.postsId, posts);
			}
			posts.index = i;
			if (last == null) {
				posts.col = 0;
				posts.row = 0;
				posts.startY = cate.startY + cateTopHeight;
			} else if (isWide(last) || last.col == 1 || isWide(posts)) {
				posts.col = 0;
				posts.row = last.row + 1;
				posts.startY = last.endY + margin();
			} else {
				posts.col = 1;
				posts.row = last.row;
				posts.startY = last.startY;
			}
			// A group tile is two rows tall, a "41" tile half a row, the rest one row.
			posts.endY = posts.startY + (posts.time == 4 ? postsHeight * 2
					: "41".equals(posts.showSize) ? postsHeight / 2 : postsHeight);
			posts.startX = cate.startX + posts.col * (postsWidth + margin());
			posts.endX = posts.startX + (isWide(posts) ? postsWidth * 2 + margin() : postsWidth);
			// Keeps the members of a group on the head's rows.
			followHead(posts);
			if (upd != null) {
				// Only edits pass upd, so the first layout does not animate.
				moveAnimation(viewOf(posts), oldX - posts.startX, 0, oldY - posts.startY, 0);
			}
			last = posts;
		}
		// The span runs from the first tile's top to the last one's bottom; an empty category
		// keeps cateHeight.
		int span = last == null ? 0 : last.endY - postsList.get(0).startY;
		int height = last == null ? cateHeight : cateTopHeight + span;
		if (mCatesHeightMap.containsKey(cate.postsId)) {
			// folded: only its header shows; the height is kept for unfolding
			mCatesHeightMap.put(cate.postsId, height);
			cate.endY = cate.startY + cateTopHeight;
		} else {
			cate.endY = cate.startY + height;
			// An unfolded category's view grows with its tiles.
			cateLayoutMap.get(cate.postsId).setLayoutParams(
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cateHeight + span));
		}
	}

	/** A group's members share its head's rows. */
	private void followHead(BaseWordPosts posts) {
		// Only a group head has members; lone tiles skip this.
		ArrayList<BaseWordPosts> members = posts.time == 4 ? mGroupListMap.get(posts.groupId) : null;
		if (members != null) {
			for (BaseWordPosts member : members) {
				member.startY = posts.startY;
				member.endY = posts.endY;
			}
		}
	}

	/** Stacks the categories from the top by their heights and sizes their container. */
	private void restackCates() {
		// Order comes from BaseWordPosts' own comparison.
		Collections.sort(mPostsCate);
		int top = 0;
		for (BaseWordPosts cate : mPostsCate) {
			// Only a category whose start moved is shifted; its endY moves by the same amount and
			// its tiles follow.
			if (cate.startY != top) {
				cate.endY += top - cate.startY;
				cate.startY = top;
				invalidatePostsCoordIfCateCoordChanged(cate.postsId);
			}
			top = cate.endY;
		}
		ViewGroup.LayoutParams lp = cateContainer.getLayoutParams();
		// Room for one more category below the last; an empty desktop takes none.
		lp.height = mPostsCate.isEmpty() ? 0 : top + cateHeight;
		cateContainer.setLayoutParams(lp);
	}

	private void toggleCate(BaseWordPosts cate) {
		// A folded category is unfolded by DeskWorkLogic, an open one folded by its index.
		if (mCatesHeightMap.containsKey(cate.postsId)) {
			deskLogic.expansCate(cate);
		} else {
			deskLogic.packupCate(cate.index);
		}
		cateContainer.requestLayout();
	}

	private void clearDesk() {
		// WebViews are destroyed before their views are dropped.
		for (View view : postsLayoutMap.values()) {
			View web = view.findViewById(R.id.webview);
			if (web instanceof WebView) {
				((WebView) web).destroy();
			}
		}
		cateContainer.removeAllViews();
		// The edit maps are left alone; clearEdits is what empties them.
		for (ConcurrentHashMap<Long, ?> map : Arrays.asList(mPostsMap, mGroupListMap, mGroupLayoutMap,
				postsLayoutMap, cateLayoutMap, mCatesHeightMap, taskListMap)) {
			map.clear();
		}
		mPostsCate.clear();
		roles.clear();
	}

	/* ---------- members DeskWorkLogic and ExpansGroupLayout call ---------- */

	public void reFillPostsContainer(BaseWordPosts cate, ConcurrentHashMap<Long, BaseWordPosts> upd,
			BaseWordPosts dragged, int x, int y) {
		// Lets DeskWorkLogic and ExpansGroupLayout relayout after they change a category's list.
		layoutCate(cate, mPostsMap.get(cate.postsId), upd, dragged, x, y);
		restackCates();
	}

	/** Takes a tile or a group (with its members) off the desktop and closes the gap. */
	public void invalidatePostsEnd(long cateId, BaseWordPosts removeObj) {
		PostsViewGroup postsGroup = postsGroupOf(cateId);
		// A group's view takes its member views with it, so those ids leave postsLayoutMap too.
		View groupView = removeObj.time == 4 ? mGroupLayoutMap.get(removeObj.groupId) : null;
		if (groupView != null) {
			postsGroup.removeView(groupView);
			mGroupLayoutMap.remove(removeObj.groupId);
			for (BaseWordPosts member : mGroupListMap.remove(removeObj.groupId)) {
				postsLayoutMap.remove(member.postsId);
			}
		} else {
			postsGroup.removeView(postsLayoutMap.remove(removeObj.postsId));
		}
		mPostsMap.get(cateId).remove(removeObj);
		// The tiles that close the gap get new indexes, recorded in updatePostsMap so that editOk
		// saves them.
		layoutCate(findCate(cateId), mPostsMap.get(cateId), updatePostsMap, null, 0, 0);
		restackCates();
	}

	/** Moves a category's tiles (and group members) along with the category's new startY. */
	public void invalidatePostsCoordIfCateCoordChanged(long cateId) {
		BaseWordPosts cate = findCate(cateId);
		ArrayList<BaseWordPosts> postsList = mPostsMap.get(cateId);
		if (cate == null || postsList == null || postsList.isEmpty()) {
			return;
		}
		// The gap between where the first tile should start and where it is now. A category moved
		// from 400 to 300 with a 100 header and a first tile at 500 gives -100 for every tile.
		int delta = cate.startY + cateTopHeight - postsList.get(0).startY;
		for (BaseWordPosts posts : postsList) {
			posts.startY += delta;
			posts.endY += delta;
			followHead(posts);
		}
	}

	public void moveAnimation(View view, int fromX, int toX, int fromY, int toY) {
		if (view != null) {
			// Slides the view from the offset (fromX, fromY) back to (toX, toY); a missing view is
			// skipped.
			CommonUtil.moveAnimation(view, fromX, toX, fromY, toY);
		}
	}

	public void delAnimation(int what) {
		CommonUtil.deleteAnimation(this, handler, delView, what);
	}

	/** A long press on a tile or group enters edit mode and picks it up. */
	public boolean onGroupLongClick() {
		// A long press brings no coordinates, so the tile is found at the gesture's down point;
		// folded categories are not searched.
		View view = deskViewAt(downX, downY);
		// A second long press during a drag is ignored.
		if (view == null || dragView != null) {
			return false;
		}
		if (!isEditing) {
			editStart();
		}
		// The view's tag is the tile, or for a group view the group's head.
		startDrag(view, (BaseWordPosts) view.getTag(), DRAG_POSTS);
		return true;
	}

	public boolean onExpansGroupLongClick(View view, BaseWordPosts posts) {
		// Starts a member drag in the open group unless one is already under way.
		if (dragView == null) {
			startDrag(view, posts, DRAG_IN_GROUP);
		}
		return false;
	}

	/**
	 * While editing, a tap on a group opens it. Otherwise a task-list tile opens the task in the
	 * quarter tapped (the top quarter, its title, does nothing) and any other tile its content.
	 */
	public void onGroupClick(BaseWordPosts posts, boolean isRecommend) {
		if (isEditing) {
			// Recommended tiles never open as groups.
			if (posts.time == 4 && !isRecommend && mGroupListMap.get(posts.groupId) != null) {
				expansGroup(mGroupListMap.get(posts.groupId));
			}
			return;
		}
		// A tile with no task list opens its content.
		ArrayList<TaskEle> taskList = taskListMap.get(posts.postsId);
		if (taskList == null) {
			onClickPosts(posts);
			return;
		}
		int[] loc = new int[2];
		cateContainer.getLocationInWindow(loc);
		// The tap's offset inside the tile, in quarters. A task tile is a group tile, so with
		// postsHeight 255 it is 510 tall: an offset of 300 gives 2, the second task; 100 gives 0,
		// the title; 509 gives 3, the third task. With only two tasks a tap on quarter 3 does
		// nothing.
		int quarter = (eventY - loc[1] - posts.startY) * 4 / (posts.endY - posts.startY);
		if (quarter >= 1 && quarter <= 3 && taskList.size() >= quarter) {
			openWeb(taskList.get(quarter - 1).detailUrl);
		}
	}

	/** Stops the loading sign where no picture or page will, and asks for the tile's count. */
	public void initPostsDataInGrp(BaseWordPosts posts, AnimationDrawable animationDrawable, ImageView loadingImg,
			int layoutRes) {
		// word_posts_2 keeps its loading sign, and so does word_posts_3 when it has an icon; every
		// other tile stops it here.
		if (layoutRes != R.layout.word_posts_2
				&& (layoutRes != R.layout.word_posts_3 || StringUtils.isEmpty(posts.iconName))) {
			animationDrawable.stop();
			loadingImg.setVisibility(View.GONE);
		}
		String uname = application.Uname;
		long postsId = posts.postsId;
		// Without paramFormat only a tile with a serviceCode asks: a task-list tile (defShowUrl
		// "3") for its tasks, any other for a plain count.
		if (StringUtils.isEmpty(posts.paramFormat)) {
			if (StringUtils.isEmpty(posts.serviceCode)) {
				return;
			}
			if ("3".equals(posts.defShowUrl)) {
				ApiClient.queryTaskList(handler, ExpansGroupLayout.QUERY_TASK_LIST, uname, "0,1", null, "3", postsId,
						posts.serviceCode);
			} else {
				ApiClient.simpleGetNum(handler, ExpansGroupLayout.GET_NUM, uname, posts.serviceParam, postsId,
						posts.serviceCode);
			}
			return;
		}
		SysAcctInfo acct;
		// Each count request carries postsId, which DeskHandler reads from the reply's Bundle to
		// find the tile.
		switch (posts.paramFormat) {
		case "1":
			// Asked only when the account stored under system id 1004 has a sid.
			acct = DBManager.getInstance().qryAcctBySysId(1004, application.staffId);
			if (acct != null && acct.sid != null) {
				ApiClient.getMailNumRequest(handler, ExpansGroupLayout.QUERY_MAIL_NUM, acct.sid, postsId,
						getString(R.string.UNIDESK_ACTION_GET_MAIL_NUM));
			}
			break;
		case "2":
			ApiClient.queryMsgNum(handler, ExpansGroupLayout.QUERY_MSG_NUM, uname, postsId,
					getString(R.string.UNIDESK_ACTION_GET_NO_READ_SUM));
			break;
		case "3":
			ApiClient.queryNtNum(handler, ExpansGroupLayout.QUERY_NT_NUM, application.staffId, postsId,
					application.areaCode, getString(R.string.UNIDESK_ACTION_GET_NT_NUM));
			break;
		// "4" asks for no count.
		case "4":
			break;
		case "5":
			acct = DBManager.getInstance().qryAcctBySysId(1002, application.staffId);
			if (acct != null) {
				ApiClient.queryWeAgentTaskNum(handler, ExpansGroupLayout.QUERY_WEAGENT_NUM, acct.acctName, postsId,
						getString(R.string.UNIDESK_GET_TASK_COUNT_BY_USERID));
			}
			break;
		case "6":
			ApiClient.queryTodoThingNum(handler, ExpansGroupLayout.QUERY_TODO_NUM, uname, "0,1", null, "1", postsId,
					getString(R.string.UNIDESK_ACTION_QUERY_TASK_LIST_BY_PARAMS));
			break;
		default:
			if (!StringUtils.isEmpty(posts.serviceCode)) {
				ApiClient.simpleGetNum(handler, ExpansGroupLayout.GET_NUM, uname, posts.serviceParam, postsId,
						posts.serviceCode);
			}
		}
	}

	/* ---------- badges ---------- */

	private static String countOf(Object reply) {
		// Each reply type keeps its count in its own field; any other reply, or mail reply without
		// mail, gives null.
		if (reply instanceof GetNtNum) {
			return ((GetNtNum) reply).count;
		} else if (reply instanceof WeAgentTaskNum) {
			return ((WeAgentTaskNum) reply).taskCount;
		} else if (reply instanceof Mails) {
			return ((Mails) reply).mail == null ? null : ((Mails) reply).mail.count;
		} else if (reply instanceof QueryTaskListResult) {
			return ((QueryTaskListResult) reply).totalCount;
		} else if (reply instanceof ReturnValue) {
			return ((ReturnValue) reply).returnValue;
		}
		return null;
	}

	/** The badge of the tile on the desktop and in an open group, as on the style-2 tiles. */
	private void showCount(long postsId, String count) {
		// The tile may be shown twice, on the desktop and in the open group.
		for (View view : tileViews(postsId)) {
			WordPostsItemView.showCount(view, count);
		}
	}

	private void showTasks(long postsId, QueryTaskListResult result) {
		// A reply with no list keeps nothing, so the tile opens its content when tapped.
		if (result.taskList == null) {
			return;
		}
		ArrayList<TaskEle> taskList = new ArrayList<TaskEle>(result.taskList);
		// Kept in both maps, so a tap in the open group finds the tasks too.
		taskListMap.put(postsId, taskList);
		if (expansLayout != null) {
			expansLayout.taskListMap.put(postsId, taskList);
		}
		int[] ids = { R.id.tv1, R.id.tv2, R.id.tv3 };
		for (View view : tileViews(postsId)) {
			for (int i = 0; i < ids.length; i++) {
				TextView line = (TextView) view.findViewById(ids[i]);
				if (line != null) {
					// Three lines at most; when there are fewer tasks the rest are blanked.
					line.setText(i < taskList.size() ? taskList.get(i).title : "");
				}
			}
		}
	}

	private List<View> tileViews(long postsId) {
		// Up to two views: the desktop's and the open group's.
		ArrayList<View> views = new ArrayList<View>();
		if (postsLayoutMap.get(postsId) != null) {
			views.add(postsLayoutMap.get(postsId));
		}
		if (expansLayout != null && expansLayout.postsLayoutMap.get(postsId) != null) {
			views.add(expansLayout.postsLayoutMap.get(postsId));
		}
		return views;
	}

	/* ---------- opening a tile ---------- */

	private void onClickPosts(BaseWordPosts posts) {
		// Tiles with defShowUrl "4" do not open.
		if ("4".equals(posts.defShowUrl)) {
			return;
		}
		// The visit is logged with a plain Handler, so its reply is dropped.
		ApiClient.visitTemplateLogRequest(new Handler(), 1, application.staffId, application.areaCode,
				String.valueOf(posts.postsId), String.valueOf(posts.funcId), posts.title, posts.serviceCode,
				posts.serviceParam, posts.insttypeId, "android", Build.VERSION.RELEASE, application.versionCode,
				application.versionName, Build.MODEL, getString(R.string.UNIDESK_ACTION_USER_VISIT_TEMPLATE_LOG));
		SysAcctInfo acct;
		if (!StringUtils.isEmpty(posts.paramFormat)) {
			// The app-linked formats need the account bound under their system id; without one a
			// prompt to bind it is shown.
			switch (posts.paramFormat) {
			case "1":
				acct = DBManager.getInstance().qryAcctBySysId(1004, application.staffId);
				if (acct != null) {
					Bundle bundle = new Bundle();
					bundle.putString("sid", acct.sid);
					// The mail list gets the bound account's sid.
					CommonUtil.jumpToPage(this, MailListActivity.class, bundle, false, 0, false);
				} else {
					CommonUtil.showBindingConfirmDialog(this, getString(R.string.desk_binding_tip, "OA"), screenWidth);
				}
				break;
			case "5":
				acct = DBManager.getInstance().qryAcctBySysId(1002, application.staffId);
				if (acct != null) {
					startApp(new Intent(Intent.ACTION_VIEW, Uri.parse("weAgent://userId/" + acct.acctName + "/"
							+ acct.acctPwd)), posts.appDownloadAddress);
				} else {
					CommonUtil.showBindingConfirmDialog(this, getString(R.string.desk_binding_tip, "\u7ffc\u6876\u91d1"),
							screenWidth);
				}
				break;
			case "7":
				acct = DBManager.getInstance().qryAcctBySysId(1003, application.staffId);
				if (acct != null) {
					// The bound account's name and password, with the area's code, are encrypted
					// by DESEncryptUtil into the link.
					startApp(new Intent(Intent.ACTION_VIEW, Uri.parse("android_agentVisit://Kuaisale/"
							+ DESEncryptUtil.encrypt(acct.acctName + "&&" + acct.acctPwd + "&&"
									+ Constants.areaCodeMap.get(application.areaCode), Constants.desKey))),
							posts.appDownloadAddress);
				} else {
					CommonUtil.showBindingConfirmDialog(this, getString(R.string.desk_binding_tip,
							"\u624b\u673a\u5f00\u5e97"), screenWidth);
				}
				break;
			case "9":
				startApp(new Intent().setComponent(new ComponentName("com.fr.q.activity", "com.fr.q.activity.Welcome")),
						posts.appDownloadAddress);
				break;
			default:
				// Any other format opens clickUrl as a web page.
				openWeb(posts.clickUrl);
			}
		} else if (!StringUtils.isEmpty(posts.clientUri)) {
			// A tile with clientUri opens another app, using the account bound to that uri.
			acct = DBManager.getInstance().qryAcctBySysUri(posts.clientUri, application.staffId);
			// A tile with bindAccountServiceCode needs a bound account before anything opens.
			if (!StringUtils.isEmpty(posts.bindAccountServiceCode) && acct == null) {
				CommonUtil.showBindingConfirmDialog(this, getString(R.string.desk_binding_tip, posts.funcName), screenWidth);
			} else if (CommonUtil.hasThridApp(posts.clientUri, this)) {
				if (acct == null) {
					// With no bound account the app is opened by a URL carrying the user's Uname.
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse(StringUtils.makeUrl(posts.clientUri, application.Uname)))
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				} else {
					try {
						CommonUtil.openThridApp(posts.clientUri, acct.acctName, acct.acctPwd, application.areaCode,
								application.staffId, posts.appDownloadAddress, application.Uname, this);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (posts.appDownloadAddress != null) {
				// When the app is not installed its download address opens instead.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(posts.appDownloadAddress)));
			}
		} else if (!StringUtils.isEmpty(posts.clickUrl)) {
			openWeb(posts.clickUrl);
		}
	}

	/** Opens an installed app, or else its download address. */
	private void startApp(Intent intent, String downloadUrl) {
		// Checks that some activity can handle the intent before it is started.
		if (!getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
			startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} else if (downloadUrl != null) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
		}
	}

	private void openWeb(String url) {
		Bundle data = new Bundle();
		// The URL is joined with the user's Uname by StringUtils.makeUrl.
		data.putString("url", StringUtils.makeUrl(url, application.Uname));
		CommonUtil.jumpToPage(this, WebviewActivity.class, data, false, 0, false);
	}

	/* ---------- the menu ---------- */

	public void showMenu(View view) {
		new AlertDialog.Builder(this).setItems(R.array.desk_menu_items, (dialog, which) -> {
			// Follows the order of R.array.desk_menu_items: edit, personal info, password, then
			// settings for any other item.
			if (which == 0) {
				editStart();
			} else if (which == 1) {
				personalInfo();
			} else if (which == 2) {
				jumpToPage(ModifyPwdActivity.class);
			} else {
				jumpToPage(SettingsActivity.class);
			}
		}).show();
	}

	private void personalInfo() {
		PersonalInfo info = new PersonalInfo();
		info.realName = application.userName;
		// The staff id goes out as the user name, and the person's name as realName.
		info.userName = application.staffId;
		info.areaName = Constants.areaCodeNameMap.get(application.areaCode);
		// A copy, so the next reload's roles.clear() leaves it alone.
		info.roleInfos = new ArrayList<RoleInfo>(roles);
		Bundle data = new Bundle();
		data.putSerializable("personalInfo", info);
		jumpToPage(PersonalInfoActivity.class, data, false);
	}

	/* ---------- edit mode, drag and drop ---------- */

	private void editStart() {
		isEditing = true;
		// The edit bar replaces the top bar until editEnd swaps them back.
		topLayout.setVisibility(View.INVISIBLE);
		topEditLayout.setVisibility(View.VISIBLE);
		changePostsStatus(View.VISIBLE);
	}

	private void editEnd() {
		isEditing = false;
		topEditLayout.setVisibility(View.GONE);
		topLayout.setVisibility(View.VISIBLE);
		changePostsStatus(View.GONE);
	}

	/** Only group tiles carry a ✕ (DeskWorkLogic deletes groups); each category an add button. */
	private void changePostsStatus(int visibility) {
		for (View view : postsLayoutMap.values()) {
			if (((BaseWordPosts) view.getTag()).time == 4) {
				view.findViewById(R.id.ic_del).setVisibility(visibility);
			}
		}
		// Each category's add button follows the edit state.
		for (View cateView : cateLayoutMap.values()) {
			cateView.findViewById(R.id.cate_add).setVisibility(visibility);
		}
	}

	/** The tile or group view on an unfolded category under a point of the window. */
	private View deskViewAt(float x, float y) {
		int[] loc = new int[2];
		for (View cateView : cateLayoutMap.values()) {
			// A folded category's tiles are hidden, so they are skipped.
			if (mCatesHeightMap.containsKey(((BaseWordPosts) cateView.getTag()).postsId)) {
				continue;
			}
			PostsViewGroup postsGroup = (PostsViewGroup) cateView.findViewById(R.id.cate_posts);
			for (int i = 0; i < postsGroup.getChildCount(); i++) {
				View child = postsGroup.getChildAt(i);
				child.getLocationInWindow(loc);
				// Window coordinates on both sides; the first view that holds the point wins.
				if (x >= loc[0] && x < loc[0] + child.getWidth() && y >= loc[1] && y < loc[1] + child.getHeight()) {
					return child;
				}
			}
		}
		return null;
	}

	private void startDrag(View view, BaseWordPosts posts, int mode) {
		dragView = view;
		dragObj = posts;
		dragMode = mode;
		// the gesture is the drag's from here on: the views under it let go
		MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, downX, downY, 0);
		// Going to super skips this class's dispatchTouchEvent, which would treat the cancel as
		// the drag's end and drop the tile at once.
		super.dispatchTouchEvent(cancel);
		cancel.recycle();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every event updates eventX/eventY, which onGroupClick and endDrag read.
		eventX = (int) ev.getX();
		eventY = (int) ev.getY();
		// The down point is kept for every gesture, because a drag may start later from the long
		// press.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		}
		if (dragView == null) {
			return super.dispatchTouchEvent(ev);
		}
		// The view follows the finger by its offset from the down point.
		int dx = (int) (ev.getX() - downX);
		int dy = (int) (ev.getY() - downY);
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			dragView.setTranslationX(dx);
			dragView.setTranslationY(dy);
		} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			endDrag(dx, dy);
		}
		// All touches are taken while dragging, so nothing under the finger reacts.
		return true;
	}

	/** A member dropped within 100dp of the top or bottom leaves its group; elsewhere it reorders it. */
	private void endDrag(int dx, int dy) {
		View view = dragView;
		BaseWordPosts posts = dragObj;
		// Cleared first, so the touches after this go the normal way; the slide animations then
		// move the view, not its translation.
		dragView = null;
		dragObj = null;
		view.setTranslationX(0);
		view.setTranslationY(0);
		// The drop point in desktop coordinates: where the item started plus how far the finger
		// went.
		int x = posts.startX + dx;
		int y = posts.startY + dy;
		if (dragMode == DRAG_POSTS) {
			dropOnDesk(view, posts, x, y);
		} else if (eventY < DensityUtil.dip2px(ctx, 100) || eventY > screenHeight - DensityUtil.dip2px(ctx, 100)) {
			// Order matters: exitExpansGroup syncs the group first, and its syncGroup drops the
			// member's entry in postsLayoutMap; only then does addOutOfGroup register the member's
			// new lone view under the same id.
			expansLayout.delPosts(view);
			// The move out replaces any pending change of place inside the group.
			updateGroupIdMapforDel.remove(posts.postsId);
			expansLayout.callback.exitExpansGroup(expansLayout.groupInsData);
			expansLayout.callback.dragOut(posts, x, y);
		} else {
			expansLayout.invalidatePosts(posts, x, y);
		}
	}

	/**
	 * A lone tile dropped with its centre on a group joins it (up to four members); a tile or group
	 * dropped on another tile of its category takes that tile's place; else it slides back.
	 */
	private void dropOnDesk(View view, BaseWordPosts posts, int x, int y) {
		// The dragged item's centre at the drop. A tile 510 wide dropped at x 600 has its centre
		// at 855.
		int centerX = x + (posts.endX - posts.startX) / 2;
		int centerY = y + (posts.endY - posts.startY) / 2;
		BaseWordPosts target = null;
		for (ArrayList<BaseWordPosts> postsList : mPostsMap.values()) {
			for (BaseWordPosts p : postsList) {
				// Any unfolded category can hold the target; when several tiles match, the last
				// one found wins.
				if (p != posts && !mCatesHeightMap.containsKey(p.parentId) && p.startX < centerX && p.endX > centerX
						&& p.startY < centerY && p.endY > centerY) {
					target = p;
				}
			}
		}
		// Only a lone tile can join: a dragged group tile is its own group's view.
		if (target != null && target.time == 4 && view != mGroupLayoutMap.get(posts.groupId)) {
			// A group holds at most four members; a full one shows a message and the tile slides
			// back.
			if (mGroupListMap.get(target.groupId).size() < 4) {
				// Made a member before DeskWorkLogic moves it into the group.
				posts.time = 4;
				posts.col = 0;
				deskLogic.dragPostsToGroup(posts, target, target.parentObj, x, y);
				return;
			}
			CommonUtil.showMessage(ctx, getString(R.string.desk_group_full));
		} else if (target != null && target.parentId == posts.parentId) {
			ArrayList<BaseWordPosts> postsList = mPostsMap.get(posts.parentId);
			// The tile takes the target's index. For A, B, C, D with A dropped on C: at is 2,
			// removing A leaves B, C, D, and inserting at 2 gives B, C, A, D.
			int at = postsList.indexOf(target);
			postsList.remove(posts);
			postsList.add(at, posts);
			// The dragged tile slides from the drop point, and changed indexes are recorded in
			// updatePostsMap.
			layoutCate(findCate(posts.parentId), postsList, updatePostsMap, posts, x, y);
			restackCates();
			return;
		}
		// No target: the item slides back from the drop point.
		moveAnimation(view, x - posts.startX, 0, y - posts.startY, 0);
	}

	private void expansGroup(final ArrayList<BaseWordPosts> groupIns) {
		// Taken from the first member so that the callback still knows the group after the members
		// change.
		final long groupId = groupIns.get(0).groupId;
		expansLayout = new ExpansGroupLayout(this, null, screenWidth, screenHeight, postsWidth, postsHeight, groupIns,
				handler, new ExpansGroupLayoutCallback() {

					@Override
					public void exitExpansGroup(ArrayList<BaseWordPosts> groupInsData) {
						// Guarded, so a second close does not remove the view again.
						if (isExpansGroup) {
							desktopLayout.removeView(expansLayout);
							isExpansGroup = false;
							// A null list means nothing to bring back.
							if (groupInsData != null) {
								syncGroup(groupId, groupIns, groupInsData);
							}
						}
					}

					@Override
					public void dragOut(BaseWordPosts posts, int x, int y) {
						addOutOfGroup(posts);
					}
				});
		desktopLayout.addView(expansLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		isExpansGroup = true;
	}

	/**
	 * Brings the edits made in an open group back to the desktop: members gone from the edited copy
	 * leave the group, the rest take its order and the first one stands for the group; an emptied
	 * group is deleted.
	 */
	private void syncGroup(long groupId, ArrayList<BaseWordPosts> groupIns, ArrayList<BaseWordPosts> edited) {
		View viewGroup = mGroupLayoutMap.get(groupId);
		GrpViewGroup grpView = (GrpViewGroup) viewGroup.findViewById(R.id.group_llayout);
		// The list is edited in place, and i steps back after a removal so that no member is
		// skipped.
		for (int i = 0; i < groupIns.size(); i++) {
			BaseWordPosts posts = groupIns.get(i);
			// Members are matched by equals, since the open group edits its own copy.
			int at = edited.indexOf(posts);
			if (at < 0) {
				groupIns.remove(i--);
				grpView.removeView(postsLayoutMap.remove(posts.postsId));
			} else {
				posts.postsIndex = edited.get(at).postsIndex;
			}
		}
		// An emptied group is deleted after its animation, when DeskHandler gets DEL_GROUP.
		if (groupIns.isEmpty()) {
			BaseWordPosts tag = (BaseWordPosts) viewGroup.getTag();
			delView = viewGroup;
			delGroupIdsMap.put(tag.postsId, tag.groupId);
			delAnimation(DEL_GROUP);
			return;
		}
		// Order comes from BaseWordPosts' own comparison.
		Collections.sort(groupIns);
		// The pager's page count now matches the members left, and it shows the first page.
		grpView.setmScreenCount(grpView.getChildCount());
		((PageIndicator) viewGroup.findViewById(R.id.page_indicator)).onSnapScreen(grpView.getChildCount(), 0);
		grpView.snapToScreen(0);
		grpView.requestLayout();
		BaseWordPosts oldHead = (BaseWordPosts) viewGroup.getTag();
		BaseWordPosts head = groupIns.get(0);
		// A new head takes the old head's place and coordinates, replaces it in the category list
		// and becomes the view's tag; an index update pending for the old head moves to the new
		// one.
		if (head != oldHead) {
			head.startX = oldHead.startX;
			head.endX = oldHead.endX;
			head.startY = oldHead.startY;
			head.endY = oldHead.endY;
			head.index = oldHead.index;
			head.col = oldHead.col;
			head.row = oldHead.row;
			ArrayList<BaseWordPosts> postsList = mPostsMap.get(head.parentId);
			postsList.set(postsList.indexOf(oldHead), head);
			viewGroup.setTag(head);
			if (updatePostsMap.remove(oldHead.postsId) != null) {
				updatePostsMap.put(head.postsId, head);
			}
		}
	}

	/** A member dragged out of a group stands alone at the top of its category, in a new group. */
	private void addOutOfGroup(BaseWordPosts posts) {
		BaseWordPosts cate = findCate(posts.parentId);
		posts.parentObj = cate;
		// groupId 0 and a time from showSize make the member a lone tile; a "44" member becomes
		// time 2.
		posts.groupId = 0;
		posts.time = timeOf(posts.showSize);
		posts.index = 0;
		posts.postsIndex = 0;
		ArrayList<BaseWordPosts> postsList = mPostsMap.get(cate.postsId);
		// Put first in its category and recorded, so that its new index and category are saved.
		postsList.add(0, posts);
		updatePostsMap.put(posts.postsId, posts);
		// The others slide down first; the member's lone view is then built at the top.
		layoutCate(cate, postsList, updatePostsMap, null, 0, 0);
		addPostsLayout(posts, cate);
		restackCates();
	}

	/* ---------- adding a tile from a template ---------- */

	private void toAddPosts(BaseWordPosts cate) {
		addCate = cate;
		// The progress dialog closes when the GET_TEMPLATE_LIST reply passes through
		// CommonHandler.
		CommonUtil.showCommonProgressDialog(this, handler, getString(R.string.desk_loading), false);
		ApiClient.getTemplateType(handler, GET_TEMPLATE_LIST, application.staffId, "android", application.areaCode,
				getString(R.string.DESKCFG_ACTION_QUERY_ALL_TEMP_TYPE));
	}

	private void showTemplateTypes(final List<TemplateType> types) {
		String[] names = new String[types.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = types.get(i).tempTypeName;
		}
		// While this is true, editOk and editCancel do nothing; the dismiss listener clears it.
		isShowTempList = true;
		new AlertDialog.Builder(this).setTitle(R.string.desk_choose_type).setItems(names, (dialog, which) -> {
			CommonUtil.showCommonProgressDialog(this, handler, getString(R.string.desk_loading), false);
			ApiClient.getTemplateListByTempId(handler, GET_TEMP_LIST_BY_TEMP_ID, application.staffId, "android",
					application.areaCode, String.valueOf(types.get(which).tempTypeId), new ArrayList<Integer>(),
					getString(R.string.DESKCFG_ACTION_QUERY_TEMP_WITH_INST_TYPE));
		}).setOnDismissListener(dialog -> isShowTempList = false).show();
	}

	private void showTemplates(final List<DeskTopFuncTmp> templates) {
		String[] names = new String[templates.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = templates.get(i).funcName;
		}
		isShowTemp = true;
		new AlertDialog.Builder(this).setTitle(R.string.desk_choose_template)
				.setItems(names, (dialog, which) -> addTemplate(templates.get(which)))
				.setOnDismissListener(dialog -> isShowTemp = false).show();
	}

	/**
	 * A tile made from a template (its first inst type gives the service); with several inst types
	 * the user picks one first. A template that may not repeat is refused when already present.
	 */
	private void addTemplate(DeskTopFuncTmp temp) {
		// Only isRepeat "1" allows a template twice; otherwise any tile with the same funcId, a
		// group member included, refuses it.
		if (!"1".equals(temp.isRepeat)) {
			for (View view : postsLayoutMap.values()) {
				if (((BaseWordPosts) view.getTag()).funcId == temp.funcId) {
					CommonUtil.showMessage(ctx, "\u8be5\u78c1\u8d34\u4e0d\u5141\u8bb8\u91cd\u590d\u6dfb\u52a0");
					return;
				}
			}
		}
		// A new lone tile (time 1) with id 0 until the server's reply gives it one.
		BaseWordPosts posts = new BaseWordPosts(0, 1, 0, 0, 0, 0, temp.bgColor, 0, temp.funcName, temp.funcDesc, 0,
				temp.paramFormat, temp.clickUrl, temp.funcId + ".png", temp.defShowUrl, temp.funcId, temp.showSize,
				temp.showSize, "", 0, null, null, temp.clientUri, temp.funcName, temp.bindAccountServiceCode,
				temp.appDownloadAddressAndroid, temp.isRepeat);
		if (temp.reInstType != null && !temp.reInstType.isEmpty()) {
			ReInstType type = temp.reInstType.get(0);
			if (!StringUtils.isEmpty(type.clickUrl)) {
				posts.clickUrl = type.clickUrl;
			}
			posts.serviceCode = type.serviceCode;
			posts.insttypeId = type.insttypeId;
			posts.serviceParam = type.serviceParam;
			// With several inst types the user picks one on InstTypeListActivity, which returns
			// the tile and its category to onActivityResult.
			if (temp.reInstType.size() > 1) {
				posts.reInstType = new ArrayList<ReInstType>(temp.reInstType);
				Bundle bundle = new Bundle();
				bundle.putSerializable("new_posts", posts);
				bundle.putSerializable("posts_cate", addCate);
				CommonUtil.jumpToPage(this, InstTypeListActivity.class, bundle, true, INST_TYPE_REQUEST_CODE, false);
				return;
			}
		}
		sendAddPostsRequest(posts, addCate);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a pick made on InstTypeListActivity adds the tile.
		if (requestCode == INST_TYPE_REQUEST_CODE && resultCode == InstTypeListActivity.RESULT_CODE && data != null) {
			sendAddPostsRequest((BaseWordPosts) data.getSerializableExtra("new_posts"),
					(BaseWordPosts) data.getSerializableExtra("posts_cate"));
		}
	}

	private void sendAddPostsRequest(BaseWordPosts posts, BaseWordPosts cate) {
		addPosts = posts;
		// The category may be a copy read back from a Bundle, so the live one is found by its id.
		addCate = findCate(cate.postsId);
		CommonUtil.showCommonProgressDialog(this, handler, getString(R.string.desk_add_posts), false);
		Gson gson = new Gson();
		// Built by hand with the title quoted by Gson. Id 7, index 2 and title A"B give
		// {"categoryId":7,"sortNum":2,"categoryName":"A\"B"}.
		String strCategory = "{\"categoryId\":" + cate.postsId + ",\"sortNum\":" + cate.index + ",\"categoryName\":"
				+ gson.toJson(cate.title) + "}";
		StrInst inst = new StrInst(posts.realShowSize, posts.clickUrl, posts.serviceCode, posts.bgColor, posts.funcId,
				posts.title, "", posts.index, posts.defShowUrl, posts.insttypeId, posts.clientUri,
				posts.bindAccountServiceCode, posts.appDownloadAddress);
		String strGroup = "{\"\":\"\",\"sortNum\":\"\",\"groupDesc\":\"\",\"groupName\":\"\"}";
		ApiClient.addGroupInst(handler, ADD_GROUP_INST, application.staffId, "android", application.areaCode,
				strCategory, GsonInstrumentation.toJson(gson, inst), strGroup,
				getString(R.string.DESKCFG_ACTION_ADD_GROUP_INST));
	}

	/** The added tile goes first in its category; a large one as a group of its own. */
	private void addNewPosts(AddResultObj added) {
		BaseWordPosts posts = addPosts;
		BaseWordPosts cate = addCate;
		// The server's ids; groupId comes from the group it made, or else from the inst.
		posts.postsId = added.inst.instId;
		posts.groupId = added.group != null ? added.group.groupId : added.inst.groupId;
		posts.parentId = cate.postsId;
		posts.parentObj = cate;
		// A large tile becomes a group of its own through DeskWorkLogic; any other goes first in
		// its category and pushes the rest down.
		if (isLarge(posts.showSize, posts.defShowUrl)) {
			posts.time = 4;
			mGroupListMap.put(posts.groupId, new ArrayList<BaseWordPosts>(Arrays.asList(posts)));
			deskLogic.addPostsGroupLogic(posts, cate.postsId, 0, 0);
		} else {
			posts.time = timeOf(posts.showSize);
			ArrayList<BaseWordPosts> postsList = mPostsMap.get(cate.postsId);
			postsList.add(0, posts);
			layoutCate(cate, postsList, updatePostsMap, null, 0, 0);
			addPostsLayout(posts, cate);
		}
		restackCates();
		// The new views show the ✕ and add buttons while editing.
		if (isEditing) {
			changePostsStatus(View.VISIBLE);
		}
	}

	/* ---------- saving or dropping the edits ---------- */

	public void editCancel(View view) {
		// Blocked while a template dialog or a group is open.
		if (isShowTemp || isShowTempList || isExpansGroup) {
			return;
		}
		// Checked before clearEdits empties the maps; a reload only happens when something
		// changed, to undo the local moves.
		boolean isHasChanged = !delInsts.isEmpty() || !updatePostsMap.isEmpty() || !updateGroupIdMapforDel.isEmpty()
				|| !delGroupIdsMap.isEmpty();
		editEnd();
		clearEdits();
		if (isHasChanged) {
			CommonUtil.showCommonProgressDialog(this, handler, getString(R.string.desk_reset), false);
			getAllPosts();
		}
	}

	/**
	 * Sends the edits as UniDeskActivity2's editOk does: deleted tiles, tiles moved in their
	 * category (index), members moved in or between groups (postsIndex) and deleted groups; the
	 * desktop reloads once every reply is in.
	 */
	public void editOk(View view) {
		if (isShowTemp || isShowTempList || isExpansGroup) {
			return;
		}
		editEnd();
		// A deleted tile needs no move.
		for (BaseWordPosts posts : delInsts) {
			updatePostsMap.remove(posts.postsId);
			updateGroupIdMapforDel.remove(posts.postsId);
		}
		// Moves of members of deleted groups are dropped as well; a ConcurrentHashMap allows
		// removal while its values are walked.
		for (ConcurrentHashMap<Long, BaseWordPosts> map : Arrays.asList(updatePostsMap, updateGroupIdMapforDel)) {
			for (BaseWordPosts posts : map.values()) {
				if (delGroupIdsMap.containsValue(posts.groupId)) {
					map.remove(posts.postsId);
				}
			}
		}
		Gson gson = new Gson();
		// Each save adds one, and each reply takes one off in DeskHandler.
		pendingSaves = 0;
		if (!delInsts.isEmpty() || !updatePostsMap.isEmpty() || !updateGroupIdMapforDel.isEmpty()
				|| !delGroupIdsMap.isEmpty()) {
			CommonUtil.showCommonProgressDialog(this, handler, getString(R.string.desk_sync), false);
		}
		if (!delInsts.isEmpty()) {
			ArrayList<DelInst> dels = new ArrayList<DelInst>();
			for (BaseWordPosts posts : delInsts) {
				dels.add(new DelInst(posts.postsId));
			}
			// Each call fills just one of the four JSON fields.
			save(DEL_INST, null, null, GsonInstrumentation.toJson(gson, dels), null);
		}
		if (!updatePostsMap.isEmpty()) {
			save(UPDATE_INST_INSIDE, null, GsonInstrumentation.toJson(gson, insts(updatePostsMap, false)), null, null);
		}
		if (!updateGroupIdMapforDel.isEmpty()) {
			save(UPDATE_OR_DEL_CFG, null, null, null, GsonInstrumentation.toJson(gson, insts(updateGroupIdMapforDel, true)));
		}
		if (!delGroupIdsMap.isEmpty()) {
			ArrayList<DelGroup> dels = new ArrayList<DelGroup>();
			for (long groupId : delGroupIdsMap.values()) {
				dels.add(new DelGroup(groupId));
			}
			save(DEL_GROUP_CFG, GsonInstrumentation.toJson(gson, dels), null, null, null);
		}
		// The JSON is built already, so clearing the maps does not change what is sent.
		clearEdits();
	}

	private static ArrayList<PostsInst> insts(ConcurrentHashMap<Long, BaseWordPosts> map, boolean inGroup) {
		ArrayList<PostsInst> insts = new ArrayList<PostsInst>();
		for (BaseWordPosts posts : map.values()) {
			// Members send their place inside the group, other tiles their place in the category;
			// parentId is the category.
			insts.add(new PostsInst(posts.postsId, posts.groupId, inGroup ? posts.postsIndex : posts.index,
					posts.parentId));
		}
		return insts;
	}

	private void save(int what, String delGroupJson, String updInstJson, String delInstJson, String updGrpInstJson) {
		// Counted before the call, so that the reload waits for this reply too.
		pendingSaves++;
		ApiClient.updateOrDelCFG(handler, what, application.staffId, application.areaCode, "android", null, null,
				delGroupJson, updInstJson, delInstJson, updGrpInstJson,
				getString(R.string.DESKCFG_ACTION_DELETE_AND_UPDATE));
	}

	private void clearEdits() {
		delInsts.clear();
		delRecommendInsts.clear();
		updatePostsMap.clear();
		updateGroupIdMapforDel.clear();
		delGroupIdsMap.clear();
	}

	class DeskHandler extends CommonHandler {
		@Override
		public void handleMessage(Message msg) {
			// 0 when the reply carries no Bundle value, as for calls made for no tile.
			long postsId = msg.getData().getLong("postsId");
			switch (msg.what) {
			case GET_All_POSTS:
				if (msg.obj instanceof GetAllPostsResult) {
					showDesk((GetAllPostsResult) msg.obj);
				}
				// Also closes the progress dialog of a reload or an area change.
				super.handleMessage(msg);
				break;
			case DEL_GROUP:
				// delView is the emptied group's view that syncGroup set before the animation.
				BaseWordPosts head = (BaseWordPosts) delView.getTag();
				invalidatePostsEnd(head.parentId, head);
				break;
			case DEL_INST:
			case UPDATE_INST_INSIDE:
			case UPDATE_OR_DEL_CFG:
			case DEL_GROUP_CFG:
				// The desktop reloads only once the last save has answered.
				if (--pendingSaves == 0) {
					getAllPosts();
				}
				break;
			case GET_TEMPLATE_LIST:
				super.handleMessage(msg);
				if (msg.obj instanceof TemplateTypeResult && ((TemplateTypeResult) msg.obj).resultObj != null) {
					showTemplateTypes(((TemplateTypeResult) msg.obj).resultObj);
				}
				break;
			case GET_TEMP_LIST_BY_TEMP_ID:
				super.handleMessage(msg);
				if (msg.obj instanceof SearchTemplatesResult && ((SearchTemplatesResult) msg.obj).resultObj != null) {
					showTemplates(((SearchTemplatesResult) msg.obj).resultObj);
				}
				break;
			case ADD_GROUP_INST:
				super.handleMessage(msg);
				// obj is null when the reply could not be parsed, which the check below covers.
				AddPostsResult added = (AddPostsResult) msg.obj;
				if (added != null && added.sucess && added.resultObj != null && added.resultObj.inst != null) {
					addNewPosts(added.resultObj);
				}
				break;
			case ExpansGroupLayout.QUERY_TASK_LIST:
				if (msg.obj instanceof QueryTaskListResult) {
					showTasks(postsId, (QueryTaskListResult) msg.obj);
				}
				// fall through: the task list's total is its count
			case ExpansGroupLayout.QUERY_MSG_NUM:
			// The count codes share one path: the reply's count goes on the tile's badge.
			case ExpansGroupLayout.QUERY_TODO_NUM:
			case ExpansGroupLayout.QUERY_NT_NUM:
			case ExpansGroupLayout.QUERY_WEAGENT_NUM:
			case ExpansGroupLayout.QUERY_MAIL_NUM:
			case ExpansGroupLayout.GET_NUM:
				showCount(postsId, countOf(msg.obj));
				break;
			// The login log's reply needs nothing.
			case USER_LOGIN_LOG:
				break;
			default:
				// Any other code, REQUEST_FAIL among them, gets the common handling: the dialog
				// closes and a failure's text is shown.
				super.handleMessage(msg);
			}
		}
	}
}
