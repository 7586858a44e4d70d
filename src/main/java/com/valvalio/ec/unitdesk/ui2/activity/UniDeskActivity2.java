/*
 * Runs the main desktop screen: a pager of category pages, each holding tiles ("posts") laid out
 * on a grid, with a sliding left menu, a template picker and an edit mode for dragging, grouping
 * and deleting tiles. Server calls go through ApiClient with the integer codes declared here, and
 * their replies come back on the UniDeskHandler2 built in initView. DragLogic2, DeskWorkLogic2,
 * BottomMenuView and DeskPagerAdapter call back through the interfaces this class implements, and
 * share its public maps and lists by reference. Edits are only recorded locally in pending sets
 * (deletePostsList, updatePostsMap, updatePostsForCateMap, delGroupIdsMap, updateGroupIdMapforDel,
 * applyPushPostsMap, delRecommendInsts). editOk turns them into batched requests, and
 * editCompleted closes the progress dialog once every request it started has finished. Touches
 * pass from dispatchTouchEvent to onTouchEvent, which forwards each down, move and up event to
 * dragLogic.
 */
package com.valvalio.ec.unitdesk.ui2.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.client.ServiceManager;
import com.valvalio.ec.unitdesk.datastore.CommonApplication;
import com.valvalio.ec.unitdesk.datastore.Constants;
import com.valvalio.ec.unitdesk.datastore.db.DBManager;
import com.valvalio.ec.unitdesk.models.BaseWordPosts;
import com.valvalio.ec.unitdesk.models.DragPostsView;
import com.valvalio.ec.unitdesk.models.desktop.AreaInfo;
import com.valvalio.ec.unitdesk.models.desktop.PersonalInfo;
import com.valvalio.ec.unitdesk.models.desktop.RoleInfo;
import com.valvalio.ec.unitdesk.models.desktop.SysAcctInfo;
import com.valvalio.ec.unitdesk.models.desktop.UserArea;
import com.valvalio.ec.unitdesk.models.http.ArrFuncTempLogEle;
import com.valvalio.ec.unitdesk.models.http.ArrPushLogParam;
import com.valvalio.ec.unitdesk.models.http.CategoryContent;
import com.valvalio.ec.unitdesk.models.http.DeskTopFuncTmp;
import com.valvalio.ec.unitdesk.models.http.GetAllPostsResult;
import com.valvalio.ec.unitdesk.models.http.PageContent;
import com.valvalio.ec.unitdesk.models.http.PostsGroup;
import com.valvalio.ec.unitdesk.models.http.PostsInst;
import com.valvalio.ec.unitdesk.models.http.TaskEle;
import com.valvalio.ec.unitdesk.models.http.TemplateType;
import com.valvalio.ec.unitdesk.models.http.param.ArrGroupParam;
import com.valvalio.ec.unitdesk.models.http.param.DelGroup;
import com.valvalio.ec.unitdesk.models.http.param.DelInst;
import com.valvalio.ec.unitdesk.models.http.param.FuncTmpInst;
import com.valvalio.ec.unitdesk.models.http.param.StrInst;
import com.valvalio.ec.unitdesk.net.ApiClient;
import com.valvalio.ec.unitdesk.ui.activity.personal.PersonalInfoActivity;
import com.valvalio.ec.unitdesk.ui.widget.PageIndicator;
import com.valvalio.ec.unitdesk.ui2.activity.handler.UniDeskHandler2;
import com.valvalio.ec.unitdesk.ui2.activity.posts.MailListActivity2;
import com.valvalio.ec.unitdesk.ui2.activity.setting.SettingsActivity2;
import com.valvalio.ec.unitdesk.ui2.adapter.DeskPagerAdapter;
import com.valvalio.ec.unitdesk.ui2.logic.DeskWorkLogic2;
import com.valvalio.ec.unitdesk.ui2.logic.DragLogic2;
import com.valvalio.ec.unitdesk.ui2.logic.ITransferData;
import com.valvalio.ec.unitdesk.ui2.widget.BottomMenuView;
import com.valvalio.ec.unitdesk.ui2.widget.CustomViewPager;
import com.valvalio.ec.unitdesk.ui2.widget.ElasticScrollView2;
import com.valvalio.ec.unitdesk.ui2.widget.ExpansGroupLayout2;
import com.valvalio.ec.unitdesk.ui2.widget.ExpansGroupLayoutCallback2;
import com.valvalio.ec.unitdesk.ui2.widget.GrpViewGroup2;
import com.valvalio.ec.unitdesk.ui2.widget.LeftMenuView;
import com.valvalio.ec.unitdesk.ui2.widget.MenuItemClickListener;
import com.valvalio.ec.unitdesk.ui2.widget.PageView;
import com.valvalio.ec.unitdesk.ui2.widget.PageViewGroup;
import com.valvalio.ec.unitdesk.ui2.widget.PostsTemplateListLayout2;
import com.valvalio.ec.unitdesk.ui2.widget.RightMenuView;
import com.valvalio.ec.unitdesk.ui2.widget.SuperAwesomeCardFragment2;
import com.valvalio.ec.unitdesk.ui2.widget.TabContainer;
import com.valvalio.ec.unitdesk.ui2.widget.TemplateContainerPager;
import com.valvalio.ec.unitdesk.ui2.widget.TemplateContainerView;
import com.valvalio.ec.unitdesk.ui2.widget.TemplateListCallback2;
import com.valvalio.ec.unitdesk.ui2.widget.WordPostsItemView;
import com.valvalio.ec.unitdesk.utils.CommonUtil;
import com.valvalio.ec.unitdesk.utils.DESEncryptUtil;
import com.valvalio.ec.unitdesk.utils.DensityUtil;
import com.valvalio.ec.unitdesk.utils.EncodeUtil;
import com.valvalio.ec.unitdesk.utils.StringUtils;
import com.valvalio.ec.unitdesk.utils.SystemPreference;
import com.valvalio.ec.unitdesk.web.TestWebView;
import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements the callback interfaces of the drag logic, the bottom menu, the template container
 * and the pager adapter, so those helpers can read and change this activity's state without
 * holding their own copies.
 */
public class UniDeskActivity2 extends BaseActivity2 implements ITransferData,
		View.OnLongClickListener,
		View.OnTouchListener,
		GestureDetector.OnGestureListener,
		View.OnClickListener,
		ViewPager.OnPageChangeListener,
		MenuItemClickListener , BottomMenuView.HandlePostsListener, TemplateContainerView.TemplateContainerCallback, DragLogic2.EndGroupDragCallback,
		DragLogic2.EndNoramlDragCallback, DragLogic2.EndTemplateDragCallback, DeskPagerAdapter.AddCategoryLayoutListener{
	/**
	 * Message codes passed as the "what" of ApiClient calls and handler messages. A reply is told
	 * apart only by this value, so a new code must not reuse one already listed. REQUEST_POST_TAB
	 * and the *_REQUEST_CODE constants are activity request codes, and the two *_MODE values are
	 * kept in editMode.
	 */
	public static final int ADD_DELETE_CATE = 20014;
	public static final int ADD_FUNC_TEMP_LOG = 60006;
	public static final int ADD_GROUP_INST = 20007;
	public static final int ADD_GROUP_INST_2 = 20012;
	public static final int ADD_PUSH_LOG = 50007;
	public static final int APPLY_PUSH = 50008;
	/**
	 * Possible values of editMode. The code shown only ever assigns POSTS_MODE, and
	 * toAddCateOrPosts refuses to open the template list in any other mode.
	 */
	public static final int CATE_MODE = 1002;
	public static final int DEL_GROUP = 100011;
	public static final int DEL_GROUP_CFG = 50002;
	public static final int DEL_INST = 20008;
	public static final int DEL_INST_2 = 200011;
	public static final int DEL_POSTS = 10001;
	/**
	 * Request code for EditPostsCategoryActivity. onActivityResult reloads everything on
	 * RESULT_OK, and otherwise puts the locked categories back into the pager list.
	 */
	public static final int EDIT_CATEGORY_REQUEST_CODE = 40;
	public static final int EXPANS_GROUP_REQUEST_CODE = 30;
	public static final int FILL_GROUP_ID = 50004;
	public static final int FILL_GROUP_ID_FROM_GRP = 60011;
	public static final int FINISH_LOADING_TASK = 40002;
	public static final int GET_All_POSTS = 20001;
	public static final int GET_DELETE_CATE = 20015;
	public static final int GET_NUM = 20013;
	public static final int GET_TEMPLATE_LIST = 40001;
	public static final int GET_TEMPLATE_LIST0 = 40000;
	public static final int GET_TEMP_LIST_BY_TEMP_ID = 60005;
	public static final int GET_UNAME = 60014;
	public static final int INIT_POSTS = 60015;
	/**
	 * Request code whose result, when it carries both "new_posts" and "posts_cate", is turned into
	 * an add-instance request by sendAddPostsRequest.
	 */
	public static final int INST_TYPE_REQUEST_CODE = 20;
	public static final int MERGER_BEFORE_SPLIT = 60013;
	public static final int ONLY_ADD_PUSH_LOG = 60009;
	public static final int POSTS_MODE = 1001;
	public static final int PULL_GEY_CATE_POSTS = 60004;
	public static final int PULL_QUERY_PUSH_POSTS = 60008;
	public static final int QUERY_4G_HORIZON_LINE = 20019;
	public static final int QUERY_4G_VER_AND_STAT_LINE_DAY = 20017;
	public static final int QUERY_4G_VER_AND_STAT_LINE_MONTH = 20018;
	public static final int QUERY_MAIL_NUM = 10006;
	public static final int QUERY_MSG_NUM = 10004;
	public static final int QUERY_NT_NUM = 10003;
	public static final int QUERY_PUSH_POSTS = 50006;
	public static final int QUERY_TASK_LIST = 60007;
	public static final int QUERY_TODO_NUM = 10002;
	public static final int QUERY_WEAGENT_NUM = 10005;
	public static final int REQUEST_POST_TAB = 1;
	public static final int SAVE_USER_KEY = 60001;
	public static final int SEARCH_FUNC_TEMP = 50005;
	public static final String TAG = "UniDeskActivity2";
	public static final int UPDATE_INST_CFG = 50003;
	public static final int UPDATE_INST_CFG_FROM_GRP = 60010;
	public static final int UPDATE_INST_CFG_MEM_TO_GRP = 60012;
	public static final int UPDATE_INST_INSIDE = 20009;
	public static final int UPDATE_INST_OUTSIDE = 200010;
	public static final int UPDATE_OR_DEL_CFG = 50001;
	public static final int UPDATE_SINGLE_CATEGORY = 20016;
	public static final int USER_LOGIN_LOG = 30001;

	public ImageView mAddImg;
	private LinearLayout mTabEditSwitcher;
	private RelativeLayout mTabLayout;
	private RelativeLayout mTopLayout;
	private RelativeLayout mTopEditLayout;
	private HorizontalScrollView mTabs;
	public CustomViewPager mPager;
	private TabContainer tabContainer;
	private ImageView mMenuHandImg;
    private RelativeLayout desktopLayout;
    private LinearLayout desktopMainLayout;
    private LeftMenuView leftMenuLayout;
    private RightMenuView mRightMenuView;
    private LayoutInflater mInflater;

	public PostsTemplateListLayout2 tempListLayout;
	public DeskWorkLogic2 deskLogic;
	public DragLogic2 dragLogic;
	public View delView;
    
	/**
	 * True while the left menu is hidden. Pull-to-refresh, touch forwarding in onTouchEvent and
	 * tile long clicks all require this to be true.
	 */
	private boolean isLeftHide;
	/**
	 * Set while a tile, group or template is being dragged. It blocks a second drag from starting
	 * until editEnd, the end of a template drag, or the removal of the last category clears it.
	 */
	private boolean mIsInDragMode;
	private boolean hasShowedAdvertise;

	private GestureDetector detector;
	private RelativeLayout pageOutside;
	
	private int currentTabIndex;
	public boolean isShowTemp;
	public boolean isShowTempList;
	/**
	 * Categories shown as pager pages and tabs, in this order: push (recommended) categories
	 * first, then the locked uneditable ones, then the rest. Each element's index field is kept
	 * equal to its position. application.editableCategoryPostsList points at this same list
	 * object.
	 */
	public ArrayList<BaseWordPosts> mPostsCate;
	public ArrayList<BaseWordPosts> addInsts;
	public ArrayList<BaseWordPosts> delRecommendInsts;
	public ArrayList<BaseWordPosts> mPushPostsCate;
	
	/**
	 * Locked categories. They are taken out of mPostsCate before the category editor opens, and
	 * are re-inserted right after the push categories by initCateLogic, refreshTab and
	 * refreshCate.
	 */
	public ArrayList<BaseWordPosts> uneditableCates;
	
	public ConcurrentHashMap<Integer, View> mTemplateMap;
	public ArrayList<BaseWordPosts> mTemplateList;
	/**
	 * Tiles of each page, keyed by the category's postsId. Each list is sorted by the tiles' index
	 * before layout, and a group appears in it as one tile with time == 4.
	 */
	public ConcurrentHashMap<Long, ArrayList<BaseWordPosts>> mPostsMap;
	public ConcurrentHashMap<Long, ArrayList<BaseWordPosts>> mPushPostsMap;
	/**
	 * Tile view for each postsId. Group members are registered here too, and removing a group also
	 * removes all its members' entries.
	 */
	public ConcurrentHashMap<Long, View> postsLayoutMap;
	/**
	 * Group container view by groupId. It is filled in handlerWordPostsItemView for tiles with
	 * time == 4, and the group's current tag posts is stored as the view's tag.
	 */
	public ConcurrentHashMap<Long, View> mGroupLayoutMap;
	/**
	 * Members of each group by groupId. invalidatePostsData allows at most four members when
	 * merging groups.
	 */
	public ConcurrentHashMap<Long, ArrayList<BaseWordPosts>> mGroupListMap;
	/**
	 * Task entries per postsId. onGroupClick opens one of the first three entries, depending on
	 * the quarter of the tile that was touched.
	 */
	public ConcurrentHashMap<Long, ArrayList<TaskEle>> taskListMap =  new ConcurrentHashMap<Long, ArrayList<TaskEle>>();
	/**
	 * Page view and scroll view for each category postsId. Both are filled in addCategoryLayout
	 * when the pager adapter builds a page.
	 */
	public ConcurrentHashMap<Long, PageView> cateLayoutMap;
	public ConcurrentHashMap<Long, ElasticScrollView2> cateScrollMap;
	/**
	 * Tiles picked in batch mode, by postsId. While it is not empty, mIsInBatchMDMode stays true
	 * and the bottom menu is shown.
	 */
	public ConcurrentHashMap<Long, BaseWordPosts> batchChoosePostsViewMap;
	/**
	 * Pending position changes within a page (updatePostsMap) and across pages
	 * (updatePostsForCateMap). editOk sends them as UPDATE_INST_INSIDE and UPDATE_INST_OUTSIDE
	 * requests.
	 */
	public ConcurrentHashMap<Long, BaseWordPosts> updatePostsMap;
	public ConcurrentHashMap<Long, BaseWordPosts> updatePostsForCateMap;
	public ArrayList<BaseWordPosts> deletePostsList;
	/**
	 * Tiles moved out of a recommended category. When this map is not empty, editOk sends the
	 * whole edit as a single applyPush request instead of the separate update and delete requests.
	 */
	public ConcurrentHashMap<Long, BaseWordPosts> applyPushPostsMap;
	
	public ArrayList<RoleInfo> roles;
	public boolean haveNewTemplate;
	public boolean updateGroupIdMapEnd;
	/**
	 * Group ids to delete, keyed by the group tile's postsId. They are sent as DEL_GROUP_CFG in
	 * editOk.
	 */
	public ConcurrentHashMap<Long, Long> delGroupIdsMap;
	public ConcurrentHashMap<Long, BaseWordPosts> updateGroupIdMapforDel;
	/**
	 * Completion flags, one per request kind that editOk can send. Each one is set to false just
	 * before its request goes out, and editCompleted closes the dialog only when all five are true
	 * again. editEnd and initArgs reset them to true.
	 */
	public boolean delGroupEnd;
	public boolean updateInstOutEnd;
	public boolean updateInstInEnd;
	public boolean delInstEnd;
	private int editMode = POSTS_MODE;
	public ElasticScrollView2 currentPageScroll;
	View dragItemView = null;
	/**
	 * A tile whose group id is still 0 after a move. postsGId0 is set when a tile is dragged out
	 * of a group, while postsIdGId0 and postsGId0Map are set by handleSendUpdatePostsRequest.
	 * fillGroupIdEnd fills in the server's group id for whichever is being tracked.
	 */
	public BaseWordPosts postsGId0;
	public long postsIdGId0;
	public ConcurrentHashMap<Long, BaseWordPosts> postsGId0Map;
	public ConcurrentHashMap<Long, BaseWordPosts> memDragFromGrpToCateMap;
	public ConcurrentHashMap<Long, Long> memDragToGrpMap;
	
	private SysAcctInfo sysAcctInfo;
	private boolean isEditing; 
	
	private PopupWindow popupWindowRecommend;
	public int initReqCount;
	public int maxInitReqCount;
	private Animation animation;
	public boolean isEndExpansGroup;
	private ImageView mMoreSt2;
	public boolean isPullRefreshing;
	public boolean isEndTemp;
	public ExpansGroupLayout2 expansLayout;
	public boolean isExpansGroup;
	public BottomMenuView mBottomMenuView;
	private String bindingTips;
	private boolean isHidePushTip;
	
	/**
	 * When false, dispatchTouchEvent no longer feeds the gesture detector, so flings cannot close
	 * the menu during editing. It is set back to true by editEnd and when no category is left.
	 */
	private boolean isFling = true;
	public boolean mIsInBatchMDMode;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the session identity and areas so that onCreate can restore them into the
		// application object when the activity is recreated.
		Gson gson = new Gson();
		// The instanceof test is true for any non-null Gson, so serialization always goes through
		// GsonInstrumentation.toJson.
		String jsonStr = !(gson instanceof Gson) ? gson.toJson(application.userAreas) : GsonInstrumentation.toJson(gson, application.userAreas);
		outState.putString("username", application.userName);
		outState.putString("areaCode", application.areaCode);
		outState.putString("staffId", application.staffId);
		outState.putString("uname", application.Uname);
		outState.putString("userAreas", jsonStr);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The session is restored before super.onCreate runs, so anything the base class does
		// during onCreate already sees the saved user, area and staff values.
		if(savedInstanceState != null){
			ctx = getApplicationContext();
			application = CommonApplication.getInstance();
			application.userName = savedInstanceState.getString("username");
			application.areaCode = savedInstanceState.getString("areaCode");
			application.staffId = savedInstanceState.getString("staffId");
			application.Uname = savedInstanceState.getString("uname");
			String areaInfoStr = savedInstanceState.getString("userAreas");
			Gson gson = new Gson();
			Type type = new TypeToken<List<AreaInfo>>(){}.getType();
			List<AreaInfo> retList = (List<AreaInfo>) (!(gson instanceof Gson) ? gson.fromJson(areaInfoStr, type) : GsonInstrumentation.fromJson(gson, areaInfoStr, type));
			// The decoded areas are copied into a fresh ArrayList because application.userAreas is
			// declared with that concrete type.
			application.userAreas = new ArrayList<AreaInfo>();
			for(AreaInfo area : retList){
				application.userAreas.add(area);
			}
		}
		super.onCreate(savedInstanceState);
		ServiceManager.startFor(this);
	}

	@Override
	public void initView() {
		// initArgs must run before anything else here, because every map and list the later calls
		// and callbacks use is created there.
		setContentView(R.layout.desk_main_st2);
		initArgs();
		mInflater = getLayoutInflater();
		detector = new GestureDetector(this);
		mTopLayout = (RelativeLayout) findViewById(R.id.top_layout);
		mTabLayout = (RelativeLayout) findViewById(R.id.tab_layout);
		mTopEditLayout = (RelativeLayout) findViewById(R.id.top_edit_layout);
		mAddImg = (ImageView) findViewById(R.id.add_img);
		
		mMenuHandImg = (ImageView) findViewById(R.id.menu_hand_img);
		mMoreSt2 = (ImageView) findViewById(R.id.more_st2);
		mTabEditSwitcher = (LinearLayout) findViewById(R.id.tab_edit_entrance);
		
		// The handler is created before the menu and the pager, since the adapter and all
		// ApiClient calls post their results to it.
		handler = new UniDeskHandler2(this);

		leftMenuLayout = (LeftMenuView) findViewById(R.id.left_menu_layout);
		desktopLayout = (RelativeLayout) findViewById(R.id.desktop_layout);
		
		desktopMainLayout = (LinearLayout) findViewById(R.id.desktop_main_layout);
		// The main layout is pinned to the screen width. When the left menu slides in,
		// desktopLayout grows around it instead of squeezing the pages.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) desktopMainLayout.getLayoutParams();
		lp.width = screenWidth;
		desktopMainLayout.setLayoutParams(lp);
		
		leftMenuLayout.setMenuItemClickListener(this);
		
		// If the menu cannot load the user, the activity finishes, and the pager, tabs and bottom
		// menu are never looked up.
		if (!leftMenuLayout.loadUserInfo(application)) {
			this.finish();
		}
		else{

	        pageOutside = (RelativeLayout) findViewById(R.id.page_outside);

			mTabs = (HorizontalScrollView) findViewById(R.id.tabs);
			tabContainer = (TabContainer) findViewById(R.id.tabContainer);
			mPager = (CustomViewPager) findViewById(R.id.pager);
			
			// The tab strip starts empty. initWorkspace later hands it the real category list
			// through setBaseWordPostsList.
			ArrayList<BaseWordPosts> tempList = new ArrayList<BaseWordPosts>();

			// Passing true skips setCurrentItem, because there are no pages to select yet.
			refreshPagerAdapter(true);
			
			// Converts a 4dp gap between pages into pixels for the current display.
			int pageMargin = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                            .getDisplayMetrics());
			mPager.setPageMargin(pageMargin);
			
			tabContainer.initTabContainer(tempList, mTabs, mPager);
			mPager.setOnPageChangeListener(this);
			
			mBottomMenuView = (BottomMenuView)findViewById(R.id.bottomMenuView);
		}
	}

	@Override
	public void initData() {
		// Only a known user and staff id start the logic objects and the first requests. Otherwise
		// the desktop stays empty.
		if(!StringUtils.isEmpty(application.userName) && !StringUtils.isEmpty(application.staffId)){
			// DeskWorkLogic2 is obtained as a shared instance and given the tile, screen, category
			// and status-bar sizes the base activity computed.
			deskLogic = DeskWorkLogic2.getInstance(this, handler, postsWidth, postsHeight, screenWidth, cateHeight, statusBarHeight);
			dragLogic = new DragLogic2(currentActivity, handler, this);
			// The bottom menu receives the live maps and lists, not copies, so its moves and
			// deletes change the same data this activity lays out.
			mBottomMenuView.loadData(mPostsMap, mPostsCate, updatePostsMap, postsLayoutMap, deskLogic, this, this, this, this);
			
			application.editableCategoryPostsList = mPostsCate;
			initRequest();
			// One-shot flag: it is cleared before opening the web page, so the page opens only on
			// the first initData after an SMS login.
			if(application.isSMSLogin){
				application.isSMSLogin = false;
				Bundle data = new Bundle();
				data.putString("url", StringUtils.makeUrl(application.edesktopUrl, application.Uname));
				CommonUtil.jumpToPage(currentActivity, WebviewActivity2.class, data, false, 0, false);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// With no categories there is nothing to select. The early return keeps
		// mPostsCate.get(position) from running on an empty list.
		if (mPostsCate.size() <= 0)
			return;
		
		currentTabIndex = position;
		// Exactly one category ends up with isFocusTab set. invalidatePostsData and resetTabViews
		// rely on this to find the current page.
		for(BaseWordPosts cate : mPostsCate){
			cate.isFocusTab = false;
		}
		BaseWordPosts cate = mPostsCate.get(position);
		if(isEditing){
			// While editing, the add button is hidden on categories whose description is "lock",
			// because their tiles cannot be changed.
			if(!"lock".equals(cate.description)){
				mAddImg.setVisibility(View.VISIBLE);
			}
			else{
				mAddImg.setVisibility(View.GONE);
			}
		}
		// Opening a tab clears its undo count, which is what drives the tab's badge dot.
		cate.undoCount = 0;
		cate.isFocusTab = true;
		
		// Switches currentPageScroll to the selected page. Pull-to-refresh is allowed there only
		// outside edit mode.
		currentPageScroll = cateScrollMap.get(cate.postsId);
		if(currentPageScroll != null){
			currentPageScroll.setRefreshable(!isEditing ? true : false);
			currentPageScroll.pickup();
		}
	
		tabContainer.setTabSelected(currentTabIndex, false);
	}  
	
	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		System.out.println("onclick 460");
		switch (viewId) {
			// The confirm button of the recommendation popup only dismisses it and drops the
			// reference, so a later popup starts fresh.
			case R.id.confirm_layout:
				if(popupWindowRecommend != null){
					popupWindowRecommend.dismiss();
					popupWindowRecommend = null;
				}
				
				break;
				
			default:break;
		}
	}
	
	/**
	 * Sends the four start-up requests. Their replies reach the handler under the codes given
	 * here, in whatever order they finish.
	 */
	private void initRequest(){
		ApiClient.queryPushInfo(handler, QUERY_PUSH_POSTS, application.staffId, application.areaCode, "android", 
			getString(R.string.DESKCFG_ACTION_QUERY_PUSH_INFO));
		getAllPosts(GET_All_POSTS);

		ApiClient.userLoginLog(handler, USER_LOGIN_LOG, application.staffId, application.areaCode, "android", android.os.Build.VERSION.RELEASE, application.versionCode, application.versionName, android.os.Build.MODEL, 
				getString(R.string.UNIDESK_ACTION_USER_LOGIN_LOG));
		ApiClient.getTemplateType(handler, GET_TEMPLATE_LIST0, application.staffId, "android", application.areaCode, 
				getString(R.string.DESKCFG_ACTION_QUERY_ALL_TEMP_TYPE));
	}
	
	/**
	 * Builds the tabs and pages once categories and tiles are known. The push categories' tiles
	 * are merged into mPostsMap so that their pages find tiles by category id like any other page.
	 */
	public void initWorkspace(){
		initCateLogic();
        mPostsMap.putAll(mPushPostsMap);
        if(mPostsCate.size() > 0){
        	mPostsCate.get(0).isFocusTab = true;
        }
        // The adapter is rebuilt from the reordered list. Passing false restores currentTabIndex
        // as the current page.
        refreshPagerAdapter(false);
        tabContainer.setBaseWordPostsList(mPostsCate, false);
        
        // While the "showAdvertise" preference is false, the advertisement popup is shown at most
        // once per activity, guarded by hasShowedAdvertise. Otherwise the recommendation dialog is
        // tried instead.
        if(!SystemPreference.getBoolean(ctx, "showAdvertise")){
	        if(popupWindowAdvertise != null){
	        	boolean isShowing = popupWindowAdvertise.isShowing();
				if (!isShowing && !hasShowedAdvertise) {
					hasShowedAdvertise = true;
					// The negative y offset equal to the top bar's height makes the drop-down
					// cover the top bar instead of hanging below it.
					popupWindowAdvertise.showAsDropDown(mTopLayout, 0, -mTopLayout.getHeight());
				}
            }
        }
        else{
        	showRecomendDialog();
        }
        
        // currentPageScroll is taken from the category whose index equals currentTabIndex. If none
        // matches, the previous value stays.
        for(BaseWordPosts cate : mPostsCate){
			if(cate.index == currentTabIndex){
				currentPageScroll = cateScrollMap.get(cate.postsId);
				break;
			}
		}
		tabContainer.setRefreshTab(false);
	}

	private void showRecomendDialog(){
		// Shows the recommendation dialog at most once per activity, and only when push categories
		// exist and the activity is not finishing.
		if(!this.isHidePushTip && mPushPostsCate.size() > 0 ){
			isHidePushTip = true;
			if(!isFinishing()){
				CommonUtil.showRecommendDialog(this);
			}
		}
	}
	
	/**
	 * Creates every collection this activity and its helpers share, and resets the flags. onResume
	 * runs it again through initView after an area change, so all maps are replaced by empty ones.
	 */
	private void initArgs() {
		ctx = getApplicationContext();
		currentActivity = this;
		application = (CommonApplication) this.getApplication();
		
		uneditableCates = new ArrayList<BaseWordPosts>();
		mPostsCate = new ArrayList<BaseWordPosts>();
		mPushPostsCate = new ArrayList<BaseWordPosts>();
		cateLayoutMap = new ConcurrentHashMap<Long, PageView>();
		cateScrollMap = new ConcurrentHashMap<Long, ElasticScrollView2>();
		mPostsMap = new ConcurrentHashMap<Long, ArrayList<BaseWordPosts>>();
		mPushPostsMap = new ConcurrentHashMap<Long, ArrayList<BaseWordPosts>>();
		mGroupLayoutMap = new ConcurrentHashMap<Long, View>();
		mGroupListMap = new ConcurrentHashMap<Long, ArrayList<BaseWordPosts>>();
		postsLayoutMap = new ConcurrentHashMap<Long, View>();
		deletePostsList = new ArrayList<BaseWordPosts>();
		delRecommendInsts = new ArrayList<BaseWordPosts>();
		delGroupIdsMap = new ConcurrentHashMap<Long, Long>();
		updateGroupIdMapforDel = new ConcurrentHashMap<Long, BaseWordPosts>();
		addInsts = new ArrayList<BaseWordPosts>();
		updatePostsMap = new ConcurrentHashMap<Long, BaseWordPosts>();
		applyPushPostsMap = new ConcurrentHashMap<Long, BaseWordPosts>();
		updatePostsForCateMap = new ConcurrentHashMap<Long, BaseWordPosts>();
		mTemplateList = new ArrayList<BaseWordPosts>();
		mTemplateMap = new ConcurrentHashMap<Integer, View>();
		batchChoosePostsViewMap = new ConcurrentHashMap<Long, BaseWordPosts>();
		mRightMenuView = new RightMenuView(this);
		
		isLeftHide = true;
		mIsInDragMode = false;

		isLeftHide = true;
		
		// The completion flags start out true, so editCompleted can close the dialog even if no
		// request was ever sent.
		delInstEnd = true;
		updateInstInEnd = true;
		updateInstOutEnd = true;
		delGroupEnd = true;
		updateGroupIdMapEnd = true;

		postsGId0Map = new ConcurrentHashMap<Long, BaseWordPosts>();
		memDragFromGrpToCateMap = new ConcurrentHashMap<Long, BaseWordPosts>();
		memDragToGrpMap = new ConcurrentHashMap<Long, Long>();
		roles = new ArrayList<RoleInfo>();
		initReqCount = 0;
		maxInitReqCount = 1;
		// A MessageFormat pattern. Its {0} is filled with a system or tile name when onClickPosts
		// asks the user to bind an account.
		bindingTips = "\u524d\u5f80\u914d\u7f6e{0}\u8d26\u53f7,\u786e\u8ba4\u7ee7\u7eed\u4e48?";
		
		isHidePushTip = false;
		mIsInBatchMDMode = false;
		haveNewTemplate = false;
	}

	/**
	 * Ends a pull-to-refresh: it stops the spinner on the current page and clears
	 * isPullRefreshing, which had been blocking touches and long clicks.
	 */
	public void onReceiveData(){
		if(isPullRefreshing){
			if(currentPageScroll != null){
				currentPageScroll.onRefreshComplete();
			}
			isPullRefreshing = false;
		}
	}
	
	/**
	 * Restores the normal tab bar after category editing. It also renumbers every category by
	 * position and makes currentTabIndex the focused one, or 0 if none is focused.
	 */
	private void resetTabViews() {
		mTabs.setVisibility(View.VISIBLE);
		tabContainer.setBaseWordPostsList(mPostsCate, false);
		mTabEditSwitcher.setVisibility(View.VISIBLE);
		mMoreSt2.setVisibility(View.VISIBLE);
		
		// The view stored as the tag of pageOutside, if there is one, is hidden here.
		View v = (View) pageOutside.getTag();
		if (v != null) {
            v.setVisibility(View.GONE);
        }
        
		mTabLayout.setBackgroundResource(R.drawable.bg_tabs);
		if(currentPageScroll != null){
			currentPageScroll.setRefreshable(true);
		}

		mMenuHandImg.setImageResource(R.drawable.left_menu_handpick_st2);
		
		int size = mPostsCate.size();
		currentTabIndex = 0;
		for(int i=0; i<size; i++){
			mPostsCate.get(i).isNewAdd = false;
			mPostsCate.get(i).index = i;
			if(mPostsCate.get(i).isFocusTab){
				currentTabIndex = i;
			}
		}
	}
	
	/**
	 * Expects the locked categories to be absent from mPostsCate, as tabEditEntrance leaves it.
	 * They are inserted right after the push categories. If they were still present, they would
	 * appear twice.
	 */
	public void refreshTab(){
		mPostsCate.addAll(mPushPostsCate.size(), uneditableCates);
    	resetTabViews();

        // The adapter is rebuilt only if one already exists. Dropping the old one and creating a
        // new one forces every page to be built again from the changed list.
        if (deskPagerAdapter != null) {
            deskPagerAdapter = null;
            refreshPagerAdapter(false);
        }
        tabContainer.setTabSelected(currentTabIndex, false);
	}

	/**
	 * Slides the main layout left by the menu's width. A TranslateAnimation only moves the
	 * drawing, so onAnimationEnd must reset the real width and margin, or the layout would jump
	 * back.
	 */
	private void hideLeftMenu(){
		if(!isLeftHide){
			int toX = leftMenuLayout.getWidth();
			animation = new TranslateAnimation(0, -toX, 0, 0);
			animation.setDuration(300);
			animation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
					
				}
				
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				public void onAnimationEnd(Animation animation) {
					ViewGroup.LayoutParams params = desktopLayout.getLayoutParams();
					params.width = ViewGroup.LayoutParams.MATCH_PARENT;
					desktopLayout.setLayoutParams(params);
					
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) desktopMainLayout.getLayoutParams();
					lp.leftMargin = 0;
					desktopMainLayout.setLayoutParams(lp);
					
					desktopMainLayout.clearAnimation();
					desktopLayout.clearAnimation();
					
					// The menu is made INVISIBLE rather than GONE, so it keeps its measured width
					// for the next showLeftMenu.
					leftMenuLayout.setVisibility(View.INVISIBLE);
				}
			});
			desktopMainLayout.startAnimation(animation);
			isLeftHide = true;
			// Pull-to-refresh is allowed only while the menu is hidden, so the page's refreshable
			// state follows isLeftHide.
			if(currentPageScroll != null){
				currentPageScroll.setRefreshable(isLeftHide);
			}
		}
	}
	
	/**
	 * The menu is made visible first, so it can be seen while the main layout slides right by the
	 * menu's width.
	 */
	private void showLeftMenu(){
		if(isLeftHide){
			leftMenuLayout.setVisibility(View.VISIBLE);
			final int toX = leftMenuLayout.getWidth();
			animation = new TranslateAnimation(0, toX, 0, 0);
			animation.setDuration(300);
			animation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}
				
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				public void onAnimationEnd(Animation animation) {
					ViewGroup.LayoutParams params = desktopLayout.getLayoutParams();
					// Widens desktopLayout to menu plus main width and shifts the main layout by
					// the menu width. For example, a 200px menu and a 720px main give 920px with a
					// 200px left margin.
					params.width = toX + desktopMainLayout.getWidth();
					desktopLayout.setLayoutParams(params);

					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) desktopMainLayout.getLayoutParams();
					lp.leftMargin = toX;
					desktopMainLayout.setLayoutParams(lp);
					
					desktopMainLayout.clearAnimation();
					desktopLayout.clearAnimation();
				}
			});
			desktopMainLayout.startAnimation(animation);
			isLeftHide = false;
			if(currentPageScroll != null){
				currentPageScroll.setRefreshable(isLeftHide);
			}
		}
	}
	/**
	 * Rebuilds tabs and pages after a deletion. currentTabIndex must still point inside mPostsCate
	 * for the scroll lookup.
	 */
	private void afterDeletePosts(){
		tabContainer.setBaseWordPostsList(mPostsCate, false);
		if (deskPagerAdapter != null) {
            deskPagerAdapter = null;
            refreshPagerAdapter(false);
        }
		
		if(mPostsCate.size() > 0){
			currentPageScroll = cateScrollMap.get(mPostsCate.get(currentTabIndex).postsId);
		}
		// With no categories left, nothing can be dragged or edited, so drag mode is dropped and
		// flings are enabled again.
		if(mPostsCate.size() < 1){
			isFling = true;
			mIsInDragMode = false;
		}
	}
	
	/**
	 * Shows a progress dialog, then reloads the full configuration under the caller's code.
	 * fillGroupIdEnd takes such a reply to find the group ids the server assigned.
	 */
	public void fillGroupId(int what) {
		CommonUtil.showCommonProgressDialog(this, handler, "\u5237\u65b0\u6570\u636e", false);

		getAllPosts(what);
	}
	
	public void getAllPosts(int what){
		ApiClient.getAllPosts(handler, what, application.staffId, application.areaCode, "android", 
				getString(R.string.DESKCFG_ACTION_QUERY_PAGE_CONFIG));
	}
	
	/**
	 * Gives the tracked tile the group id the server assigned to it. Only the first page content
	 * is searched, categories with a negative sortNum are skipped, and the search stops at the
	 * first match. For example, if postsGId0 has postsId 55 and groupId 0, and group 9 lists
	 * instance 55, then postsGId0.groupId becomes 9.
	 */
	public void fillGroupIdEnd(GetAllPostsResult allPosts, int type){
		if(allPosts.resultObj == null || allPosts.resultObj.size() < 1){
			return;
		}
		PageContent pContent = allPosts.resultObj.get(0);
		if(pContent.categoryList == null){
			return;
		}
		for(CategoryContent cateContent : pContent.categoryList){
			if(cateContent.sortNum < 0 || cateContent.groupList == null){
				continue;
			}
			for(PostsGroup group : cateContent.groupList){
				if(group.funcTmpInstList == null || group.funcTmpInstList.size() < 1){
					continue;
				}
				for(PostsInst inst : group.funcTmpInstList){
					// FILL_GROUP_ID_FROM_GRP tracks the tile through postsGId0Map and postsIdGId0.
					// Every other type uses postsGId0. A group id that is already non-zero is left
					// unchanged.
					if(type == FILL_GROUP_ID_FROM_GRP){
						if(inst.instId == postsIdGId0 && postsGId0Map.get(postsIdGId0).groupId == 0){
							postsGId0Map.get(postsIdGId0).groupId = group.groupId;
							return;
						}
					}
					else{
						if(inst.instId == postsGId0.postsId && postsGId0.groupId == 0){
							postsGId0.groupId = group.groupId;
							return;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Opens the template set for the chosen templates. The container view receives mTemplateMap,
	 * mTemplateList and this activity as its callback, and is given desktopLayout as its host.
	 */
	private void showTemplateSet(List<DeskTopFuncTmp> templates){
		TemplateContainerView templateContainerView = new TemplateContainerView(this, templates, desktopLayout);
		templateContainerView.call(false, mTemplateMap, mTemplateList, this);
	}

	/**
	 * Builds one template tile in the template pager and records it by funcId. A second template
	 * with the same funcId replaces the first entry in mTemplateMap. A long click starts a
	 * template drag onto the current page.
	 */
	private void addTempLayout(TemplateContainerPager tempGroup, final BaseWordPosts temp){
		WordPostsItemView wordPostsItemView = new WordPostsItemView(this, temp, WordPostsItemView.STYLE_TEMPLATE, handler);
		final android.view.View itemView = wordPostsItemView.loadTemplateStyle(postsWidth, postsHeight);
		tempGroup.addView(itemView);
		mTemplateList.add(temp);
		mTemplateMap.put(temp.funcId, itemView);
		wordPostsItemView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				dragItemView = itemView;
				if (!mIsInDragMode && dragItemView != null) {
					// a non-repeatable template may only be added once, whether on a page or in a group
					if(!"1".equals(temp.isRepeat)){
						// The scan covers every page in mPostsMap and, if needed, every group in
						// mGroupListMap. It stops at the first tile with the same funcId.
						boolean isExist = false;
						Set<Long> keys = mPostsMap.keySet();
						for (Iterator<Long> it = keys.iterator(); it.hasNext();) {
							long key = it.next();
							ArrayList<BaseWordPosts> postsList = mPostsMap.get(key);
							for(BaseWordPosts posts : postsList){
								if(temp.funcId == posts.funcId){
									isExist = true;
									break;
								}
							}
							if(isExist){
								break;
							}
						}
						if(!isExist){
							keys = mGroupListMap.keySet();
							for (Iterator<Long> it = keys.iterator(); it.hasNext();) {
								long key = it.next();
								ArrayList<BaseWordPosts> postsList = mGroupListMap.get(key);
								for(BaseWordPosts posts : postsList){
									if(temp.funcId == posts.funcId){
										isExist = true;
										break;
									}
								}
								if(isExist){
									break;
								}
							}
						}
						if(isExist){
							// A message is shown, and returning false keeps drag mode off.
							CommonUtil.showMessage(ctx, "\u8be5\u78c1\u8d34\u4e0d\u5141\u8bb8\u91cd\u590d\u6dfb\u52a0");
							return false;
						}
					}
					
					mIsInDragMode = true;
					isShowTemp = false;

					isEndTemp = true;
					// Removes the two topmost children of desktopLayout. The template list and the
					// template set must therefore be the last two views added, or other views
					// would be removed.
					desktopLayout.removeViewAt(desktopLayout.getChildCount()-1);
					desktopLayout.removeViewAt(desktopLayout.getChildCount()-1);
					isShowTempList = false;
					tempListLayout = null;

					BaseWordPosts dragObj = (BaseWordPosts) dragItemView.getTag();
					// Converts the template's x bounds from the template pager's coordinates to
					// one screen. For example, screenIndex 2, screenWidth 720 and startX 1500 give
					// startX 60.
					dragObj.startX = dragObj.startX - dragObj.screenIndex * screenWidth;
					dragObj.endX = dragObj.endX - dragObj.screenIndex * screenWidth;
					dragItemView.destroyDrawingCache();
					// The drawing cache is rebuilt, then copied into a bitmap that the drag layer
					// moves under the finger.
					dragItemView.setDrawingCacheEnabled(true);
					Bitmap bm = Bitmap.createBitmap(dragItemView.getDrawingCache(true));
					Bitmap bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight());
					DragPostsView dragPostsView = new DragPostsView(DragLogic2.DRAG_MODE_TEMPLATE, itemView, 0);
					dragLogic.startDrag(mPostsCate, bitmap, dragPostsView);
				}
				return false;
			}
		});
	}
	
	/**
	 * Leaves edit mode without saving. Any overlay open makes this a no-op. Because local views
	 * have already moved, a reload restores the server state whenever there were pending changes.
	 */
	public void editCancel(View view){
		if(isShowTemp || isShowTempList || isExpansGroup){
			return;
		}
        boolean isHasChanged = false;
		// Any pending delete, move, group delete, push apply or removed recommendation counts as a
		// change.
		if(deletePostsList.size() > 0 || updatePostsMap.size() > 0 || updatePostsForCateMap.size() > 0 || delGroupIdsMap.size() > 0 || applyPushPostsMap.size() > 0
				|| this.delRecommendInsts.size() > 0){
			isHasChanged = true;
		}

		// editEnd runs before the pending sets are cleared. It resets the UI and the completion
		// flags, but it does not empty these sets itself.
		editEnd();
		deletePostsList.clear();
		updatePostsMap.clear();
		updatePostsForCateMap.clear();
		delGroupIdsMap.clear();
		updateGroupIdMapforDel.clear();
		applyPushPostsMap.clear();
		this.delRecommendInsts.clear();
		if(!isHasChanged){
			if(batchChoosePostsViewMap.size() > 0){
				Set<Long> keys = batchChoosePostsViewMap.keySet();
				for (Iterator<Long> it = keys.iterator(); it.hasNext();) {
					long key = it.next();
					View postsView = postsLayoutMap.get(key);
					postsView.findViewById(R.id.posts_content);
				}
				batchChoosePostsViewMap.clear();
			}
			
		}else{
            // The local layout no longer matches the server, so the whole configuration is fetched
            // again under GET_All_POSTS.
            CommonUtil.showCommonProgressDialog(currentActivity, handler, "\u91cd\u7f6e\u6570\u636e", false);
            getAllPosts(GET_All_POSTS);
		}
	}

	/**
	 * Ends edit mode and saves it. If any recommended tile was moved, everything is sent as one
	 * applyPush request. Otherwise, one request is sent per kind of change, and editCompleted
	 * waits for all of them.
	 */
	public void editOk(View view){

		mIsInDragMode = false;

		// The template type list is refreshed on every call, even when an overlay is open and the
		// method returns right after.
		ApiClient.getTemplateType(handler, GET_TEMPLATE_LIST0, application.staffId, "android", application.areaCode, 
				getString(R.string.DESKCFG_ACTION_QUERY_ALL_TEMP_TYPE));
		
		if(isShowTemp || isShowTempList || isExpansGroup){
			return;
		}
		Gson gson = new GsonBuilder().create();
		if(applyPushPostsMap.size() > 0){
			ArrayList<BaseWordPosts> laterPostsList = new ArrayList<BaseWordPosts>();
			// Deleted tiles are taken out of both update maps, so they are not both moved and
			// deleted.
			if(deletePostsList.size() > 0){
				for(BaseWordPosts delInst : deletePostsList){
					if(updatePostsMap.containsKey(delInst.postsId)){
						updatePostsMap.remove(delInst.postsId);
					}
					if(updatePostsForCateMap.containsKey(delInst.postsId)){
						updatePostsForCateMap.remove(delInst.postsId);
					}
				}
			}
			// For each applied recommended tile, a pending delete is moved to delRecommendInsts,
			// and any pending move of the same postsId is collected so its newer position goes
			// into the applyPush payload.
			Set<Long> keys = applyPushPostsMap.keySet();
			Iterator<Long> it = keys.iterator();
			while(it.hasNext()) {
				long key = it.next();
				
				// deleted recommended posts are reported as push logs instead of instance deletes
				for(int i=0; i<deletePostsList.size(); i++){
					BaseWordPosts tmpPosts = deletePostsList.get(i);
					if(tmpPosts.postsId == key){
						this.delRecommendInsts.add(deletePostsList.remove(i));
						break;
					}
				}
				
				if(updatePostsMap.size() > 0){
					Set<Long> keys2 = updatePostsMap.keySet();
					Iterator<Long> it2 = keys2.iterator();
					while(it2.hasNext()) {
						long key2 = it2.next();
						if(key == key2){
							if(updatePostsMap.get(key2) != null){
								laterPostsList.add(updatePostsMap.get(key2));
							}
							break;
						}
					}
				}
				if(updatePostsForCateMap.size() > 0){
					Set<Long> keys3 = updatePostsForCateMap.keySet();
					Iterator<Long> it3 = keys3.iterator();
					while(it3.hasNext()) {
						long key2 = it3.next();
						if(key == key2){
							if(updatePostsForCateMap.get(key2) != null){
								laterPostsList.add(updatePostsForCateMap.get(key2));
							}
							break;
						}
					}
				}
			}
			// The collected update entries replace the applyPush entries and leave the update
			// maps. For example, if postsId 7 is in applyPushPostsMap and in updatePostsMap, the
			// updatePostsMap object is the one sent, and no separate update request is made for
			// it.
			for(BaseWordPosts laterPosts : laterPostsList){
				applyPushPostsMap.put(laterPosts.postsId, laterPosts);
				
				updatePostsMap.remove(laterPosts.postsId);
				updatePostsForCateMap.remove(laterPosts.postsId);
			}
			// Recommended tiles that were deleted are reported as push logs, not applied.
			for(BaseWordPosts delRecommend : delRecommendInsts){
				applyPushPostsMap.remove(delRecommend.postsId);
			}
			ArrayList<ArrGroupParam> arrGroup = new ArrayList<ArrGroupParam>();
			keys = applyPushPostsMap.keySet();
			it = keys.iterator();
		    while(it.hasNext()) {
		        long key = it.next();
		        // One ArrGroupParam with a single FuncTmpInst is built per applied tile, using its
		        // parent, group, index, size and launch fields.
		        ArrGroupParam param = new ArrGroupParam(applyPushPostsMap.get(key).parentId, null, applyPushPostsMap.get(key).groupId, applyPushPostsMap.get(key).postsId, null);
		        param.funcTmpInstList = new ArrayList<FuncTmpInst>();
		        String insttypeId = applyPushPostsMap.get(key).insttypeId;
		        if(StringUtils.isEmpty(insttypeId)){
		        	// A missing instance type is sent as "-1".
		        	insttypeId = "-1";
		        }
		        	            		        
		        param.funcTmpInstList.add(new FuncTmpInst(applyPushPostsMap.get(key).showSize, applyPushPostsMap.get(key).groupId, null, insttypeId, applyPushPostsMap.get(key).title, applyPushPostsMap.get(key).postsId, applyPushPostsMap.get(key).serviceCode, applyPushPostsMap.get(key).funcId, null, applyPushPostsMap.get(key).index, applyPushPostsMap.get(key).clientUri, applyPushPostsMap.get(key).bindAccountServiceCode, applyPushPostsMap.get(key).appDownloadAddress));
		        arrGroup.add(param);
		    }
		    CommonUtil.showCommonProgressDialog(this, handler, "\u540c\u6b65\u6570\u636e", false);
		    ApiClient.applyPush(handler, APPLY_PUSH, application.staffId, application.areaCode, "android", 
					!(gson instanceof Gson) ? gson.toJson(arrGroup) : GsonInstrumentation.toJson(gson, arrGroup), 
					getString(R.string.DESKCFG_ACTION_APPLY_PUSH_INFO));
		}
		else{
			// Unlike editCancel, this check also counts updateGroupIdMapforDel. applyPushPostsMap
			// is known to be empty in this branch.
			boolean isHasChanged = false;
			if(deletePostsList.size() > 0 || updatePostsMap.size() > 0 || updatePostsForCateMap.size() > 0 || delGroupIdsMap.size() > 0 || updateGroupIdMapforDel.size() > 0){
				isHasChanged = true;
			}

			// editEnd sets every completion flag back to true. Each request below then sets its
			// own flag to false, so editCompleted waits only for requests that were actually sent.
			editEnd();
			
			long key;
			Iterator<Long> it;
			// With no structural change, the only possible request is the push log for removed
			// recommendations. Otherwise the dialog is closed right away.
			if(!isHasChanged){
				if(delRecommendInsts.size() > 0){
					if(!CommonUtil.isShowingCommonProgressDialog()){
						CommonUtil.showCommonProgressDialog(this, handler, "\u540c\u6b65\u6570\u636e", false);
					}
					delRecommendRequest(ONLY_ADD_PUSH_LOG);
				}
				else{
					CommonUtil.closeCommonProgressDialog();
				}
				if(batchChoosePostsViewMap.size() > 0){
					Set<Long> keys = batchChoosePostsViewMap.keySet();
					for (Iterator<Long> it2 = keys.iterator(); it2.hasNext();) {
						long key2 = it2.next();
						View postsView = postsLayoutMap.get(key2);
						postsView.findViewById(R.id.posts_content);
					}
					batchChoosePostsViewMap.clear();
				}

				return;
			}
			if(!CommonUtil.isShowingCommonProgressDialog()){
				CommonUtil.showCommonProgressDialog(this, handler, "\u540c\u6b65\u6570\u636e", false);
			}
			// The same instance payload slot of updateOrDelCFG is used by each request kind, and
			// the code tells the replies apart. DEL_INST carries the delete list.
			if(deletePostsList.size() > 0){
				ArrayList<DelInst> ArrInstForDelete = new ArrayList<DelInst>();
				for(BaseWordPosts delInst : deletePostsList){
					ArrInstForDelete.add(new DelInst(delInst.postsId));
					if(updatePostsMap.containsKey(delInst.postsId)){
						updatePostsMap.remove(delInst.postsId);
					}
					if(updatePostsForCateMap.containsKey(delInst.postsId)){
						updatePostsForCateMap.remove(delInst.postsId);
					}
				}
				// The flag is cleared before the request is sent, so editCompleted cannot close
				// the dialog until this reply has arrived.
				delInstEnd = false;
				ApiClient.updateOrDelCFG(handler, DEL_INST, application.staffId, application.areaCode, "android", 
						null, null, null, null, !(gson instanceof Gson) ? gson.toJson(ArrInstForDelete) : GsonInstrumentation.toJson(gson, ArrInstForDelete), null, 
						getString(R.string.DESKCFG_ACTION_DELETE_AND_UPDATE));
			}
			if(updatePostsMap.size() > 0){
				ArrayList<PostsInst> arrGroupForUpdate = new ArrayList<PostsInst>();
				Set<Long> keys = updatePostsMap.keySet();
				it = keys.iterator();
			    while(it.hasNext()) {
			        key = it.next();
			        arrGroupForUpdate.add(new PostsInst(updatePostsMap.get(key).postsId, updatePostsMap.get(key).groupId, updatePostsMap.get(key).index, updatePostsMap.get(key).parentId));
			    }
			    updateInstInEnd = false;
			    ApiClient.updateOrDelCFG(handler, UPDATE_INST_INSIDE, application.staffId, application.areaCode, "android", 
							null, null, null, !(gson instanceof Gson) ? gson.toJson(arrGroupForUpdate) : GsonInstrumentation.toJson(gson, arrGroupForUpdate), null, null, 
							getString(R.string.DESKCFG_ACTION_DELETE_AND_UPDATE));
			    // updatePostsMap is cleared once its request is sent, so a later save does not
			    // send these moves again.
			    updatePostsMap.clear();
			}
			if(updatePostsForCateMap.size() > 0){
				ArrayList<PostsInst> arrGroupForUpdate = new ArrayList<PostsInst>();
				Set<Long> keys = updatePostsForCateMap.keySet();
				it = keys.iterator();
			    while(it.hasNext()) {
			        key = it.next();
			        arrGroupForUpdate.add(new PostsInst(updatePostsForCateMap.get(key).postsId, updatePostsForCateMap.get(key).groupId, updatePostsForCateMap.get(key).index, updatePostsForCateMap.get(key).parentId));
			    }
			    updateInstOutEnd = false;
			    ApiClient.updateOrDelCFG(handler, UPDATE_INST_OUTSIDE, application.staffId, application.areaCode, "android", 
							null, null, null, !(gson instanceof Gson) ? gson.toJson(arrGroupForUpdate) : GsonInstrumentation.toJson(gson, arrGroupForUpdate), null, null, 
							getString(R.string.DESKCFG_ACTION_DELETE_AND_UPDATE));
			}
			// Tiles whose group id changed because their group was deleted are sent with
			// postsIndex, their position inside the group, rather than their page index.
			if(updateGroupIdMapforDel.size() > 0){
				ArrayList<PostsInst> ArrInstForUpdate = new ArrayList<PostsInst>();
				Set<Long> keys = updateGroupIdMapforDel.keySet();
				it = keys.iterator();
			    while(it.hasNext()) {
			        key = it.next();
			        ArrInstForUpdate.add(new PostsInst(updateGroupIdMapforDel.get(key).postsId, updateGroupIdMapforDel.get(key).groupId, updateGroupIdMapforDel.get(key).postsIndex, updateGroupIdMapforDel.get(key).parentId));
			    }
			    updateGroupIdMapEnd = false;
			    ApiClient.updateOrDelCFG(handler, UPDATE_OR_DEL_CFG, application.staffId, application.areaCode, "android", 
							null, null, null, null, null, !(gson instanceof Gson) ? gson.toJson(ArrInstForUpdate) : GsonInstrumentation.toJson(gson, ArrInstForUpdate), 
							getString(R.string.DESKCFG_ACTION_DELETE_AND_UPDATE));
			}
			if(delGroupIdsMap.size() > 0){
				ArrayList<DelGroup> ArrGroupForDelete = new ArrayList<DelGroup>();
				Set<Long> keys = delGroupIdsMap.keySet();
				it = keys.iterator();
				while(it.hasNext()) {
			        key = it.next();
					ArrGroupForDelete.add(new DelGroup(delGroupIdsMap.get(key)));
				}
				delGroupEnd = false;
				ApiClient.updateOrDelCFG(handler, DEL_GROUP_CFG, application.staffId, application.areaCode, "android", 
						null, null, !(gson instanceof Gson) ? gson.toJson(ArrGroupForDelete) : GsonInstrumentation.toJson(gson, ArrGroupForDelete), null, null, null, 
						getString(R.string.DESKCFG_ACTION_DELETE_AND_UPDATE));
			}
			// Removed recommendations are logged under ADD_PUSH_LOG together with the other
			// requests. The call is a no-op when the list is empty.
			delRecommendRequest(ADD_PUSH_LOG);
		}
	
	}
	
	/**
	 * Builds one push-log entry per removed recommended tile, using its funcId and its instance
	 * type ("-1" when empty), and sends them all under the given code. With an empty list, nothing
	 * is sent.
	 */
	public void delRecommendRequest(int what){
		if(this.delRecommendInsts.size() > 0){
			Gson gson = new GsonBuilder().create();
			ArrayList<ArrPushLogParam> arrPushLog = new ArrayList<ArrPushLogParam>();
			for(BaseWordPosts delInst : this.delRecommendInsts){
				String insttypeId = delInst.insttypeId;
				if(StringUtils.isEmpty(insttypeId)){
		        	insttypeId = "-1";
		        }
				arrPushLog.add(new ArrPushLogParam(String.valueOf(delInst.funcId), insttypeId, "android", application.staffId, application.areaCode, 
						"", "", "", "2"));
			}
			ApiClient.addPushLog(handler, what, "android", application.staffId, application.areaCode, 
	    			!(gson instanceof Gson) ? gson.toJson(arrPushLog) : GsonInstrumentation.toJson(gson, arrPushLog),
	    			getString(R.string.DESKCFG_ACTION_ADD_PUSH_LOG));
		}
	}
	
	/**
	 * Closes the progress dialog only when all five completion flags are true, meaning every
	 * request editOk started has finished. It then drops the batch selection.
	 */
	public void editCompleted(){
		if(delInstEnd && updateInstInEnd && updateInstOutEnd && delGroupEnd && updateGroupIdMapEnd){
			CommonUtil.closeCommonProgressDialog();
			
			if(batchChoosePostsViewMap.size() > 0){
				Set<Long> keys = batchChoosePostsViewMap.keySet();
				for (Iterator<Long> it2 = keys.iterator(); it2.hasNext();) {
					long key2 = it2.next();
					View postsView = postsLayoutMap.get(key2);
					
					postsView.findViewById(R.id.posts_content);
				}
				batchChoosePostsViewMap.clear();
			}
		}
	}

	/**
	 * Returns the UI to normal mode. It resets the drag, edit and batch flags and the completion
	 * flags, clears memDragToGrpMap, and restores each page's tile backgrounds.
	 */
	public void editEnd(){
		mTopEditLayout.setVisibility(View.GONE);
		mTopLayout.setVisibility(View.VISIBLE);
		mAddImg.setVisibility(View.GONE);
		mBottomMenuView.gone();
		changePostsStatus(View.GONE);
		mIsInDragMode = false;
		isEditing = false;
		mIsInBatchMDMode = false;
		if(currentPageScroll != null){
			currentPageScroll.setRefreshable(!isEditing ? true : false);
		}
		
		isFling = true;
		
		editMode = POSTS_MODE;
		
		delInstEnd = true;
		updateInstInEnd = true;
		updateInstOutEnd = true;
		delGroupEnd = true;
		updateGroupIdMapEnd = true;
		memDragToGrpMap.clear();

		Set<Long> keys = cateLayoutMap.keySet();
		for (Iterator<Long> it = keys.iterator(); it.hasNext();) {
			long key = it.next();
			
			PageView pageView = cateLayoutMap.get(key);
			try{
			PageViewGroup group = pageView.getPageViewGroup();
			if(group != null){
				// Tiles with showSize "41" return to the post_bg background, and all others become
				// transparent. An exception on one page is caught, so the remaining pages are
				// still processed.
				int count = group.getChildCount();
				WordPostsItemView wordPostsItemView;
				for(int i=0; i<count; i++){
					wordPostsItemView = (WordPostsItemView) group.getChildAt(i);
					if("41".equals(((BaseWordPosts) wordPostsItemView.getTag()).showSize)){
						wordPostsItemView.switchBackground(R.drawable.post_bg);
					}
					else{
						wordPostsItemView.switchBackground(R.drawable.rect_transparent);
					}
				}
			}
			}catch(Exception e){
				
			}
		}		
	}
	
	/**
	 * Shows or hides the delete badge of every tile on every page except locked ones. For a group
	 * (time == 4), a single-tile style (defShowUrl "4" or showSize "11") has one badge, and
	 * otherwise each member inside the group layout has its own.
	 */
	private void changePostsStatus(int status){
		Set<Long> cateIds = cateLayoutMap.keySet();
		for (Iterator<Long> it1 = cateIds.iterator(); it1.hasNext();) {
			long postsid = it1.next();
			PageView pageView = cateLayoutMap.get(postsid);
			
			if(!"lock".equals(((BaseWordPosts) pageView.getTag()).description)){
				try{
				PageViewGroup pageViewGroup = pageView.getPageViewGroup();
				if (pageViewGroup != null) {
					for(int i=0; i<pageViewGroup.getChildCount(); i++){
						View childView = pageViewGroup.getChildAt(i);
						BaseWordPosts baseWordPosts = (BaseWordPosts) childView.getTag();
						if(baseWordPosts.time == 4){
							if(baseWordPosts.defShowUrl.equals("4") || "11".equals(baseWordPosts.showSize)){
								childView.findViewById(R.id.ic_del).setVisibility(status);
							}
							else{
								GrpViewGroup2 grpViewGroup = (GrpViewGroup2) childView.findViewById(R.id.group_llayout);
								for(int j=0; j<grpViewGroup.getChildCount(); j++){
									grpViewGroup.getChildAt(j).findViewById(R.id.ic_del).setVisibility(status);
								}
							}
						}
						else{
							childView.findViewById(R.id.ic_del).setVisibility(status);
						}
					}
					}
				}catch(Exception e){
					
				}
			}
		}
	}
	
	/**
	 * Switches the menu icon to the "new templates" version and shows the marker in the right menu
	 * while haveNewTemplate is set. editPage clears it.
	 */
	public void showTemplateSign(){
		if(haveNewTemplate){
			mMoreSt2.setImageResource(R.drawable.more_st3);
			mRightMenuView.showHaveNewTemplateImageView(View.VISIBLE);
		}
		else{
			mMoreSt2.setImageResource(R.drawable.more_st2);
		}
	}
	
	/**
	 * Opens the template list overlay on top of desktopLayout. It is ignored while another overlay
	 * is open or the edit mode is not POSTS_MODE. The template types are then requested under
	 * GET_TEMPLATE_LIST.
	 */
	public void toAddCateOrPosts(View view){
		if(isShowTemp || isShowTempList || isExpansGroup || editMode != POSTS_MODE){
			return;
		}
		tempListLayout = new PostsTemplateListLayout2(this, new TemplateListCallback2() {
			
			@Override
			public void onTemplateItemSelected(final TemplateType tempType) {
				if(tempListLayout != null){
					CommonUtil.showCommonProgressDialog(UniDeskActivity2.this, handler, "\u52aa\u529b\u52a0\u8f7d\u4e2d", false);
					// If the chosen type has new templates, every template of that type is logged
					// through addFuncTempLog. newFuncTempNum is then cleared, so the log is sent
					// only once and the list redraws without the marker.
					if(tempType.deskTopFuncTmpList != null && !StringUtils.isEmpty(tempType.newFuncTempNum)){
						Gson gson = new GsonBuilder().create();
						ArrayList<ArrFuncTempLogEle> arrFuncTempLog = new ArrayList<ArrFuncTempLogEle>();
						for(DeskTopFuncTmp tmp : tempType.deskTopFuncTmpList){
							arrFuncTempLog.add(new ArrFuncTempLogEle(application.areaCode, "1", application.staffId, null, null, "android", String.valueOf(tmp.funcId)));
						}
						ApiClient.addFuncTempLog(handler, ADD_FUNC_TEMP_LOG, application.staffId, application.areaCode, "android", 
								!(gson instanceof Gson) ? gson.toJson(arrFuncTempLog) : GsonInstrumentation.toJson(gson, arrFuncTempLog), 
								getString(R.string.DESKCFG_ACTION_ADD_FUNC_TEMP_LOGS));
						tempType.newFuncTempNum = null;
						if(tempListLayout.getmAdapter() != null){
							tempListLayout.getmAdapter().notifyDataSetChanged();
						}
					}
					// The ids of new templates are copied and the source list is dropped, so later
					// selections of the same type send an empty list.
					List<Integer> ids = new ArrayList<Integer>();
					if(tempType.funcIdsForNew != null){
						int size = tempType.funcIdsForNew.size();
						for(int i=0; i<size; i++){
							ids.add(tempType.funcIdsForNew.get(i));
						}
						tempType.funcIdsForNew.clear();
						tempType.funcIdsForNew = null;
					}
					ApiClient.getTemplateListByTempId(handler, GET_TEMP_LIST_BY_TEMP_ID, application.staffId, "android", application.areaCode, 
							String.valueOf(tempType.tempTypeId), ids, 
							getString(R.string.DESKCFG_ACTION_QUERY_TEMP_WITH_INST_TYPE));
				}
			}

			@Override
			public void exitTemplate() {
				// Closing the list removes the topmost child of desktopLayout, which must be this
				// list.
				desktopLayout.removeViewAt(desktopLayout.getChildCount()-1);
				isShowTempList = false;
				tempListLayout = null;
			}

			@Override
			public void searchTemplate(String keyWord) {
				CommonUtil.showCommonProgressDialog(UniDeskActivity2.this, handler, "\u641c\u7d22", false);
				ApiClient.searchFuncTemp(handler, SEARCH_FUNC_TEMP, application.staffId, application.areaCode
						, "android", keyWord, getString(R.string.DESKCFG_ACTION_SEARCH_FUNC_TEMP));
			}

			@Override
			public void onSearchTemplateSuccess(List<DeskTopFuncTmp> templates,
					boolean isTemp) {
				isShowTemp = isTemp;
				showTemplateSet(templates);
			}
		});
		desktopLayout.addView(tempListLayout);
		isShowTempList = true;

		// The layout params are read after addView because adding the list to the RelativeLayout
		// gives it RelativeLayout params to cast.
		RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) tempListLayout.getLayoutParams();
		lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		tempListLayout.setLayoutParams(lp);

		CommonUtil.showCommonProgressDialog(this, handler, "\u52aa\u529b\u52a0\u8f7d\u4e2d", false);
		ApiClient.getTemplateType(handler, GET_TEMPLATE_LIST, application.staffId, "android", application.areaCode, 
				getString(R.string.DESKCFG_ACTION_QUERY_ALL_TEMP_TYPE));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
			case INST_TYPE_REQUEST_CODE:
				// A new tile picked in InstTypeListActivity2 is sent to the server only if the
				// result carries both the tile and its category.
				if(resultCode == InstTypeListActivity2.RESULT_CODE){
					Bundle bundle = data.getExtras();
					if(bundle != null && bundle.containsKey("new_posts") && bundle.containsKey("posts_cate")){
						BaseWordPosts newPosts = (BaseWordPosts) bundle.getSerializable("new_posts");
						BaseWordPosts postsCate = (BaseWordPosts) bundle.getSerializable("posts_cate");
						sendAddPostsRequest(newPosts, postsCate);
					}
				} 
				break;
			case EDIT_CATEGORY_REQUEST_CODE:
				if(resultCode == RESULT_OK){
					Bundle bundle = data.getExtras();
					// currentTabIndex is taken from the editor's result, and refreshPage then
					// reloads tabs and pages from the server.
					if(bundle != null && bundle.containsKey("currentTabIndex")){
						currentTabIndex = bundle.getInt("currentTabIndex");
					}
					refreshPage(null, false);
				}
				else{
					// the editor took the locked categories out of the pager's list: they go back
					refreshTab();
				}
				break;
			default:break;
		}
	}

	/**
	 * Puts a new tile first on a page and lays the page out again. A list is created for a
	 * category seen for the first time. The parent category is taken from the current tab, and
	 * isMoveOption is true, so every tile after the first is recorded in updatePostsMap and
	 * animated to its new place.
	 */
	public void addPostsLogic(BaseWordPosts newPosts, long cateId, int onDragX, int onDragY){
		if(!mPostsMap.containsKey(cateId)){
			ArrayList<BaseWordPosts> postsList = new ArrayList<BaseWordPosts>();
			mPostsMap.put(cateId, postsList);
		}
		
		ArrayList<BaseWordPosts> postsList = mPostsMap.get(cateId);
		Collections.sort(postsList);
		postsList.add(0, newPosts);
		BaseWordPosts parentCate = mPostsCate.get(currentTabIndex);
		refreshPagePostsPosition(parentCate, postsList, updatePostsMap, newPosts, onDragX, onDragY, false, true);
		addPostsToLayout(postsList.get(0), parentCate, cateId, onDragX, onDragY);
	}
	
	public int getDimensionPixelSize(int dimen){
		return getResources().getDimensionPixelSize(dimen);
	}

	/**
	 * Orders the category list: push categories first, then locked ones, then the rest. For
	 * example, with push [P1, P2], locked [L] and list [A, L, B], and ignoring any reordering by
	 * resetCatePosition, the result is [P2, P1, L, A, B] with indexes 0 to 4. Nothing changes when
	 * the list is empty.
	 */
	private void initCateLogic() {
		if (mPostsCate.size() >= 1) {
			for(BaseWordPosts pushCate : mPushPostsCate){
				mPostsCate.add(0, pushCate);
			}
			mPostsCate.removeAll(uneditableCates);
			resetCatePosition(mPostsCate);
			mPostsCate.addAll(mPushPostsCate.size(), uneditableCates);
			for (int i = 0; i < mPostsCate.size(); i++) {
				BaseWordPosts sortCate = mPostsCate.get(i);
				sortCate.index = i;
				System.out.println("line 1528:index=" + sortCate.index + "," + sortCate.funcName + "," + sortCate.isFocusTab);
			}
		}
	}
	
	/**
	 * Computes each tile's row, column and pixel bounds from its order in the page, and optionally
	 * animates and records the moves. Tiles are sorted by index first, and each tile is placed
	 * relative to the one before it. The 2x2 branches leave a tile's bounds unchanged.
	 */
	public void refreshPagePostsPosition(BaseWordPosts categoryPosts, ArrayList<BaseWordPosts> pagePostsList,
			ConcurrentHashMap<Long, BaseWordPosts> updatePostsMap, BaseWordPosts dragPosts, int onDragX, int onDragY,
			boolean needAnimation, boolean isMoveOption) {
		if (pagePostsList == null) {
			return;
		}

		Collections.sort(pagePostsList);
		// Tiles start below the status bar and two title bars, and are centred horizontally across
		// two tile widths. For example, screenWidth 720 and postsWidth 340 give leftMargin 20, and
		// unitWidth 170 puts four 1x1 columns at 20, 190, 360 and 530.
		int topMargin = statusBarHeight + getDimensionPixelSize(R.dimen.top_title_height)*2;
		int leftMargin = (screenWidth - postsWidth * 2) / 2;
		int unitHeight = postsHeight/2 + DensityUtil.dip2px(ctx, 10);
		int unitWidth = postsWidth/2;
		int oldStartX;
		int oldStartY;
		BaseWordPosts previousPosts = null;
		BaseWordPosts currentPosts;
		for (int index = 0; index < pagePostsList.size(); index++) {
			currentPosts = pagePostsList.get(index);
			
			oldStartX = currentPosts.startX;
			oldStartY = currentPosts.startY;
			
			// For the first tile, previousPosts is the tile itself, but index 0 is handled by its
			// own branches.
			if(previousPosts == null){
				previousPosts = currentPosts;
			}
			// When a tile is dropped without a move option, its animation starts from the drop
			// point instead of its old bounds.
			if(dragPosts != null && !isMoveOption && dragPosts.postsId == currentPosts.postsId){
				oldStartX = onDragX;
				oldStartY = onDragY;
			}
			
			currentPosts.index = index;
			// grid position: a 1x1 posts fills up to four columns in a row
			if (index == 0) {
				currentPosts.col = 0;
				currentPosts.row = 0;
			} else {
				if (CommonUtil.is4xXPosts(currentPosts)) {
					currentPosts.col = 0;
					currentPosts.row = previousPosts.row + 1;
				}
				else if (CommonUtil.is1x1Posts(currentPosts)) {
					if (previousPosts.col == 3) {
						currentPosts.col = 0;
						currentPosts.row = previousPosts.row + 1;
					}
					else {
						if(CommonUtil.is4xXPosts(previousPosts)){
							currentPosts.col = 0;
							currentPosts.row = previousPosts.row + 1;							
						}
						else if(CommonUtil.is1x1Posts(previousPosts)){
							currentPosts.col = previousPosts.col + 1;
							currentPosts.row = previousPosts.row;	
						}
						else if(CommonUtil.is2x2Posts(previousPosts)){
						}
					}
				}
				else if (CommonUtil.is2x2Posts(currentPosts)) {

				}
			}
			// pixel bounds
			if(index == 0){
				// Height of a wide (4xX) tile: postsHeight * heightTime / 2, except a group (time
				// == 4) not in the defShowUrl "4" style, which takes postsHeight * 3 / 2. For
				// example, postsHeight 300 with heightTime 2 gives 300, and a group gives 450.
				// With an empty showSize, endY is left unchanged.
				currentPosts.startX = leftMargin;
				currentPosts.startY = topMargin;
				if (CommonUtil.is4xXPosts(currentPosts)) {
					currentPosts.endX = currentPosts.startX + postsWidth*2;
					if(!StringUtils.isEmpty(currentPosts.showSize)){
						if (currentPosts.time == 4) {
							if (currentPosts.defShowUrl.equals("4")) {
								currentPosts.endY = currentPosts.startY + postsHeight * currentPosts.heightTime / 2;
							} else {
								currentPosts.endY = currentPosts.startY + postsHeight*3/2;
							}
						} else {
							currentPosts.endY = currentPosts.startY + postsHeight * currentPosts.heightTime / 2;
						}
					}
				}
				else if (CommonUtil.is1x1Posts(currentPosts)) {
					currentPosts.endX = currentPosts.startX + unitWidth;
					currentPosts.endY = currentPosts.startY + unitHeight;
				}
				else if (CommonUtil.is2x2Posts(currentPosts)) {

				}
			}
			else if (CommonUtil.is4xXPosts(currentPosts)) {
				currentPosts.startX = leftMargin;
				currentPosts.endX = currentPosts.startX + postsWidth*2;
				if (CommonUtil.is4xXPosts(previousPosts)) {
					currentPosts.startY = previousPosts.endY;
					if(!StringUtils.isEmpty(currentPosts.showSize)){
						if (currentPosts.time == 4) {
							if (currentPosts.defShowUrl.equals("4")) {
								currentPosts.endY = currentPosts.startY + postsHeight * currentPosts.heightTime / 2;
							} else {
								currentPosts.endY = currentPosts.startY + postsHeight*3/2;
							}
						} else {
							currentPosts.endY = currentPosts.startY + postsHeight * currentPosts.heightTime / 2;
						}
					}
				}
				else if (CommonUtil.is1x1Posts(previousPosts)) {
					currentPosts.startY = previousPosts.endY;
					if(!StringUtils.isEmpty(currentPosts.showSize)){
						if (currentPosts.time == 4) {
							if (currentPosts.defShowUrl.equals("4")) {
								currentPosts.endY = currentPosts.startY + postsHeight * currentPosts.heightTime / 2;
							} else {
								currentPosts.endY = currentPosts.startY + postsHeight*3/2;
							}
						} else {
							currentPosts.endY = currentPosts.startY + postsHeight * currentPosts.heightTime / 2;
						}
					}
				}
				else if(CommonUtil.is2x2Posts(previousPosts)){
				}
			}
			else if (CommonUtil.is1x1Posts(currentPosts)) {
				if (CommonUtil.is4xXPosts(previousPosts)) {
					currentPosts.startX = leftMargin;
					currentPosts.endX = currentPosts.startX + unitWidth;
					currentPosts.startY = previousPosts.endY;
					currentPosts.endY = currentPosts.startY + unitHeight;
				}
				else if (CommonUtil.is1x1Posts(previousPosts)) {
					// A 1x1 tile wraps to column 0 of the next row after column 3. Otherwise it
					// sits just right of the previous one and shares its vertical span.
					if(previousPosts.col == 3){
						currentPosts.startX = leftMargin;
						currentPosts.endX = currentPosts.startX + unitWidth;
						currentPosts.startY = previousPosts.endY;
						currentPosts.endY = currentPosts.startY + unitHeight;
					}
					else{
						currentPosts.startX = previousPosts.endX;
						currentPosts.endX = currentPosts.startX + unitWidth;
						currentPosts.startY = previousPosts.startY;
						currentPosts.endY = previousPosts.endY;
					}
				}
				else if(CommonUtil.is2x2Posts(previousPosts)){
				}
			}
			else if (CommonUtil.is2x2Posts(currentPosts)) {

			}

			previousPosts = currentPosts;
			// Slides each view from its old origin to the new one. A group moves its container
			// view, and all its members take the group's vertical span.
			if (needAnimation) {
				View postsView = postsLayoutMap.get(currentPosts.postsId);
				if(currentPosts.time == 4){
					postsView = mGroupLayoutMap.get(currentPosts.groupId);
					ArrayList<BaseWordPosts> listInGrp = mGroupListMap.get(currentPosts.groupId);
					for(BaseWordPosts pInGrp : listInGrp){
						pInGrp.startY = currentPosts.startY;
						pInGrp.endY = currentPosts.endY;
					}
				}
				CommonUtil.moveAnimation(postsView, oldStartX - currentPosts.startX, 0, oldStartY - currentPosts.startY, 0);
			}
			// In move mode, every tile after the first is recorded and animated. Otherwise, all
			// tiles are recorded unless the category is a recommended one. A null map, as during
			// initial layout, records nothing.
			if(isMoveOption){
				if(currentPosts.time == 4){
					ArrayList<BaseWordPosts> listInGrp = mGroupListMap.get(currentPosts.groupId);
					for(BaseWordPosts pInGrp : listInGrp){
						pInGrp.startY = currentPosts.startY;
						pInGrp.endY = currentPosts.endY;
					}
				}
				if (index > 0) {
					updatePostsMap.put(currentPosts.postsId, currentPosts);
					View postsView = postsLayoutMap.get(currentPosts.postsId);
					CommonUtil.moveAnimation(postsView, oldStartX - currentPosts.startX, 0, oldStartY - currentPosts.startY, 0);
				} 
			}
			else{
				if (updatePostsMap != null && !categoryPosts.isRecommend) {
					updatePostsMap.put(currentPosts.postsId, currentPosts);
				}
			}
		}
	}
	
	public void initPostsLogic(final BaseWordPosts cate){
		// Layout is computed on a background thread. Only the tiles' fields are changed there, and
		// the views are built after the INIT_POSTS message reaches the handler with the list and
		// its category.
		new Thread(){
			public void run(){
				ArrayList<BaseWordPosts> pagePostsList = mPostsMap.get(cate.postsId);
				if(pagePostsList != null){
					refreshPagePostsPosition(cate, pagePostsList, null, null, 0, 0, false, false);
					Message msg = Message.obtain();
					msg.what = INIT_POSTS;
					Bundle data = new Bundle();
					data.putSerializable("postsList", pagePostsList);
					data.putSerializable("cate", cate);
					msg.setData(data);
					handler.sendMessage(msg);
				}
			}
		}.start();
	}
	
	/**
	 * Adds the parsed count to the tab's undo count, and shows the tab dot while the total is
	 * above 0. A non-numeric count or an unknown page throws, the exception is caught, and nothing
	 * changes.
	 */
	public void changeTabPostsUndoCount(long postsId, String countStr){
		View view = cateLayoutMap.get(postsId);
		try{
			BaseWordPosts tabPosts = (BaseWordPosts) view.getTag();
			if(mPostsCate.contains(tabPosts)){
				int count = Integer.parseInt(countStr);
				int index = mPostsCate.indexOf(tabPosts);
				tabPosts.undoCount += count;
				if(tabPosts.undoCount > 0){
					tabContainer.changeTabPointAtIndex(index, true);
				}
				else{
					tabContainer.changeTabPointAtIndex(index, false);
				}
			}
		}
		catch(Exception e){
			
		}
	}
	
	/**
	 * Removes the locked categories before inserting them again right after the push categories,
	 * so calling this twice does not duplicate them. The tabs are reset only if an adapter exists.
	 */
	public void refreshCate(){
		mPostsCate.removeAll(uneditableCates);
		mPostsCate.addAll(mPushPostsCate.size(), uneditableCates);
		try {
			if (deskPagerAdapter != null) {
				deskPagerAdapter = null;
				refreshPagerAdapter(false);
				tabContainer.setBaseWordPostsList(mPostsCate, true);
			}
		} catch (Exception e) {
		}
	}

	private DeskPagerAdapter deskPagerAdapter;
	/**
	 * The adapter reads mPostsCate directly, so any later change to that list needs a notify or a
	 * rebuild. On the first build no current item is set.
	 */
	private void refreshPagerAdapter(boolean isInit) {
		deskPagerAdapter = new DeskPagerAdapter(this, mPostsCate, this);
		mPager.setAdapter(deskPagerAdapter);
		if(!isInit){
			mPager.setCurrentItem(currentTabIndex);
		}
	}
	
	/**
	 * Adds one tile to a category on the server. addInsts holds just this tile while the request
	 * is pending. The category JSON is assembled by hand, with the title passed through gson so it
	 * is quoted and escaped. For example, id 12, index 3 and title Work give
	 * {"categoryId":12,"sortNum":3,"categoryName":"Work"}.
	 */
	private void sendAddPostsRequest(BaseWordPosts posts, BaseWordPosts parentCate){
		addInsts.clear();
		addInsts.add(posts);
		CommonUtil.showCommonProgressDialog(this, handler, "\u6dfb\u52a0\u78c1\u8d34", false);
		Gson gson = new GsonBuilder().create();
		String strCategory = "{\"categoryId\":"+parentCate.postsId+",\"sortNum\":"+parentCate.index+",\"categoryName\":"+gson.toJson(parentCate.title)+"}";
		StrInst inst = new StrInst(posts.realShowSize, posts.clickUrl, posts.serviceCode, posts.bgColor, posts.funcId, "", "", posts.index, posts.defShowUrl, posts.insttypeId, posts.clientUri, posts.bindAccountServiceCode, posts.appDownloadAddress);
		// The group part is a fixed object with empty fields, so the tile is added without a
		// group.
		String strGroup = "{\"\":\"\",\"sortNum\":\"\",\"groupDesc\":\"\",\"groupName\":\"\"}";
		ApiClient.addGroupInst(handler, ADD_GROUP_INST, application.staffId, "android", application.areaCode
				, strCategory, !(gson instanceof Gson) ? gson.toJson(inst) : GsonInstrumentation.toJson(gson, inst), strGroup, getString(R.string.DESKCFG_ACTION_ADD_GROUP_INST));
	}
	
    /**
     * Handles a tile dropped at (x, y) on its own page by using the centre of the dropped tile.
     * For example, a 170x160 tile dropped at (100, 400) has centre (185, 480). Only the focused
     * category is checked, and only if the tile came from it and it is not a recommended one.
     */
    private void invalidatePostsData(BaseWordPosts dragPosts, int x, int y){
        int targetCenterX = x + (dragPosts.endX - dragPosts.startX)/2;
        int targetCenterY = y + (dragPosts.endY - dragPosts.startY)/2;
        BaseWordPosts targetPosts;

        boolean isCancelDrag = true;
        for(BaseWordPosts cate : mPostsCate){
    		if(cate.isFocusTab){
    			if(cate.postsId == dragPosts.parentId && !cate.isRecommend){
    				ArrayList<BaseWordPosts> pagePostsList = mPostsMap.get(cate.postsId);
    				Collections.sort(pagePostsList);
    				boolean isFound = false;
    				for (Iterator<BaseWordPosts> it = pagePostsList.iterator(); it.hasNext();) {
    					targetPosts = it.next();
    					// Hit testing uses strict inequalities, so a centre lying exactly on a
    					// tile edge matches no tile.
    					if(targetPosts.startX < targetCenterX && targetPosts.endX > targetCenterX && 
    							targetPosts.startY < targetCenterY && targetPosts.endY > targetCenterY){
    						isFound = true;
    						System.out.println("\u6211\u662f\u76ee\u6807:"+targetPosts.funcName+",startX:"+targetPosts.startX+",startY:"+targetPosts.startY);
    						if(targetPosts.postsId != dragPosts.postsId){
    							// a single-member group dropped onto the centre of another group joins it
    							if(dragPosts.time == 4 && targetPosts.time == 4 && mGroupListMap.get(dragPosts.groupId).size() == 1){
    								// A single-member group dropped within 20dp of another group's
    								// centre joins it, as long as the target has fewer than four
    								// members. A drop that is off centre reorders instead.
    								int dstPCenterX = targetPosts.startX + (targetPosts.endX - targetPosts.startX)/2;
    								int dstPCenterY = targetPosts.startY + (targetPosts.endY - targetPosts.startY)/2;
    								
    								if(Math.abs(targetCenterX - dstPCenterX) < DensityUtil.dip2px(ctx, 20) && Math.abs(targetCenterY - dstPCenterY) < DensityUtil.dip2px(ctx, 20)){ 
    									if(mGroupListMap.get(targetPosts.groupId).size() < 4){
    										memDragToGrpMap.put(dragPosts.postsId, dragPosts.groupId);
    										deskLogic.dragPostsToGroup(dragPosts, targetPosts, cate, x, y);
        								}
    									else{
        									CommonUtil.showMessage(ctx, "\u5df2\u8fbe\u5230\u5206\u7ec4\u7684\u4e0a\u9650");
        								}
    								}
    								else{
										invalidatePagePostsData(dragPosts, targetPosts, cate, x, y);
    								}
    								isCancelDrag = false;
    							}
    							else{
    								invalidatePagePostsData(dragPosts, targetPosts, cate, x, y);
    								isCancelDrag = false;
    							}
    						}
    						break;
    					}
    				}
    				// When the centre hits no tile, the first tile whose vertical span contains it
    				// becomes the target. If no tile matches, or only the dragged tile does, the
    				// drag is cancelled.
    				if(!isFound){
    					// no posts under the drop centre: fall back to the first posts in that row
    					for(BaseWordPosts rowPosts : pagePostsList){
    						if(rowPosts.startY < targetCenterY && rowPosts.endY > targetCenterY){
    							if(rowPosts.postsId != dragPosts.postsId){
    								invalidatePagePostsData(dragPosts, rowPosts, cate, x, y);
    								isCancelDrag = false;
    							}
    							break;
    						}
    					}
    				}
    			}
    			break;
    		}
    	}

        // A cancelled drag animates the tile, or its group view, from the drop point back to its
        // original bounds.
        if(isCancelDrag){
    		if(dragPosts.time == 4){
    			CommonUtil.moveAnimation(mGroupLayoutMap.get(dragPosts.groupId), x - dragPosts.startX, 0, y - dragPosts.startY, 0);
    		}
    		else{
    			CommonUtil.moveAnimation(postsLayoutMap.get(dragPosts.postsId), x - dragPosts.startX, 0, y - dragPosts.startY, 0);
    		}
        }
    }
    
    /**
     * Moves the dragged tile to the target's slot by shifting the indexes between them, like
     * removing it and inserting it at the target. The page list must be sorted so that position
     * equals index. For example, dragging index 1 onto index 3 in [p0 to p4] gives the order p0,
     * p2, p3, p1, p4.
     */
    private void invalidatePagePostsData(BaseWordPosts dragPosts, BaseWordPosts targetPosts, 
    		BaseWordPosts categoryPosts, int onDragX, int onDragY){
    	
    	ArrayList<BaseWordPosts> pagePostsList = mPostsMap.get(categoryPosts.postsId);

    	int dragIndex = dragPosts.index;
    	int targetIndex = targetPosts.index;
    	int tempIndex = targetPosts.index;
    	if(dragIndex < targetIndex){
        	for(int index = targetIndex; index >= dragIndex; index--){
	            	BaseWordPosts currentPosts = pagePostsList.get(index);
	            	if(index == dragIndex){
	            		currentPosts.index = tempIndex;
	            	}
	            	else{
	            		currentPosts.index = pagePostsList.get(index-1).index;
	            	}
        	}
        }
        else{
        	// When moving backwards, the tiles between target and drag shift up by one. For
        	// example, dragging index 3 onto index 1 gives p0, p3, p1, p2, p4.
        	for(int index = targetIndex; index <= dragIndex; index++){
	            	BaseWordPosts currentPosts = pagePostsList.get(index);
	            	if(index == dragIndex){
	            		currentPosts.index = tempIndex;
	            	}
	            	else{
	            		currentPosts.index = pagePostsList.get(index+1).index;
	            	}
        	}
        }
        Collections.sort(pagePostsList);
    	refreshPagePostsPosition(categoryPosts, pagePostsList, updatePostsMap, dragPosts, onDragX, onDragY, true, false);
    	invalidateCateInsidePostsDataEnd(categoryPosts);
    	invalidatePostsEnd(categoryPosts.postsId, null);
    }

    /**
     * Resizes a page to fit its tiles: cateHeight plus the span from the first tile's top to the
     * last tile's bottom, but never less than the screen minus the title and category bars. For
     * example, 100 + 1500 - 200 gives 1400. The list must be sorted so its last tile is the
     * lowest.
     */
    private void invalidateCateInsidePostsDataEnd(BaseWordPosts categrorPosts){
    	PageView pageView = cateLayoutMap.get(categrorPosts.postsId);
	    PageViewGroup group = pageView.getPageViewGroup();
	    ArrayList<BaseWordPosts> postsList = mPostsMap.get(categrorPosts.postsId);
	    if(postsList.size() > 0){
	    	LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) group.getLayoutParams();
	    	BaseWordPosts lastPosts = postsList.get(postsList.size() - 1);
	    	BaseWordPosts firstPosts = postsList.get(0);
		    lp.height = cateHeight + lastPosts.endY - firstPosts.startY;
		    if(lp.height < screenHeight  - getDimensionPixelSize(R.dimen.top_title_height) - getDimensionPixelSize(R.dimen.cate_top_height)){
		    	lp.height = screenHeight - getDimensionPixelSize(R.dimen.top_title_height) - getDimensionPixelSize(R.dimen.cate_top_height);
		    }
		    group.setLayoutParams(lp);
		    group.requestLayout();
	    }
    }
    
    /**
     * Removes a tile's view from the page, or with a group its container and all its members' view
     * entries, then drops it from the page list and resizes the page. With a null removeObj, the
     * page is only laid out again.
     */
    public void invalidatePostsEnd(long cateId, BaseWordPosts removeObj){
    	PageView pageView = cateLayoutMap.get(cateId);
	    PageViewGroup group = pageView.getPageViewGroup();
	    if(removeObj != null){
	    	ArrayList<BaseWordPosts> postsList = mPostsMap.get(cateId);
	    	if(removeObj.time == 4){
	    		group.removeView(mGroupLayoutMap.get(removeObj.groupId));
		    	mGroupLayoutMap.remove(removeObj.groupId);
		    	ArrayList<BaseWordPosts> mGList = mGroupListMap.remove(removeObj.groupId);
		    	if(mGList != null){
		    		for(BaseWordPosts gp : mGList){
		    			postsLayoutMap.remove(gp.postsId);
		    		}
		    	}
	    	}
	    	else{
		    	group.removeView(postsLayoutMap.get(removeObj.postsId));
		    	postsLayoutMap.remove(removeObj.postsId);
	    	}

		    postsList.remove(removeObj);
		    if(postsList.size() > 0){
		    	LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) group.getLayoutParams();
			    lp.height = cateHeight + postsList.get(postsList.size() - 1).endY - postsList.get(0).startY;
			    if(lp.height < screenHeight  - getDimensionPixelSize(R.dimen.top_title_height) - getDimensionPixelSize(R.dimen.cate_top_height)){
			    	lp.height = screenHeight - getDimensionPixelSize(R.dimen.top_title_height) - getDimensionPixelSize(R.dimen.cate_top_height);
			    }
			    group.setLayoutParams(lp);
		    	group.requestLayout();
		    }
		    Collections.sort(mPostsCate);
	    }
	    group.requestLayout();
    }
	
	/**
	 * Builds a view for every tile of a category. A null or empty list or a null category does
	 * nothing.
	 */
	public void initEachPosts(ArrayList<BaseWordPosts> postsList, BaseWordPosts categoryPosts){
		if(postsList == null || postsList.size() == 0 || categoryPosts == null){
			return;
		}
		for(BaseWordPosts childPosts : postsList){
			addPostsToLayout(childPosts, categoryPosts, categoryPosts.postsId, 0, 0);
		}
	}
	
	/**
	 * The order of checks decides the style: defShowUrl "4" takes precedence over showSize "11",
	 * which takes precedence over group tiles (time == 4). Anything else gets the normal style.
	 */
	private void addPostsToLayout(BaseWordPosts childPosts, BaseWordPosts categoryPosts, long postsId, int onDragX, int onDragY){
		if("4".equals(childPosts.defShowUrl)){
			addDefShowUrl4PostLayout(childPosts, categoryPosts, postsId, onDragX, onDragY);
		}
		else if("11".equals(childPosts.showSize)){
			add1x1PostLayout(childPosts, categoryPosts, postsId, onDragX, onDragY);
		}
		else if(4 == childPosts.time){
			addGroupLayout(childPosts, categoryPosts, postsId);
		}
		else{
			addNormalPostsLayout(childPosts, categoryPosts, postsId, onDragX, onDragY);
		}
	}
	
	private void add1x1PostLayout(BaseWordPosts childPosts, BaseWordPosts categoryPosts, 
			long cateId, int onDragX, int onDragY){
		// The page for cateId must already exist in cateLayoutMap, which addCategoryLayout fills
		// in, or the lookup returns null and the call fails.
		PageView pageView = cateLayoutMap.get(cateId);
		PageViewGroup pageViewGroup = pageView.getPageViewGroup();
		childPosts.parentId = cateId;
		childPosts.parentObj = categoryPosts;
		
    	WordPostsItemView wordPostsItemView = new WordPostsItemView(this, childPosts, WordPostsItemView.STYLE_1X1, handler);

    	// These are the same unit sizes refreshPagePostsPosition uses for 1x1 cells, so the view
    	// matches its computed bounds.
    	int unitHeight = postsHeight/2 + DensityUtil.dip2px(ctx, 10);
    	int unitWidth = postsWidth/2;
    	final android.view.View itemView = wordPostsItemView.loadPosts1x1Style(isEditing, unitWidth, unitHeight);
		handlerWordPostsItemView(wordPostsItemView, categoryPosts, childPosts, cateId, pageViewGroup, onDragX, onDragY);
        pageViewGroup.addView(itemView);
	}
	
	/**
	 * The group container is built by deskLogic, then each member is sorted, given postsIndex 0 to
	 * n-1 and the group's vertical span, and added to the container. A group without a member list
	 * gets only the container.
	 */
	public void addGroupLayout(BaseWordPosts childPosts, BaseWordPosts categoryPosts, long cateId){
		deskLogic.addPostsGroupLayout(childPosts, categoryPosts, categoryPosts.postsId, 0, 0);
		ArrayList<BaseWordPosts> groupPostsList = mGroupListMap.get(childPosts.groupId);
		
		if(groupPostsList != null){
			Collections.sort(groupPostsList);
			BaseWordPosts groupPosts;
			for(int j=0; j<groupPostsList.size(); j++){
				groupPosts = groupPostsList.get(j);
				groupPosts.postsIndex = j;
				groupPosts.startY = childPosts.startY;
				groupPosts.endY = childPosts.endY;
				deskLogic.addPostsToGroupLayout(groupPosts, categoryPosts, categoryPosts.postsId, 0, 0, isEditing);
			}
		}
		
	}
	
	private void addDefShowUrl4PostLayout(BaseWordPosts childPosts, BaseWordPosts categoryPosts, 
			long cateId, int onDragX, int onDragY){
		PageView pageView = cateLayoutMap.get(cateId);
		PageViewGroup pageViewGroup = pageView.getPageViewGroup();
		childPosts.parentId = cateId;
		childPosts.parentObj = categoryPosts;
		
		// The view size is a number of half-tile units. For example, widthTime 4 with postsWidth
		// 340 gives 680px. The unit height here has no 10dp extra.
		int unitWidth = postsWidth/2;
        int unitHeight = postsHeight/2;
    	int viewWidth = unitWidth*childPosts.widthTime;
    	int viewHeight = unitHeight*childPosts.heightTime;
    	WordPostsItemView wordPostsItemView = new WordPostsItemView(this, childPosts, WordPostsItemView.STYLE_DEF4, handler);

    	final android.view.View itemView = wordPostsItemView.loadPostsDef4Style(isEditing, viewWidth, viewHeight);
		handlerWordPostsItemView(wordPostsItemView, categoryPosts, childPosts, cateId, pageViewGroup, onDragX, onDragY);
        pageViewGroup.addView(itemView);
	}
	
	private void addNormalPostsLayout(BaseWordPosts childPosts, BaseWordPosts categoryPosts, long cateId, int onDragX, int onDragY){
		PageView pageView = cateLayoutMap.get(cateId);
		PageViewGroup pageViewGroup = pageView.getPageViewGroup();
		childPosts.parentId = cateId;
		childPosts.parentObj = categoryPosts;
    	WordPostsItemView wordPostsItemView = new WordPostsItemView(this, childPosts, WordPostsItemView.STYLE_NORMAL, handler);

    	final android.view.View itemView = wordPostsItemView.loadPostsNormalStyle(isEditing, postsWidth, postsHeight);
		handlerWordPostsItemView(wordPostsItemView, categoryPosts, childPosts, cateId, pageViewGroup, onDragX, onDragY);
        pageViewGroup.addView(itemView);
	}
	
	
	/**
	 * Resizes the page to fit its tiles, registers the view, and wires up delete, long click and
	 * click. Passing both drop coordinates above 0 animates the view in from the drop point, while
	 * 0, 0 means no animation.
	 */
	private void handlerWordPostsItemView(final WordPostsItemView wordPostsItemView, final BaseWordPosts parentPosts, final BaseWordPosts childPosts, 
			long postsId, PageViewGroup pageViewGroup, int onDragX, int onDragY){
		ArrayList<BaseWordPosts> postsList = mPostsMap.get(postsId);
		if(postsList.size() > 0){
	    	LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) pageViewGroup.getLayoutParams();
		    lp.height = cateHeight + postsList.get(postsList.size() - 1).endY - postsList.get(0).startY;
		    if(lp.height < screenHeight  - getDimensionPixelSize(R.dimen.top_title_height) - getDimensionPixelSize(R.dimen.cate_top_height)){
		    	lp.height = screenHeight - getDimensionPixelSize(R.dimen.top_title_height) - getDimensionPixelSize(R.dimen.cate_top_height);
		    }
		    pageViewGroup.setLayoutParams(lp);
	    }
		if(onDragX > 0 && onDragY > 0){
			CommonUtil.moveAnimation(wordPostsItemView, onDragX - childPosts.startX, 0, onDragY - childPosts.startY, 0);
		}

		Collections.sort(mPostsCate);
		// The view is registered by postsId, and for a group also by groupId, because the drag and
		// removal code finds views only through these maps.
		postsLayoutMap.put(childPosts.postsId, wordPostsItemView);
		if(childPosts.time == 4){
			mGroupLayoutMap.put(childPosts.groupId, wordPostsItemView);
		}

		wordPostsItemView.setClickDeletePostsListener(new WordPostsItemView.ClickDeletePostsListener() {
			
			@Override
			public void clickDeletePosts(BaseWordPosts baseWordPosts) {
				if(isShowTemp || isShowTempList || isExpansGroup){
					return;
				}
				deletePosts(wordPostsItemView,parentPosts, childPosts);
			}
		});
		wordPostsItemView.setClickLongPostsListener(new WordPostsItemView.ClickLongPostsListener() {
			
			@Override
			public boolean clickLongPosts(BaseWordPosts baseWordPosts) {
				if(!"lock".equals(parentPosts.description)){
					dragItemView = postsLayoutMap.get(baseWordPosts.postsId);
					// A drag may start only when no overlay, refresh, template drag or menu is
					// active, no other drag is running, the view is registered and the tile
					// belongs to a category (parentId > 0). Batch selection blocks it.
					if (!isShowTemp && !isShowTempList && !isExpansGroup && !isPullRefreshing && !isEndTemp && isLeftHide && !mIsInDragMode && dragItemView != null && baseWordPosts.parentId > 0){
						if(mIsInBatchMDMode){
							return false;
						}
						currentPageScroll.setVerticalFadingEdgeEnabled(true);
						
						isEditing = true;
						currentPageScroll.setRefreshable(!isEditing ? true : false);
						
						isFling = false;

						editMode = POSTS_MODE;
						
				        mTopEditLayout.setVisibility(View.VISIBLE);
						mTopLayout.setVisibility(View.GONE);
						mAddImg.setVisibility(View.VISIBLE);
						
						changePostsStatus(View.VISIBLE);
						
						dragItemView.destroyDrawingCache();
						dragItemView.setDrawingCacheEnabled(true);
						Bitmap bm = Bitmap.createBitmap(dragItemView.getDrawingCache(true));
						Bitmap bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight());
						// The scroll offset is passed to the drag layer so it can map screen
						// coordinates to page coordinates. The original view is then hidden while
						// its snapshot follows the finger.
						DragPostsView dragPostsView = new DragPostsView(DragLogic2.DRAG_MODE_NORMAL, dragItemView, currentPageScroll.getScrollY());
						dragLogic.startDrag(mPostsCate, bitmap, dragPostsView);
						dragItemView.setVisibility(View.INVISIBLE);				
					}
					return false;
				}
				else
					return false;
			}
		});
		wordPostsItemView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isShowTemp || isShowTempList || isExpansGroup){
					return;
				}
				// while editing a click toggles batch selection
				if(isEditing && !"lock".equals(parentPosts.description)){
					if(!batchChoosePostsViewMap.containsKey(childPosts.postsId)){
						wordPostsItemView.switchBackground(R.drawable.rect_green);
						mBottomMenuView.setVisibility(View.VISIBLE);
						mAddImg.setVisibility(View.VISIBLE);
						batchChoosePostsViewMap.put(childPosts.postsId, childPosts);
						mIsInBatchMDMode = true;
					}
					else{
						if("41".equals(childPosts.showSize)){
							wordPostsItemView.switchBackground(R.drawable.post_bg);
						}
						else{
							wordPostsItemView.switchBackground(R.drawable.rect_transparent);
						}
						batchChoosePostsViewMap.remove(childPosts.postsId);
						if(batchChoosePostsViewMap.size() < 1){
							mIsInBatchMDMode = false;
							mBottomMenuView.gone();
							mAddImg.setVisibility(View.VISIBLE);
						}
					}
				}
				else{
					// Outside edit mode, the first click only closes an open left menu. The tile
					// opens only when the menu is already hidden.
					if (!isLeftHide) {
						hideLeftMenu();
		            }
		            else{
		            	onClickPosts(childPosts);
		            }
				}
			}
		});
	}
	
	/**
	 * Asks for confirmation in a dialog sized to the screen width minus two margins and 180dp
	 * high. Only confirm goes on to confirmDeletePosts.
	 */
	private void deletePosts(final View wordPostsItemView, final BaseWordPosts parentPosts, final BaseWordPosts childPosts){
		View delInstView = mInflater.inflate(R.layout.del_category_dialog_st2, null);
		TextView tip = (TextView) delInstView.findViewById(R.id.tip);
		tip.setText(getString(R.string.del_inst_tip));
		final Dialog dialog = CommonUtil.showDialog(this, delInstView , screenWidth-getDimensionPixelSize(R.dimen.dialog_margin)*2, DensityUtil.dip2px(ctx, 180));
		Button confirm = ((Button) delInstView.findViewById(R.id.confirmBtn));
		confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				confirmDeletePosts(wordPostsItemView, parentPosts, childPosts);
				if(dialog != null){
					dialog.dismiss();
				}
			}
		});
		Button cancel = ((Button) delInstView.findViewById(R.id.cancelBtn));
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(dialog != null){
					dialog.dismiss();
				}
			}
		});
	}
	
	/**
	 * Deletion is only recorded here, and the server is told in editOk. Tiles of a recommended
	 * category go to delRecommendInsts, the others to deletePostsList. The animation reports
	 * completion through the handler under DEL_POSTS.
	 */
	private void confirmDeletePosts(View wordPostsItemView, BaseWordPosts parentPosts, BaseWordPosts childPosts){
		delView = wordPostsItemView;
		if(parentPosts.isRecommend){
			this.delRecommendInsts.add(childPosts);
		}
		else{
			deletePostsList.add(childPosts);	
		}
		// A deleted tile also leaves the batch selection, and batch mode ends when nothing is left
		// selected.
		if(this.mIsInBatchMDMode && this.batchChoosePostsViewMap.containsKey(childPosts.postsId)){
			batchChoosePostsViewMap.remove(childPosts.postsId);
	        if(batchChoosePostsViewMap.size() < 1){
	        	mIsInBatchMDMode = false;
	        	mBottomMenuView.gone();
				mAddImg.setVisibility(View.VISIBLE);
			}
		}
		CommonUtil.deleteAnimation(currentActivity, handler, delView, DEL_POSTS);
	}
	
	/**
	 * Opens an external app through a custom-scheme URI whose path is the DES-encrypted
	 * "user&&password&&mapped area" string. If no activity resolves it, the URL from agentApkUrl
	 * is opened instead.
	 */
	private void startActivity(String scheme, String userName, String pwd, String areaCode){
        Uri uri = Uri.parse("android_agentVisit://"+ scheme +"/" 
        		+ DESEncryptUtil.encrypt(userName+"&&"+pwd+"&&"+Constants.areaCodeMap.get(areaCode), Constants.desKey)); 
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
    	PackageManager packageManager = getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent,0);
        boolean isIntentSafe = activities.size() > 0;
        if(isIntentSafe){
            startActivity(intent);
        }
        else{
        	uri = Uri.parse(Constants.getInstance().agentApkUrl);
            Intent intent2 = new Intent(Intent.ACTION_VIEW,uri);
            startActivity(intent2);
        }
	}
	
	/**
	 * Opens an app through destDomain followed by the URL-encoded login query, which includes
	 * Uname. The download URL is opened when nothing resolves. The onClickPosts call passes
	 * staffId as pracct, and encoding errors reach the caller as an exception.
	 */
	private void startActivity(String destDomain, String userName, String pwd, String areaCode, 
			String pracct, String appDownloadUrl) throws Exception{
        String param = "user="+userName+"&pass="+pwd+"&AreaId="+areaCode+"&Pracct="+pracct
        		+"&Uname="+application.Uname;
        Uri uri = Uri.parse(destDomain + EncodeUtil.enURLcode(param)); 
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
    	PackageManager packageManager = getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent,0);
        boolean isIntentSafe = activities.size() > 0;
        if(isIntentSafe){
            startActivity(intent);
        }
        else{
        	uri = Uri.parse(appDownloadUrl);
            Intent intent2 = new Intent(Intent.ACTION_VIEW,uri);
            startActivity(intent2);
        }
	}
	
	/**
	 * Shows a group's members in an overlay on desktopLayout. Leaving it writes the members' new
	 * order, removals and emptiness back to the page, and dragging a member out moves it into the
	 * category under the drop point.
	 */
	private void expansGroup(final ArrayList<BaseWordPosts> groupIns){
		expansLayout = new ExpansGroupLayout2(this, null, screenWidth, screenHeight, postsWidth, postsHeight, groupIns, handler,
			new ExpansGroupLayoutCallback2() {
				
				@Override
				public void exitExpansGroup(ArrayList<BaseWordPosts> groupInsData) {
					if(isExpansGroup){
						desktopLayout.removeViewAt(desktopLayout.getChildCount()-1);
						isExpansGroup = false;
						
						dragLogic.setDragMode(DragLogic2.DRAG_MODE_DEFAULT);
						if(groupInsData != null){
							// groupIns must hold at least one member, since its first element
							// identifies the group.
							ArrayList<BaseWordPosts> listGInGrp = mGroupListMap.get(groupIns.get(0).groupId);
							for(BaseWordPosts posts : listGInGrp){
								View postsView = postsLayoutMap.get(posts.postsId);
								if(postsView != null){
									View postsContent = postsView.findViewById(R.id.posts_content);
									if(postsContent != null){
										if(batchChoosePostsViewMap.containsKey(posts.postsId)){
											postsContent.setBackgroundResource(R.drawable.rect_green);
										}
										else{
											postsContent.setBackgroundResource(R.drawable.post_bg);
										}
									}
								}
							}
							View viewGroup = mGroupLayoutMap.get(groupIns.get(0).groupId);
							PageIndicator mGrpIndicator = (PageIndicator) viewGroup.findViewById(R.id.page_indicator);
							GrpViewGroup2 grpView = (GrpViewGroup2) viewGroup.findViewById(R.id.group_llayout);
							BaseWordPosts tmpPosts;
							// drop members that were removed while the group was expanded
							for(int i=0; i<groupIns.size(); i++){
								tmpPosts = groupIns.get(i);
								if(!groupInsData.contains(tmpPosts)){
									groupIns.remove(tmpPosts);
									View removeView = postsLayoutMap.remove(tmpPosts.postsId);
									grpView.removeView(removeView);
									i--;
								}
							}
							
							for(BaseWordPosts posts : groupIns){
								for(BaseWordPosts updatePosts : groupInsData){
									if(posts.postsId == updatePosts.postsId){
										posts.postsIndex = updatePosts.postsIndex;
										break;
									}
								}
							}
							Collections.sort(groupIns);
							grpView.requestLayout();
							if(grpView.getChildCount() > 0){
								grpView.setmScreenCount(grpView.getChildCount());
								mGrpIndicator.onSnapScreen(grpView.getChildCount(), 0);
								grpView.snapToScreen(0);
								// the first member becomes the group's tag and takes over its position
								BaseWordPosts newGroupTag = groupIns.get(0);
								View tempView = mGroupLayoutMap.get(newGroupTag.groupId);
								BaseWordPosts tempObj = (BaseWordPosts) tempView.getTag();
								newGroupTag.startX = tempObj.startX;
								newGroupTag.endX = tempObj.endX;
								newGroupTag.startY = tempObj.startY;
								newGroupTag.endY = tempObj.endY;
								newGroupTag.index = tempObj.index;
								ArrayList<BaseWordPosts> postsList = mPostsMap.get(newGroupTag.parentId);
								Collections.sort(postsList);
								for(int i=0; i<postsList.size(); i++){
									if(postsList.get(i).groupId == newGroupTag.groupId){
										postsList.remove(i);
										break;
									}
								}
								postsList.add(newGroupTag.index, newGroupTag);
								tempView.setTag(newGroupTag);
							}
							
							// An emptied group is recorded for deletion in editOk and removed with
							// an animation that reports through DEL_GROUP.
							if(groupInsData.size() == 0){
								delView = viewGroup;
								delGroupIdsMap.put(((BaseWordPosts) viewGroup.getTag()).postsId, ((BaseWordPosts) viewGroup.getTag()).groupId);
								CommonUtil.deleteAnimation(currentActivity, handler, delView, DEL_GROUP);
							}
						}
					}
				}

				@Override
				public void dragOut(BaseWordPosts dragObj, int dstX, int dstY) {
					// The dragged-out tile is reset to the first slot and detached from its group
					// (groupId 0). Its new parent is the category whose vertical span contains the
					// tile's centre, and the move is sent at once as UPDATE_INST_CFG. If no
					// category matches, nothing is sent.
					dragObj.col = 0;
					dragObj.row = 0;
					dragObj.index = 0;
					dragObj.postsIndex = 0;
					BaseWordPosts parentCate = null;
					int cenY = dstY + (dragObj.endY - dragObj.startY)/2;
					for(BaseWordPosts cate : mPostsCate){
						if(cate.startY < cenY && cate.endY > cenY){
							parentCate = cate;
							break;
						}
					}
					if(parentCate != null){
						dragObj.parentId = parentCate.postsId;
						dragObj.groupId = 0;
						dragLogic.updatePostsRequest(UPDATE_INST_CFG, parentCate, dragObj, UniDeskActivity2.this);
					}
				}
			});
		desktopLayout.addView(expansLayout);
		isExpansGroup = true;
	}
	
	@Override
	public void onBackPressed() { 	
		// When the tab edit entry is hidden and no edit is running, back toggles the left menu.
		// Otherwise it closes the topmost overlay. An expanded group ignores back and closes only
		// through its own callback. Outside editing with no overlay, the base class's exit
		// confirmation is shown.
		if(this.mTabEditSwitcher.getVisibility() == View.GONE && !isEditing){
			handLeftMenu(null);
		}else{
			if(isExpansGroup){
				return;
			}
			else if(isExpansGroup){
				desktopLayout.removeViewAt(desktopLayout.getChildCount()-1);
				isExpansGroup = false;
			}
			else if(isShowTemp){
				desktopLayout.removeViewAt(desktopLayout.getChildCount()-1);
				isShowTemp = false;
				mTemplateList.clear();
				mTemplateMap.clear();
			}
			else if(isShowTempList){
				desktopLayout.removeViewAt(desktopLayout.getChildCount()-1);
				isShowTempList = false;
				tempListLayout = null;
			}else if(!isEditing){
				confirmExit();
			}
		}
	}
	
	public void exitApp(View view) {
	}
	
	/**
	 * Every touch goes to onTouchEvent first, so dragLogic follows the finger even over child
	 * views. The gesture detector sees events only while isFling is true.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev){
      onTouchEvent(ev);
      if(isFling){
    	  detector.onTouchEvent(ev);
      }
      return super.dispatchTouchEvent(ev);
    }

	@Override
	protected void onStart() {
		super.onStart();

	}
	
	@Override
	protected void onPause() {
		super.onPause();

	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// After the area was changed elsewhere, the new area is saved, the menu is closed, and the
		// whole screen is rebuilt and reloaded. Because initView runs initArgs again, all state
		// maps start empty.
		if(application.isChangedArea){
			DBManager.getInstance().saveUserArea(new UserArea(application.staffId, application.areaCode));
			
			application.isChangedArea = false;
			
			hideLeftMenu();
			CommonUtil.showCommonProgressDialog(currentActivity, handler, "\u5207\u6362\u5730\u533a", true);
			initView();
			initData();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		
	}

	@Override
	protected void onDestroy() {
		// Releases the resources held by the tiles and helpers. Any web view inside a tile whose
		// defShowUrl contains "http" is stopped, unhooked and destroyed, a running drag is ended,
		// and the shared logic and fragment state are released.
		super.onDestroy();
		if(animation != null){
			animation.cancel();
			animation = null;
		}
		Set<Long> keys = postsLayoutMap.keySet();
		for (Iterator<Long> it = keys.iterator(); it.hasNext();) {
		    long key = it.next();
		    View view = postsLayoutMap.get(key);
		    BaseWordPosts posts = (BaseWordPosts) view.getTag();
		    if(posts.defShowUrl != null && posts.defShowUrl.contains("http")){
		    	TestWebView webview = (TestWebView) view.findViewById(R.id.webview);
			    if(webview != null){
			    	webview.stopLoading();
			    	webview.setWebViewClient(null);
			    	webview.setWebChromeClient(null);
			    	webview.destroy();
			    }
		    }
		}
		if(dragLogic != null){
			dragLogic.endNormalDrag(this, currentPageScroll == null ? 0 : currentPageScroll.getScrollY());
		}
		if(deskLogic != null){
			deskLogic.release();
		}
		SuperAwesomeCardFragment2.release();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are ignored during a pull-to-refresh or while the menu is open. Otherwise the
		// position is copied to dragLogic, and down, move and up are forwarded. getAction() is
		// compared without masking, so pointer events of other fingers match none of the branches.
		if(isPullRefreshing || !isLeftHide){
			return false;
		}
		eventX = (int) event.getX();
		eventY = (int) event.getY();
		dragLogic.eventX = this.eventX;
		dragLogic.eventY = this.eventY;
		
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			dragLogic.actionDown(event, dragItemView, currentPageScroll, expansLayout);
		}
		else if(event.getAction() == MotionEvent.ACTION_MOVE) {
			dragLogic.actionMove(event, dragItemView, currentPageScroll, expansLayout);
		}
		else if(event.getAction() == MotionEvent.ACTION_UP){
			dragLogic.actionUp(dragItemView, currentPageScroll, expansLayout, this, this, this);
		}
		
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onLongClick(View v) {
		if (!isEndTemp && isLeftHide && editMode == POSTS_MODE) {
		}
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// a horizontal fling to the left closes the left menu
		if(Math.abs(e2.getY() - e1.getY()) < DensityUtil.dip2px(ctx, 70)) {
            if((e2.getX() - e1.getX()) > DensityUtil.dip2px(ctx, 50)) {
            	
            } 
            else if((e1.getX() - e2.getX()) > DensityUtil.dip2px(ctx, 50)) {
            	hideLeftMenu();
            }
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Starts dragging a member out of the expanded group. The group must have at least two
	 * members, no other drag or batch selection may be active, and the tile must not belong to the
	 * first category when that category is a recommended one.
	 */
	public boolean onExpansGroupLongClick(View view, BaseWordPosts posts) {
		dragItemView = view;
		if (!mIsInDragMode && dragItemView != null && mGroupListMap.get(posts.groupId).size() >= 2
				&& (mPostsCate.get(0).postsId != posts.parentId || !mPostsCate.get(0).isRecommend) && !mIsInBatchMDMode){
			expansLayout.scrollView.setVerticalFadingEdgeEnabled(true);
			
			dragItemView.destroyDrawingCache();
			dragItemView.setDrawingCacheEnabled(true);
			Bitmap bm = Bitmap.createBitmap(dragItemView.getDrawingCache(true));
			Bitmap bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight());
			DragPostsView dragPostsView = new DragPostsView(DragLogic2.DRAG_MODE_GROUP, dragItemView, expansLayout.scrollView.getScrollY());
			dragLogic.startDrag(mPostsCate, bitmap, dragPostsView);
			dragItemView.setVisibility(View.INVISIBLE);
		}
		return false;
	}

	/**
	 * While editing, a click on a member in the expanded group toggles it in batch selection. It
	 * has no effect outside edit mode.
	 */
	public void onExpansGroupClick(View view, View postsContent, BaseWordPosts newPosts) {
		if(isEditing){
			if(!batchChoosePostsViewMap.containsKey(newPosts.postsId)){
				postsContent.setBackgroundResource(R.drawable.rect_green);
				mBottomMenuView.setVisibility(View.VISIBLE);
				mAddImg.setVisibility(View.VISIBLE);
				batchChoosePostsViewMap.put(newPosts.postsId, newPosts);
				mIsInBatchMDMode = true;
			}
			else{
				postsContent.setBackgroundResource(R.drawable.post_bg);
				batchChoosePostsViewMap.remove(newPosts.postsId);
				if(batchChoosePostsViewMap.size() < 1){
					mIsInBatchMDMode = false;
					mBottomMenuView.gone();
					mAddImg.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Long-pressing any tile of a group drags the whole group container and enters edit mode,
	 * under the same conditions as a tile long click. The container's tag must belong to a
	 * category (parentId > 0).
	 */
	public boolean onGroupLongClick(View dragView) {
		BaseWordPosts dragPosts = (BaseWordPosts) dragView.getTag();
		dragItemView = mGroupLayoutMap.get(dragPosts.groupId);
		if (!isPullRefreshing && !isEndTemp && isLeftHide && !mIsInDragMode && dragItemView != null && ((BaseWordPosts) dragItemView.getTag()).parentId > 0 && !mIsInBatchMDMode){
			currentPageScroll.setVerticalFadingEdgeEnabled(true);
			isEditing = true;
			currentPageScroll.setRefreshable(!isEditing ? true : false);
			
			isFling = false;

			editMode = POSTS_MODE;
			
	        mTopEditLayout.setVisibility(View.VISIBLE);
			mTopLayout.setVisibility(View.GONE);
			mAddImg.setVisibility(View.VISIBLE);
			
			changePostsStatus(View.VISIBLE);
			dragItemView.destroyDrawingCache();
			dragItemView.setDrawingCacheEnabled(true);
			Bitmap bm = Bitmap.createBitmap(dragItemView.getDrawingCache(true));
			Bitmap bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight());
			DragPostsView dragPostsView = new DragPostsView(DragLogic2.DRAG_MODE_NORMAL, dragItemView, currentPageScroll.getScrollY());
			dragLogic.startDrag(mPostsCate, bitmap, dragPostsView);
			dragItemView.setVisibility(View.INVISIBLE);	
		}
		
		return false;
		
	}
	
	/**
	 * While editing, a click on a recommended group toggles batch selection, and a click on
	 * another group expands it. Outside editing, a tile with tasks opens the task for the touched
	 * quarter. For example, with a tile spanning y 400 to 800 in page coordinates, 500 to 600
	 * opens task 0, 600 to 700 task 1, and 700 to 800 task 2, while the top quarter opens nothing.
	 */
	public void onGroupClick(BaseWordPosts newPosts, View postsContent, boolean isRecommend){
		if(isEditing){
			if(newPosts.time == 4){
				if(isRecommend){
					if(!batchChoosePostsViewMap.containsKey(newPosts.postsId)){
						postsContent.setBackgroundResource(R.drawable.rect_green);
						mBottomMenuView.setVisibility(View.VISIBLE);
						mAddImg.setVisibility(View.VISIBLE);
						batchChoosePostsViewMap.put(newPosts.postsId, newPosts);
						mIsInBatchMDMode = true;
					}
					else{
						postsContent.setBackgroundResource(R.drawable.post_bg);
						batchChoosePostsViewMap.remove(newPosts.postsId);
						if(batchChoosePostsViewMap.size() < 1){
							mIsInBatchMDMode = false;
							mBottomMenuView.gone();
							mAddImg.setVisibility(View.VISIBLE);
						}
					}
				}
				else{
					expansGroup(mGroupListMap.get(newPosts.groupId));
				}
			}
		}
		else{
			if (!isLeftHide) {
				hideLeftMenu();
			}
            else{
            	// a task list posts opens the task under the touched quarter of the posts
            	if(taskListMap.containsKey(newPosts.postsId)){
            		ArrayList<TaskEle> taskList = taskListMap.get(newPosts.postsId);
            		if(taskList != null){
            			if(eventY + currentPageScroll.getScrollY() > newPosts.startY + (newPosts.endY - newPosts.startY)*1/4 && eventY + currentPageScroll.getScrollY() < newPosts.startY + (newPosts.endY - newPosts.startY)*2/4){
            				if(taskList.size() > 0){
            					onGroupItemClick(taskList.get(0).detailUrl);
            				}
            			}
            			else if(eventY + currentPageScroll.getScrollY() > newPosts.startY + (newPosts.endY - newPosts.startY)*2/4 && eventY + currentPageScroll.getScrollY() < newPosts.startY + (newPosts.endY - newPosts.startY)*3/4){
            				if(taskList.size() > 1){
            					onGroupItemClick(taskList.get(1).detailUrl);
            				}
            			}
            			else if(eventY + currentPageScroll.getScrollY() > newPosts.startY + (newPosts.endY - newPosts.startY)*3/4 && eventY + currentPageScroll.getScrollY() < newPosts.startY + (newPosts.endY - newPosts.startY)){
            				if(taskList.size() > 2){
            					onGroupItemClick(taskList.get(2).detailUrl);
            				}
            			}
            		}
            		else{
            			onClickPosts(newPosts);
            		}
            	}
            	else{
            		onClickPosts(newPosts);
            	}
            }
		}
	}
	
	/**
	 * Opens a tile's target. Tiles with defShowUrl "4" open nothing. The others log the visit
	 * through a new Handler that handles no messages, then pick a route: a numeric paramFormat,
	 * then clientUri, then clickUrl.
	 */
	private void onClickPosts(BaseWordPosts baseWordPosts){
		if("4".equals(baseWordPosts.defShowUrl)){

		}
		else{
			ApiClient.visitTemplateLogRequest(new Handler(), 1, application.staffId,
					application.areaCode, String.valueOf(baseWordPosts.postsId), String.valueOf(baseWordPosts.funcId),
					baseWordPosts.title, baseWordPosts.serviceCode, baseWordPosts.serviceParam, baseWordPosts.insttypeId, "android",
					android.os.Build.VERSION.RELEASE, application.versionCode, application.versionName, android.os.Build.MODEL, 
					getString(R.string.UNIDESK_ACTION_USER_VISIT_TEMPLATE_LOG));
			
			if(!StringUtils.isEmpty(baseWordPosts.paramFormat)){
				int num = 0;
				try{
					// A paramFormat that is not a number leaves num at 0, so the tile opens its
					// clickUrl in the web view like the default case.
					num = Integer.parseInt(baseWordPosts.paramFormat);
				}catch(Exception e){
					
				}
		        switch (num) {
				case 1:{
					// Routes that need an account look it up for this staff id. If no account is
					// stored, a binding dialog names the system instead of opening it.
					sysAcctInfo = DBManager.getInstance().qryAcctBySysId(1004, application.staffId);
					if(sysAcctInfo != null){
						Bundle bundle = new Bundle();
						bundle.putString("sid", sysAcctInfo.sid);
						bundle.putSerializable("posts", baseWordPosts);
						CommonUtil.jumpToPage(this, MailListActivity2.class, bundle, false, 0, false);
					}
					else{
						CommonUtil.showBindingConfirmDialog(currentActivity, MessageFormat.format(bindingTips, "OA"), screenWidth);
					}
					break;
				}
				case 2:{
					String param = baseWordPosts.clickUrl;
					Bundle data = new Bundle();
					data.putString("url", StringUtils.makeUrl(param, application.Uname));
		        	data.putSerializable("posts", baseWordPosts);
					CommonUtil.jumpToPage(currentActivity, WebviewActivity2.class, data, false, 0, false);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					break;
				}
				case 5:{
					sysAcctInfo = DBManager.getInstance().qryAcctBySysId(1002, application.staffId);
					if(sysAcctInfo != null){
						// Opens the app through a custom-scheme URI built from the stored account.
						// When no activity handles it, the configured download URL is opened.
						Uri uri = Uri.parse("weAgent://userId/"+sysAcctInfo.acctName+"/"+sysAcctInfo.acctPwd); 
		                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
		            	PackageManager packageManager = getPackageManager();
		                List<ResolveInfo> activities = packageManager.queryIntentActivities(intent,0);
		                boolean isIntentSafe = activities.size() > 0;
		                if(isIntentSafe){
		                    startActivity(intent);
		                }
		                else{
		                	uri = Uri.parse(Constants.getInstance().weAgentApkUrl);
		                    Intent intent2 = new Intent(Intent.ACTION_VIEW,uri);
		                    startActivity(intent2);
		                }
					}
					else{
						CommonUtil.showBindingConfirmDialog(currentActivity, MessageFormat.format(bindingTips, "\u7ffc\u6876\u91d1"), screenWidth);
					}
					break;
				}
				case 6:{
					String param = baseWordPosts.clickUrl;
					Bundle data = new Bundle();
					data.putString("url", StringUtils.makeUrl(param, application.Uname));
		        	data.putSerializable("posts", baseWordPosts);
					CommonUtil.jumpToPage(currentActivity, WebviewActivity2.class, data, false, 0, false);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					break;
				}
				case 7:{
					sysAcctInfo = DBManager.getInstance().qryAcctBySysId(1003, application.staffId);
					if(sysAcctInfo != null){
						startActivity("Kuaisale", sysAcctInfo.acctName, sysAcctInfo.acctPwd, application.areaCode);
					}
					else{
						CommonUtil.showBindingConfirmDialog(currentActivity, MessageFormat.format(bindingTips, "\u624b\u673a\u5f00\u5e97"), screenWidth);
					}
					break;
				}
				case 9:{
					// Launches an explicit activity in another package. If it is not installed,
					// the tile's download address is opened.
					String pkg = "com.fr.q.activity";
					String cls = "com.fr.q.activity.Welcome";
					ComponentName componet = new ComponentName(pkg, cls);
					Intent intent = new Intent();
					intent.setComponent(componet);
					PackageManager packageManager = getPackageManager();
					List<ResolveInfo> activities = packageManager.queryIntentActivities(intent,0);
					boolean isIntentSafe = activities.size() > 0;
					if(isIntentSafe){
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						ctx.startActivity(intent);
					}
					else{
						Uri uri = Uri.parse(baseWordPosts.appDownloadAddress);
			            Intent intent2 = new Intent(Intent.ACTION_VIEW,uri);
			            startActivity(intent2);
					}
					break;
				}
				default:{
					String param = baseWordPosts.clickUrl;
					Bundle data = new Bundle();
					data.putString("url", StringUtils.makeUrl(param, application.Uname));
		        	data.putSerializable("posts", baseWordPosts);
					CommonUtil.jumpToPage(currentActivity, WebviewActivity2.class, data, false, 0, false);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					break;
				}
		        }
			}else if(!StringUtils.isEmpty(baseWordPosts.clientUri)){
				sysAcctInfo = DBManager.getInstance().qryAcctBySysUri(baseWordPosts.clientUri, application.staffId);
				// A tile that requires a bound account but has none shows the binding dialog.
				// Without that requirement, the app is opened with or without stored credentials.
				if(!StringUtils.isEmpty(baseWordPosts.bindAccountServiceCode) && sysAcctInfo == null){
					if(sysAcctInfo == null){
						CommonUtil.showBindingConfirmDialog(this, MessageFormat.format(bindingTips, baseWordPosts.funcName), screenWidth);
					}
				}
				else{
					if(CommonUtil.hasThridApp(baseWordPosts.clientUri, this)){
						Uri uri = Uri.parse(StringUtils.makeUrl(baseWordPosts.clientUri, application.Uname));
						Intent intentOpen = new Intent(Intent.ACTION_VIEW, uri);
						intentOpen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						if(sysAcctInfo == null){
							startActivity(intentOpen);
						}else{
							try {
								// With stored credentials, tiles whose funcId is above 500 open
								// through CommonUtil.openThridApp, and the others through the
								// second startActivity overload. Any exception is only printed.
								if(baseWordPosts.funcId > 500){
									CommonUtil.openThridApp(baseWordPosts.clientUri, sysAcctInfo.acctName, sysAcctInfo.acctPwd, application.areaCode, application.staffId, 
											baseWordPosts.appDownloadAddress, application.Uname, this);
								}else{
									startActivity(baseWordPosts.clientUri, sysAcctInfo.acctName, sysAcctInfo.acctPwd, application.areaCode, application.staffId, 
											baseWordPosts.appDownloadAddress);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					else if(baseWordPosts.appDownloadAddress != null) {
						Uri uri = Uri.parse(baseWordPosts.appDownloadAddress);
			            Intent intentDownload = new Intent(Intent.ACTION_VIEW,uri);
			            startActivity(intentDownload);
					}
				}
			}else if(!StringUtils.isEmpty(baseWordPosts.clickUrl)){
				String param = baseWordPosts.clickUrl;
				Bundle data = new Bundle();
				data.putString("url", StringUtils.makeUrl(param, application.Uname));
	        	data.putSerializable("posts", baseWordPosts);
				CommonUtil.jumpToPage(currentActivity, WebviewActivity2.class, data, false, 0, false);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	}
	
	/**
	 * Opens a task's detail URL, with the user name added by StringUtils.makeUrl, in the web view
	 * with a slide animation.
	 */
	public void onGroupItemClick(String url){
		Bundle data = new Bundle();
		data.putString("url", StringUtils.makeUrl(url, application.Uname));
		CommonUtil.jumpToPage(this, WebviewActivity2.class, data, false, 0, false);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	/**
	 * Records a tile moved from one category to another. Moves out of a recommended category are
	 * applied through applyPushPostsMap, and all other moves go to updatePostsForCateMap.
	 */
	public void moveBaseWordPosts(BaseWordPosts oldCate, BaseWordPosts newCate, BaseWordPosts tmpCate){
		if(oldCate.isRecommend){
			applyPushPostsMap.put(newCate.postsId, newCate);
			// an emptied recommend category is removed and the following categories move up
			if(mPostsMap.get(oldCate.postsId) == null || mPostsMap.get(oldCate.postsId).size() == 0){
				mPostsMap.remove(oldCate.postsId);
				cateLayoutMap.remove(oldCate.postsId);
				mPostsCate.remove(oldCate);
				Collections.sort(mPostsCate);
				int lastCateEndY = oldCate.startY;
				for(int i=oldCate.index; i<mPostsCate.size(); i++){
					BaseWordPosts tmpCate2 = mPostsCate.get(i);
					tmpCate2.index--;
					tmpCate2.row--;
					int height = tmpCate2.endY - tmpCate2.startY;
					if(i > oldCate.index){
						lastCateEndY = mPostsCate.get(i-1).endY;
					}
					tmpCate2.startY = lastCateEndY;
					tmpCate2.endY = tmpCate2.startY + height;
				}
	            tabContainer.setBaseWordPostsList(mPostsCate, true);

	            if (deskPagerAdapter != null) {
		            deskPagerAdapter = null;
		            refreshPagerAdapter(false);
	            }
	    		if(mPostsCate.size() > 0){
	    			currentPageScroll = cateScrollMap.get(mPostsCate.get(currentTabIndex).postsId);
	    		}
	    		
	    		if(mPostsCate.size() < 1){
					isFling = true;
					mIsInDragMode = false;
				}
			}
		}else{
			updatePostsForCateMap.put(newCate.postsId, newCate);
		}
	}
	
	public void handLeftMenu(View view){
		if (isLeftHide) {
            showLeftMenu();
        }
        else{
            hideLeftMenu();
        }
	}

	/**
	 * Opens the category editor. The locked categories are taken out of the list the pager shows
	 * first, and the remaining ones are renumbered. onActivityResult later reloads or puts the
	 * locked ones back.
	 */
	public void tabEditEntrance(View view) {
		if (!isEditing){
			mPostsCate.removeAll(uneditableCates);
			// the pager shows this list: it must learn that it changed
			deskPagerAdapter.notifyDataSetChanged();
			for(int index=0; index<mPostsCate.size(); index++){
				mPostsCate.get(index).index = index;
				if(index == currentTabIndex){
					mPostsCate.get(index).isFocusTab = true;
				}
			}
			Bundle bundle = new Bundle();
			bundle.putInt("uneditableSize", uneditableCates.size());
			CommonUtil.jumpToPage(this, EditPostsCategoryActivity.class, bundle, true, EDIT_CATEGORY_REQUEST_CODE, false);
		}
	}
	
	/**
	 * The personal info page gets the staff id as the user name and a copy of the current role
	 * list.
	 */
	public void personalInfo(View view){
		Bundle data = new Bundle();
		PersonalInfo info = new PersonalInfo();
		info.realName = application.userName;
		info.userName = application.staffId;
		info.areaName = Constants.areaCodeNameMap.get(application.areaCode);
		info.roleInfos = new ArrayList<RoleInfo>();
		info.roleInfos.addAll(roles);
		data.putSerializable("personalInfo",info);
        CommonUtil.jumpToPage(this,PersonalInfoActivity.class, data, false, 0, false);
        hideLeftMenu();
	}
	
	/**
	 * Opens the knowledge page URL with the user name added and an empty keyWord parameter
	 * appended.
	 */
	public void knowledge(View view){
		Bundle data = new Bundle();
		data.putString("url", StringUtils.makeUrl(Constants.getInstance().knowledgeUrl
				, application.Uname) + "&keyWord=");
        CommonUtil.jumpToPage(this, WebviewActivity2.class, data, false, 0, false);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        hideLeftMenu();
	}
	
	public void setting(View view){
		CommonUtil.jumpToPage(this, SettingsActivity2.class, null, false, 0, false);
        hideLeftMenu();
	}
	
	/**
	 * Enters edit mode on the current page unless there are no categories or the page is locked,
	 * in which case a message is shown. Opening edit mode also clears the new-template marker.
	 */
	public void editPage(View view){
		if(mPostsCate == null || mPostsCate.size() == 0){
			CommonUtil.showMessage(ctx, "\u4eb2\uff0c\u5f53\u524d\u6ca1\u6709\u5206\u7c7b\u53ef\u7f16\u8f91\u54e6~");
			return;
		}
		if("lock".equals(mPostsCate.get(currentTabIndex).description)){
			CommonUtil.showMessage(ctx, "\u4eb2\uff0c\u8fd9\u4e2a\u5206\u7c7b\u4e0d\u80fd\u88ab\u7f16\u8f91\u54e6~");
			return;
		}
		haveNewTemplate = false;
		mRightMenuView.showHaveNewTemplateImageView(View.GONE);
		mMoreSt2.setImageResource(R.drawable.more_st2);
		mRightMenuView.dismissPopupWindow();
		if (deskPagerAdapter != null) {
			isEditing = true;
			if(currentPageScroll != null){
				currentPageScroll.setRefreshable(!isEditing ? true : false);
			}
			
			isFling = false;
	
			editMode = POSTS_MODE;
			
	        mTopEditLayout.setVisibility(View.VISIBLE);
			mTopLayout.setVisibility(View.GONE);
			mAddImg.setVisibility(View.VISIBLE);
			
			changePostsStatus(View.VISIBLE);
	    }
	}
	
	/**
	 * Reloads the whole configuration and the template types. uneditableCates is emptied first, so
	 * the reload starts with no locked categories.
	 */
	public void refreshPage(View view, boolean refreshTab){
		tabContainer.setRefreshTab(refreshTab);
        mRightMenuView.dismissPopupWindow();
		CommonUtil.showCommonProgressDialog(currentActivity, handler, "\u5237\u65b0\u6570\u636e", true);
		uneditableCates.clear();
		getAllPosts(GET_All_POSTS);
		ApiClient.getTemplateType(handler, GET_TEMPLATE_LIST0, application.staffId, "android", application.areaCode, 
				getString(R.string.DESKCFG_ACTION_QUERY_ALL_TEMP_TYPE));
	}
	
	/**
	 * Only leaves batch mode and hides the bottom menu. batchChoosePostsViewMap is left as it is.
	 * moveConfirm and batchDelete below do the same.
	 */
	public void cancel(View view){
		mIsInBatchMDMode = false;
		mAddImg.setVisibility(View.VISIBLE);
		mBottomMenuView.setVisibility(View.GONE);
	}
	
	private void moveConfirm(View view){
		mIsInBatchMDMode = false;
		mAddImg.setVisibility(View.VISIBLE);
		mBottomMenuView.setVisibility(View.GONE);
	}
	
	private void batchDelete(View view){
		mIsInBatchMDMode = false;
        mBottomMenuView.setVisibility(View.GONE);
        mAddImg.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Toggles the right popup menu, anchoring it 183dp from the right edge and 8dp up over the top
	 * bar.
	 */
	public void showRightPopMenu(View v) {
		if (mRightMenuView.getPopupWindow() != null
				&& mRightMenuView.getPopupWindow().isShowing()) {
			mRightMenuView.dismissPopupWindow();
		} else {
			mRightMenuView.initPopupWindow(haveNewTemplate);
			mRightMenuView.setMenuItemClickListener(this);
			mRightMenuView.getPopupWindow().showAsDropDown(mTopLayout, screenWidth - DensityUtil.dip2px(ctx, 183), -DensityUtil.dip2px(ctx, 8));
		}
	}
	
	@Override
	public void itemClick(View view, Object object) {
		// Handles clicks from the left, right and bottom menus, all of which report through this
		// listener.
		switch (view.getId()) {
		case R.id.cancleLayout:
			cancel(view);
			break;
		case R.id.deleteLayout:
			batchDelete(view);
			break;
		case R.id.moveConfirmButton:
			moveConfirm(view);
			break;
		case R.id.user_layout:
			personalInfo(view);
			break;
		case R.id.setting_layout:
			setting(view);
			break;
		case R.id.knowledge_outside_layout:
			knowledge(view);
			break;
		case R.id.edit_layout:
			editPage(view);
			break;
		case R.id.refresh_layout:
			refreshPage(view, true);
			break;
		}
	}

	@Override
	public void handleMovePosts(BaseWordPosts oldBaseWordPosts, BaseWordPosts newBaseWordPorts, BaseWordPosts tempBaseWordPosts) {
		moveBaseWordPosts(oldBaseWordPosts, newBaseWordPorts, tempBaseWordPosts);
	}

	@Override
	public void handleResetFillPostsContainer(BaseWordPosts cate, ConcurrentHashMap<Long, BaseWordPosts> updPostsMap, BaseWordPosts dragPosts, int onDragX, int onDragY) {
		ArrayList<BaseWordPosts> pagePostsList = mPostsMap.get(cate.postsId);
		refreshPagePostsPosition(cate, pagePostsList, updPostsMap, dragPosts, onDragX, onDragY, true, false);
	}

	@Override
	public void handleInvalidatePostsEnd(long cateId, BaseWordPosts removeObj) {
		invalidatePostsEnd(cateId, removeObj);
	}

	@Override
	public void handleResetPostPosition(BaseWordPosts cate, ArrayList<BaseWordPosts> postsList, boolean needAnimation) {
		refreshPagePostsPosition(cate, postsList, null, null, 0, 0, needAnimation, false);
	}

	@Override
	public void handleSendUpdatePostsRequest(BaseWordPosts posts, BaseWordPosts parentCate, int what) {
		// The update is sent right away. The tile is then tracked so fillGroupIdEnd can fill in
		// its group id once the refreshed configuration arrives.
		dragLogic.updatePostsRequest(what, parentCate, posts, UniDeskActivity2.this);
		// remember the posts so its new group id can be filled in after the refresh
		postsGId0Map.put(posts.postsId, posts);
		postsIdGId0 = posts.postsId;
	}

	@Override
	public void handleRefreshPostsPosition(BaseWordPosts focusCategoryPosts,
			BaseWordPosts destCategoryPosts,
			ArrayList<BaseWordPosts> pagePostsList,
			ConcurrentHashMap<Long, BaseWordPosts> updatePostsMap,
			BaseWordPosts dragPosts, int onDragX, int onDragY,
			boolean needAnimation, boolean isMoveOption) {
		// Lays out the page the tile was dropped on, then builds the tile's view there, animating
		// it in from the drop point.
		refreshPagePostsPosition(focusCategoryPosts, pagePostsList, updatePostsMap, dragPosts, onDragX, onDragY, needAnimation, isMoveOption);
		addPostsToLayout(dragPosts, focusCategoryPosts, destCategoryPosts.postsId, onDragX, onDragY);
	}

	@Override
	public void handleAfterDeletePosts() {
		afterDeletePosts();
	}

	@Override
	public void handleEndTemplateDrag(int endTag, BaseWordPosts templatePosts) {
		// END_TEMPLATE_DRAG_ADD keeps the dropped template as the only pending add and shows the
		// progress dialog. END_TEMPLATE_DRAG_UP ends the template drag, and END_TEMPLATE_CLEAR
		// releases the drag snapshot.
		if(endTag == END_TEMPLATE_DRAG_ADD){
			addInsts.clear();
			addInsts.add(templatePosts);
			CommonUtil.showCommonProgressDialog(this, handler, "\u6dfb\u52a0\u78c1\u8d34", false);
		}
		else if(endTag == END_TEMPLATE_DRAG_UP){
			isEndTemp = false;
			mIsInDragMode = false;
		}
		else if(endTag == END_TEMPLATE_CLEAR){
			clearDragItemView();
		}
	}

	@Override
	public void handleInvalidatePostsData(int invalidateMode,
			BaseWordPosts dragPosts, int x, int y) {
		// Normal, group (time 4) and 1x1 drops all go through invalidatePostsData.
		// INVALIDATE_CLEAR only releases the drag snapshot.
		if(invalidateMode == INVALIDATE_NORMAL || invalidateMode == INVALIDATE_TIME_4 
				|| invalidateMode == INVALIDATE_1X1){
			invalidatePostsData(dragPosts, x, y);
		}
		else if(invalidateMode == INVALIDATE_CLEAR){
			clearDragItemView();
		}
	}

	@Override
	public void handleEndGroupDrag(int endGroupDragTag, WindowManager.LayoutParams windowsParams, BaseWordPosts dragPosts) {
		if(endGroupDragTag == END_GROUP_DRAG_IN){
			int endX = windowsParams.x;
			// A drop inside the expanded group is converted to the group's content coordinates by
			// adding its scroll offset.
			int endY = windowsParams.y + expansLayout.scrollView.getScrollY();
			expansLayout.invalidatePosts(dragPosts, endX, endY);
		}
		else if(endGroupDragTag == END_GROUP_DRAG_OUT){
			// A tile dragged out of a group is remembered, so its new group id can be filled in by
			// fillGroupIdEnd.
			postsGId0 = dragPosts;
		}
		else if(endGroupDragTag == END_GROUP_CLEAR){
			clearDragItemView();
		}
	}
	/**
	 * Releases the drag snapshot by resetting the cache background, freeing the cache and
	 * forgetting the view.
	 */
	private void clearDragItemView(){
		if(dragItemView != null){
			dragItemView.setDrawingCacheBackgroundColor(getResources().getColor(R.color.transparent));
			dragItemView.destroyDrawingCache();
			dragItemView = null;
		}
	}

	@Override
	public void callbackAddTemplate(TemplateContainerPager templateContainerPager, BaseWordPosts templatePosts) {
		addTempLayout(templateContainerPager, templatePosts);
	}
	
	
	@Override
	public int getCurrentTabIndex() {
		return this.currentTabIndex;
	}

	@Override
	public void setBatchChoosePostsMap(
			ConcurrentHashMap<Long, BaseWordPosts> batchChoosePostsMap) {
		// The setters below replace the activity's instance with the caller's. Objects that took
		// the old instance earlier, such as the bottom menu, keep using the old one.
		batchChoosePostsViewMap = batchChoosePostsMap;
	}

	@Override
	public ConcurrentHashMap<Long, BaseWordPosts> getBatchChoosePostsMap() {
		return batchChoosePostsViewMap;
	}

	@Override
	public void setDeleteRecommendList(
			ArrayList<BaseWordPosts> deleteRecommendList) {
		this.delRecommendInsts = deleteRecommendList;
	}
	
	@Override
	public ArrayList<BaseWordPosts> getDeleteRecommendList() {
		return this.delRecommendInsts;
	}

	@Override
	public void setDeleteList(ArrayList<BaseWordPosts> deleteList) {
		deletePostsList = deleteList;
	}

	@Override
	public ArrayList<BaseWordPosts> getDeleteList() {
		return deletePostsList;
	}

	@Override
	public void setDeleteGroupIdsMap(
			ConcurrentHashMap<Long, Long> deleteGroupIdsMap) {
		delGroupIdsMap = deleteGroupIdsMap;
	}

	@Override
	public ConcurrentHashMap<Long, Long> getDeleteGroupIdsMap() {
		return delGroupIdsMap;
	}

	@Override
	public void setGroupListMap(
			ConcurrentHashMap<Long, ArrayList<BaseWordPosts>> groupListMap) {
		mGroupListMap = groupListMap;
	}

	@Override
	public ConcurrentHashMap<Long, ArrayList<BaseWordPosts>> getGroupListMap() {
		return mGroupListMap;
	}

	@Override
	public void setGroupLayoutMap(ConcurrentHashMap<Long, View> groupLayoutMap) {
		mGroupLayoutMap = groupLayoutMap;
	}

	@Override
	public ConcurrentHashMap<Long, View> getGroupLayoutMap() {
		return mGroupLayoutMap;
	}


	@Override
	public void setUpdateGroupIdMapforDelete(
			ConcurrentHashMap<Long, BaseWordPosts> updateGroupIdMapforDelete) {
		updateGroupIdMapforDel = updateGroupIdMapforDelete;
	}

	@Override
	public ConcurrentHashMap<Long, BaseWordPosts> getUpdateGroupIdMapforDelete() {
		return updateGroupIdMapforDel;
	}

	@Override
	public void setMemoryDragToGroupMap(
			ConcurrentHashMap<Long, Long> memoryDragToGroupMap) {
		memDragToGrpMap = memoryDragToGroupMap;
	}

	@Override
	public ConcurrentHashMap<Long, Long> getMemoryDragToGroupMap() {
		return memDragToGrpMap;
	}


	@Override
	public void setViewPager(CustomViewPager customViewPager) {
		mPager = customViewPager;
	}

	@Override
	public CustomViewPager getCustomViewPager() {
		return mPager;
	}
	

	/**
	 * Prepares a page the pager adapter has created. It clears the tile container, gives it the
	 * grid sizes, registers the page and its scroll view under the category id, and starts the
	 * background layout of the category's tiles.
	 */
	@Override
	public void addCategoryLayout(PageView pageView, final BaseWordPosts categoryPosts) {
		PageViewGroup pageViewGroup = pageView.getPageViewGroup();
		pageViewGroup.setTag(0);
		pageViewGroup.removeAllViews();
		pageViewGroup.setOneTimeWidth(postsWidth);
		pageViewGroup.setOneTimeHeight(postsHeight);
		pageViewGroup.setScreenWidth(screenWidth);
		pageViewGroup.setScreenHeight(screenHeight);
		pageViewGroup.setStatusBarHeight(statusBarHeight);
		
		ElasticScrollView2 scroll = pageView.getScroll();
		LinearLayout scrollLinearLayout = pageView.getScrollLinearLayout();
		scroll.initView(scrollLinearLayout);
		scroll.setVerticalFadingEdgeEnabled(false);
		cateScrollMap.put(categoryPosts.postsId, scroll);
		cateLayoutMap.put(categoryPosts.postsId, pageView);
		
    	pageView.setTag(categoryPosts);
    	
		// A pull on a recommended page queries the push info again, and a pull on any other page
		// reloads only that category. Both reset the tab's undo count and set isPullRefreshing,
		// which blocks touches until onReceiveData.
		scroll.setOnRefreshListener(new ElasticScrollView2.OnRefreshListener() {
			@Override
			public void onRefresh() {
				categoryPosts.undoCount = 0;
				isPullRefreshing = true;
		    	if(categoryPosts.isRecommend){
		    		ApiClient.queryPushInfo(handler, PULL_QUERY_PUSH_POSTS, application.staffId, application.areaCode, "android", 
		    				getString(R.string.DESKCFG_ACTION_QUERY_PUSH_INFO));
		    	}
		    	else{
		    		ApiClient.getPostsByCateId(handler, PULL_GEY_CATE_POSTS, application.staffId,
							application.areaCode, "android", categoryPosts.postsId, 
							getString(R.string.DESKCFG_ACTION_QUERY_PAGE_CONFIG));
		    	}
			}
		});
		scroll.setRefreshable(!isEditing ? true : false);
		
		initPostsLogic(categoryPosts);
	}

}
