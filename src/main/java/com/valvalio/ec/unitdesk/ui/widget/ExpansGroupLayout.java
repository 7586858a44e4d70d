/*
 * Shows one group of desktop tiles expanded in a vertical scroll view, lets the user delete and
 * reorder them, and reports the changes to the hosting activity. The constructor deep-copies the
 * group, then initGroupInLogic sorts it, gives each member a postsIndex and a startY/endY span,
 * and builds one tile view per member; building a tile also sends a badge-count request whose
 * replies go to the caller's handler. For a drag, getDragItemView picks the tile under a touch,
 * invalidatePosts finds the tile it lands on, and invalidatePostsData shifts the spans between the
 * two tiles. delPosts closes the gap left by a deletion. Both record every moved member in the
 * host's updateGroupIdMap, and postsLayoutMap links each postsId to its view.
 */
package com.valvalio.ec.unitdesk.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.datastore.CommonApplication;
import com.valvalio.ec.unitdesk.datastore.Constants;
import com.valvalio.ec.unitdesk.datastore.db.DBManager;
import com.valvalio.ec.unitdesk.models.BaseWordPosts;
import com.valvalio.ec.unitdesk.models.desktop.SysAcctInfo;
import com.valvalio.ec.unitdesk.models.http.TaskEle;
import com.valvalio.ec.unitdesk.net.ApiClient;
import com.valvalio.ec.unitdesk.ui.activity.UniDeskActivity;
import com.valvalio.ec.unitdesk.utils.CommonUtil;
import com.valvalio.ec.unitdesk.utils.DensityUtil;
import com.valvalio.ec.unitdesk.utils.Log;
import com.valvalio.ec.unitdesk.utils.StringUtils;
import com.valvalio.ec.unitdesk.web.TestWebView;
import com.blueware.agent.android.util.OneapmWebViewClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;

public class ExpansGroupLayout extends LinearLayout implements View.OnClickListener {

	public final static String TAG = "ExpansGroupLayout";

	/**
	 * Request codes handed to ApiClient along with the handler, one code per kind of count or list
	 * query. countCodes() lists them in the order requestCount reads them.
	 */
	public final static int QUERY_MSG_NUM = 100001;
	public final static int QUERY_TODO_NUM = 100002;
	public final static int QUERY_NT_NUM = 100003;
	public final static int GET_NUM = 200001;
	public final static int QUERY_WEAGENT_NUM = 100005;
	public final static int QUERY_MAIL_NUM = 100006;
	public final static int QUERY_TASK_LIST = 200002;

	SysAcctInfo acct;

	private LayoutInflater mInflater;

	private Context ctx;

	/**
	 * This layout's own copy of the group, kept sorted, with postsIndex meant to match each
	 * member's list position.
	 */
	public ArrayList<BaseWordPosts> groupInsData;
	public ExpansGroupLayoutCallback callback;

	int screenWidth;
	int screenHeight;

	int postsWidth;
	int postsHeight;

	Handler handler;

	/**
	 * The tile whose delete was last confirmed.
	 */
	public View delView;

	public ScrollView scrollView;

	/**
	 * Y of the latest touch, relative to this layout; it is set on every dispatched event and read
	 * by the tap-to-exit check.
	 */
	int eventY;

	/**
	 * Maps postsId to its tile view; the drag and delete code finds views here to animate them.
	 */
	public ConcurrentHashMap<Long, View> postsLayoutMap =new ConcurrentHashMap<Long, View>();
	
	public ConcurrentHashMap<Long, ArrayList<TaskEle>> taskListMap =new ConcurrentHashMap<Long, ArrayList<TaskEle>>();

	public ExpansGroupLayout(Context context, AttributeSet attrs,
			int screenWidth, int screenHeight, int postsWidth, int postsHeight,
			ArrayList<BaseWordPosts> groupInsData, Handler handler,
			ExpansGroupLayoutCallback callback) {
		super(context, attrs);
		ctx = context;
		this.handler = handler;
		this.callback = callback;
		LayoutInflater.from(ctx).inflate(R.layout.expans_group_layout, this,
				true);
		mInflater = LayoutInflater.from(ctx);
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		scrollView = (ScrollView) findViewById(R.id.scroll);
		scrollView.setVerticalFadingEdgeEnabled(false);
		this.postsWidth = postsWidth;
		this.postsHeight = postsHeight;
		try {
			// The group is deep-copied through serialization, so moving spans here does not change
			// the caller's list. If the copy fails, groupInsData stays null and the setup below is
			// skipped.
			this.groupInsData = (ArrayList<BaseWordPosts>) cloneObject(groupInsData);
		} catch (Exception e) {
			e.printStackTrace();
		}

		postsGroup = (ExpansViewGroup) findViewById(R.id.group_in_layout);
		postsGroup.setClickable(true);
		postsGroup.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});

		postsGroup.setOnClickListener(this);

		if(null!=this.groupInsData&& this.groupInsData.size() > 0){
			initGroupInLogic();
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) postsGroup.getLayoutParams();
			// The group is sized to span from the first start to the last end. For example, with
			// three 200px tiles at 240, 450 and 660, the height is 860 - 240 = 620.
			lp.height =  this.groupInsData.get(groupInsData.size() - 1).endY - this.groupInsData.get(0).startY;
			postsGroup.setLayoutParams(lp);
		}

		this.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap on the layout itself closes the group only near the edges. For example, at
				// a density where 100dp is 200px and screenHeight is 1920, it closes when eventY
				// is under 200 or over 1720.
				if (eventY < DensityUtil.dip2px(ctx, 100)
						|| eventY > screenHeight
								- DensityUtil.dip2px(ctx, 100)) {
					callback.exitExpansGroup(ExpansGroupLayout.this.groupInsData);
				}
			}
		});

	}

	/**
	 * Serializes obj to bytes and reads it back, which gives a copy that shares no objects with
	 * the input. Everything reachable from obj must be Serializable, or writeObject throws.
	 */
	public Object cloneObject(Object obj) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(obj);
		ByteArrayInputStream bais = new ByteArrayInputStream(
				baos.toByteArray());
		ObjectInputStream ois = new ObjectInputStream(bais);
		return ois.readObject();
	}

	ExpansViewGroup postsGroup;

	private void initGroupInLogic() {
		if (groupInsData.size() < 1) {
			return;
		}
		// The sort uses BaseWordPosts' natural order; positions are then numbered in that order.
		Collections.sort(groupInsData);

		for (int i = 0; i < groupInsData.size(); i++) {

			BaseWordPosts sortPosts = groupInsData.get(i);

			sortPosts.postsIndex = i;

			// Each tile is postsHeight*2 tall, and a margin separates tiles, below a 120dp top
			// offset. For example, with postsHeight 100, a margin of 10 and 120dp = 240px, index 0
			// spans 240 to 440 and index 1 spans 450 to 650.
			sortPosts.startY = DensityUtil.dip2px(ctx, 120)
					+ (postsHeight * 2 + getResources().getDimensionPixelSize(
							R.dimen.work_space_margin1))
					* sortPosts.postsIndex;
			sortPosts.endY = sortPosts.startY + postsHeight * 2;
		}

		for (BaseWordPosts posts : groupInsData) {
			addPostsLayoutInsGroup(posts, 0, 0, 0);
		}
	}

	/**
	 * Inflates one tile for newPosts, fills it by layout kind, adds it to postsGroup and to
	 * postsLayoutMap, wires delete, long-click and click, then asks for its badge count. maxRow,
	 * onDragX and onDragY are not read here.
	 */
	private void addPostsLayoutInsGroup(final BaseWordPosts newPosts, int maxRow,
			int onDragX, int onDragY) {
		int resource = R.layout.word_posts_3;
		// defShowUrl selects the layout: "1" gives layout 1, anything containing "http" gives the
		// web layout, and "3" gives layout 44. Empty or any other value keeps layout 3.
		if (!StringUtils.isEmpty(newPosts.defShowUrl)) {
			if ("1".equals(newPosts.defShowUrl)) {
				resource = R.layout.word_posts_1;
			} else if (newPosts.defShowUrl.contains("http")) {
				resource = R.layout.word_posts_2;
			} else if ("3".equals(newPosts.defShowUrl)) {
				resource = R.layout.word_posts_44;
			}
		}
		final View view = mInflater.inflate(resource, null);
		view.setTag(newPosts);
		
		final LinearLayout iconDel = (LinearLayout) view
				.findViewById(R.id.ic_del);
		
		final View postsContent = view.findViewById(R.id.posts_content);

		if (resource == R.layout.word_posts_2) {
			TestWebView webview = (TestWebView) view.findViewById(R.id.webview);
			int width = 0;
			int height = 0;
			// time sets the web view size: 1 is one cell, 2 is two cells wide, and 4 is two by
			// two. Any other value leaves the size at 0 by 0. The width subtracts 5dp and then 2 ×
			// 5dp more.
			if (newPosts.time == 1) {
				width = postsWidth - DensityUtil.dip2px(ctx, 5)
						- DensityUtil.dip2px(ctx, 5) * 2;
				height = postsHeight - DensityUtil.dip2px(ctx, 5);

			} else if (newPosts.time == 2) {

				width = postsWidth * 2
						+ getResources().getDimensionPixelSize(
								R.dimen.work_space_margin1)
						- DensityUtil.dip2px(ctx, 5)
						- DensityUtil.dip2px(ctx, 5) * 2;
				height = postsHeight - DensityUtil.dip2px(ctx, 5);

			} else if (newPosts.time == 4) {
				width = postsWidth * 2
						+ getResources().getDimensionPixelSize(
								R.dimen.work_space_margin1)
						- DensityUtil.dip2px(ctx, 5)
						- DensityUtil.dip2px(ctx, 5) * 2;
				height = postsHeight * 2 - DensityUtil.dip2px(ctx, 5);

			}

			webview.setLayoutParams(new RelativeLayout.LayoutParams(width,
					height));
			webview.setOwnTouch(false);
			// The size is appended in dp as extra parameters joined with &.
			webview.loadUrl(newPosts.defShowUrl + "&height="
					+ DensityUtil.px2dip(ctx, height) + "&width="
					+ DensityUtil.px2dip(ctx, width));
			Log.e(TAG, newPosts.defShowUrl + "&height="
					+ DensityUtil.px2dip(ctx, height) + "&width="
					+ DensityUtil.px2dip(ctx, width));

			webview.setWebViewClient(new OneapmWebViewClient() {

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
				}

				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
				}
			});

		} else {
			TextView postTitle = (TextView) view.findViewById(R.id.post_title);
			postTitle.setText(newPosts.title);
		}

		if (!StringUtils.isEmpty(newPosts.bgColor)) {
			Log.e(TAG, newPosts.bgColor);
			// bgColor is a hex color without the leading #. Color.parseColor throws
			// IllegalArgumentException on a value it cannot read.
			postsContent.setBackgroundColor(Color.parseColor("#"
					+ newPosts.bgColor));

			if (!StringUtils.isEmpty(newPosts.bgColor)) {
				Log.e(TAG, newPosts.bgColor);
				postsContent.setBackgroundColor(Color.parseColor("#"
						+ newPosts.bgColor));

				TextView tv1 = (TextView) view.findViewById(R.id.tv1);
				TextView tv2 = (TextView) view.findViewById(R.id.tv2);
				TextView tv3 = (TextView) view.findViewById(R.id.tv3);

				// tv1 to tv3 are present only in some tile layouts, hence the null checks.
				if (tv1 != null) {
					tv1.setTextColor(Color.parseColor("#" + newPosts.bgColor));
				}

				if (tv2 != null) {
					tv2.setTextColor(Color.parseColor("#" + newPosts.bgColor));
				}

				if (tv3 != null) {
					tv3.setTextColor(Color.parseColor("#" + newPosts.bgColor));
				}

			}

		}

		if (resource == R.layout.word_posts_3) {
			ImageView icon = (ImageView) view.findViewById(R.id.ic_posts);
			if (!StringUtils.isEmpty(newPosts.iconName)) {
				ApiClient.loadImage(Constants.getInstance().iconUrl
						+ newPosts.iconName, icon);
			}
		}

		// The delete badge is shown on every tile.
		iconDel.setVisibility(View.VISIBLE);

		// Every tile gets a two-by-two cell size, whatever its time value.
		view.setLayoutParams(new LinearLayout.LayoutParams(postsWidth * 2
				+ getResources().getDimensionPixelSize(R.dimen.work_space_margin1),
				postsHeight * 2));

		view.setClickable(true);
		
		postsGroup.addView(view);

		postsLayoutMap.put(newPosts.postsId, view);
		
		iconDel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final View delInstView = mInflater.inflate(
						R.layout.del_category_dialog, null);
				TextView tip = (TextView) delInstView.findViewById(R.id.tip);
				tip.setText(ctx.getString(R.string.del_inst_tip));
				// ctx must be an Activity for the dialog.
				final Dialog dialog = CommonUtil
						.showDialog(
								(Activity) ctx,
								delInstView,
								screenWidth
										- getResources()
												.getDimensionPixelSize(
														R.dimen.dialog_margin)
										* 2,
								DensityUtil.dip2px(ctx, 180));

				Button confirm = (Button) delInstView
						.findViewById(R.id.confirmBtn);

				confirm.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The post is recorded in the activity's deleted posts before the tile is
						// removed from this group.
						delView = view;
						// Recording comes before delPosts, which removes the tile and shifts the
						// rest.
						deletedPosts().add(newPosts);
						delPosts(delView);
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				});

				Button cancel = (Button) delInstView
						.findViewById(R.id.cancelBtn);
				cancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				});

			}
		});

		view.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return onPostsLongClick(view, newPosts);
			}
		});

		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onPostsClick(view, postsContent, newPosts);
			}
		});

		// 判断是否需要刷新当前位置角标
		if (!requestCount(ctx, handler, newPosts, countCodes())
				&& resource != R.layout.word_posts_2 && resource == R.layout.word_posts_3) {
			StringUtils.isEmpty(newPosts.iconName);
		}

	}

	/**
	 * Asks for the badge count of one tile, by its paramFormat, or by its serviceCode when it has no
	 * paramFormat. codes are the reply codes in the order QUERY_TODO_NUM, QUERY_NT_NUM,
	 * QUERY_MSG_NUM, QUERY_WEAGENT_NUM, QUERY_MAIL_NUM, GET_NUM, QUERY_TASK_LIST; each reply carries
	 * the tile's postsId. Returns false when the tile has neither.
	 */
	public static boolean requestCount(Context ctx, Handler handler, BaseWordPosts newPosts, int[] codes) {
		SysAcctInfo acct;
		if (!StringUtils.isEmpty(newPosts.paramFormat)) {

			// Integer.parseInt throws NumberFormatException on a non-numeric paramFormat.
			int cat = Integer.parseInt(newPosts.paramFormat);

			switch (cat) {
			case 3:

				ApiClient.queryNtNum(handler, codes[1],
						CommonApplication.getInstance().staffId,
						newPosts.postsId,
						CommonApplication.getInstance().areaCode,
						ctx.getString(R.string.UNIDESK_ACTION_GET_NT_NUM));

				break;
			case 2:

				ApiClient
						.queryMsgNum(handler, codes[2], CommonApplication
								.getInstance().Uname, newPosts.postsId, ctx
								.getString(R.string.UNIDESK_ACTION_GET_NO_READ_SUM));

				break;
			case 1:

				// Mail counts need a stored account for system 1004 with a sid; without one, no
				// request goes out.
				acct = DBManager.getInstance().qryAcctBySysId(1004,
						CommonApplication.getInstance().staffId);
				if (acct != null && acct.sid != null) {
					ApiClient.getMailNumRequest(handler, codes[4],
							acct.sid, newPosts.postsId, ctx
									.getString(R.string.UNIDESK_ACTION_GET_MAIL_NUM));
				}
				break;

			case 5:

				// The WeAgent count needs a stored account for system 1002.
				acct = DBManager.getInstance().qryAcctBySysId(1002,
						CommonApplication.getInstance().staffId);
				if (acct != null) {

					ApiClient
							.queryWeAgentTaskNum(handler, codes[3],
									acct.acctName, newPosts.postsId, ctx
											.getString(R.string.UNIDESK_GET_TASK_COUNT_BY_USERID));
				}

				break;
			case 6:

				ApiClient
						.queryTodoThingNum(
								handler,
								codes[0],
								CommonApplication.getInstance().Uname,
								"0,1",
								null,
								"1",
								newPosts.postsId,
								ctx.getString(R.string.UNIDESK_ACTION_QUERY_TASK_LIST_BY_PARAMS));

				break;

			case 4:

				// Format 4 sends nothing, but the method still returns true.
				break;
			default:
				if (!StringUtils.isEmpty(newPosts.serviceCode)) {
					ApiClient.simpleGetNum(handler, codes[5],
							CommonApplication.getInstance().Uname,
							newPosts.serviceParam, newPosts.postsId,
							newPosts.serviceCode);

				}
				break;
			}
		} else if (!StringUtils.isEmpty(newPosts.serviceCode)) {

			// A defShowUrl of "3" marks the task-list tile, which asks for the list rather than a
			// plain count.
			if("3".equals(newPosts.defShowUrl)){

				ApiClient.queryTaskList(
						handler,
						codes[6],
						CommonApplication.getInstance().Uname,
						"0,1",
						null,
						"3",
						newPosts.postsId,
						newPosts.serviceCode);
				
			}else{
			
				ApiClient.simpleGetNum(handler, codes[5],
						CommonApplication.getInstance().Uname,
						newPosts.serviceParam, newPosts.postsId,
						newPosts.serviceCode);
				
			}

		}
		// The result only tells whether the tile has paramFormat or serviceCode, not whether a
		// request was sent.
		return !StringUtils.isEmpty(newPosts.paramFormat) || !StringUtils.isEmpty(newPosts.serviceCode);
	}

	/**
	 * The reply codes requestCount uses for this layout's tiles.
	 */
	protected int[] countCodes() {
		return new int[] { QUERY_TODO_NUM, QUERY_NT_NUM, QUERY_MSG_NUM, QUERY_WEAGENT_NUM,
				QUERY_MAIL_NUM, GET_NUM, QUERY_TASK_LIST };
	}

	/**
	 * The host's list of posts deleted while editing.
	 */
	protected ArrayList<BaseWordPosts> deletedPosts() {
		return ((UniDeskActivity) ctx).delInsts;
	}

	/**
	 * The host's map of group members whose place or group changed.
	 */
	protected ConcurrentHashMap<Long, BaseWordPosts> updateGroupIdMap() {
		return ((UniDeskActivity) ctx).updateGroupIdMapforDel;
	}

	/**
	 * Passes long presses to the host activity; ctx must be a UniDeskActivity, or the cast throws
	 * ClassCastException.
	 */
	protected boolean onPostsLongClick(View view, BaseWordPosts posts) {
		return ((UniDeskActivity) ctx).onExpansGroupLongClick(view, posts);
	}

	/**
	 * A tap on a member; the style-1 host does nothing with it.
	 */
	protected void onPostsClick(View view, View postsContent, BaseWordPosts posts) {
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		eventY = (int) event.getY();
		return super.onTouchEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Calling onTouchEvent here records eventY before children see the event, so the value is
		// current even when a child consumes the touch.
		onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Adds the scroll offset to turn a screen y into content y, then returns the view of the first
	 * member whose span strictly contains it. A y on a boundary or in a margin gap gives null.
	 */
	public View getDragItemView(float eventY) {

		for (BaseWordPosts posts : groupInsData) {
			if (posts.startY < scrollView.getScrollY() + eventY
					&& posts.endY > scrollView.getScrollY() + eventY) {
				return postsLayoutMap.get(posts.postsId);
			}
		}

		return null;
	}

	/**
	 * Places dragObj with its top at y. It first looks for another member whose span contains
	 * dragObj's center; failing that, it looks for one whose center falls inside dragObj's span.
	 * Only the first match is reordered. The list is sorted before the search and again after the
	 * spans change.
	 */
	public void invalidatePosts(BaseWordPosts dragObj, int x, int y) {

		int targetCenterY = y + (dragObj.endY - dragObj.startY) / 2;

		Collections.sort(groupInsData);

		boolean isCenterDragIn = false;

		for (BaseWordPosts posts : groupInsData) {

			if (dragObj.postsId != posts.postsId) {
				if (posts.startY < targetCenterY && posts.endY > targetCenterY) {
					Log.e(TAG, posts.title);
					invalidatePostsData(dragObj, posts, x, y);
					isCenterDragIn = true;
					break;
				}
			}
		}

		if (!isCenterDragIn) {

			int tmpStartY = y;
			int tmpEndY = y + (dragObj.endY - dragObj.startY);

			for (BaseWordPosts posts : groupInsData) {

				if (dragObj.postsId != posts.postsId) {
					int tmpCenterY = posts.startY
							+ (posts.endY - posts.startY) / 2;
					if (tmpCenterY > tmpStartY && tmpCenterY < tmpEndY) {
						Log.e(TAG, posts.title);
						invalidatePostsData(dragObj, posts, x, y);
						break;
					}
				}
			}
		}

		Collections.sort(groupInsData);
	}

	/**
	 * The animation runs from the given offset back to zero over 500ms, so the view appears to
	 * slide from its old place into its laid-out one.
	 */
	public void moveAnimation(View view, int fromX, int toX, int fromY, int toY) {

		TranslateAnimation translate = new TranslateAnimation(fromX, toX, fromY,
				toY);
		translate.setDuration(500);
		view.clearAnimation();
		view.startAnimation(translate);
	}

	/**
	 * Moves dragObj to targetObj's position and shifts every member between them by one place. It
	 * relies on list position matching postsIndex. Shifted spans are packed end to end with no
	 * margin.
	 */
	private void invalidatePostsData(BaseWordPosts dragObj, BaseWordPosts targetObj,
			int onDragX, int onDragY) {

		int dragIndex = dragObj.postsIndex;
		int targetIndex = targetObj.postsIndex;
		int lastEndY = dragObj.startY;

		// Dragging forward: for example, moving index 0 onto index 2 with tiles at 240, 450 and
		// 660, each 200px tall. Tile 1 moves to 240-440 and tile 2 to 440-640, then dragObj takes
		// index 2 at 640-840.
		if (dragIndex < targetIndex) {

			int tmpIndex = groupInsData.get(targetIndex).postsIndex;
			int tmpRow = groupInsData.get(targetIndex).row;

			for (int i = dragIndex + 1; i <= targetIndex; i++) {

				BaseWordPosts tmpPosts = groupInsData.get(i);
				int oldstartX = tmpPosts.startX;
				int oldstartY = tmpPosts.startY;

				tmpPosts.postsIndex--;
				tmpPosts.row--;
				
				int height = tmpPosts.endY - tmpPosts.startY;

				if (i > dragIndex + 1) {
					lastEndY = groupInsData.get(i - 1).endY;
				}

				tmpPosts.startY = lastEndY;
				tmpPosts.endY = tmpPosts.startY + height;

				View view = postsLayoutMap.get(tmpPosts.postsId);
				// startX is not changed here, so the x offset is always zero.
				moveAnimation(view, oldstartX - tmpPosts.startX, 0, oldstartY
						- tmpPosts.startY, 0);
				updateGroupIdMap().put(tmpPosts.postsId, tmpPosts);
			}

			dragObj.postsIndex = tmpIndex;
			dragObj.row = tmpRow;
			int height = dragObj.endY - dragObj.startY;

			// After the loop the list is not re-sorted, so tmpIndex still holds the original
			// target, which now ends where dragObj begins.
			dragObj.startY = groupInsData.get(tmpIndex).endY;
			dragObj.endY = dragObj.startY + height;

			View view = postsLayoutMap.get(dragObj.postsId);
			moveAnimation(view, onDragX - dragObj.startX, 0, onDragY
					- dragObj.startY, 0);
			updateGroupIdMap().put(dragObj.postsId, dragObj);

		} else if (dragIndex > targetIndex) {
			int tmpIndex = groupInsData.get(targetIndex).postsIndex;
			int tmpRow = groupInsData.get(targetIndex).row;
			int tmpStartY = groupInsData.get(targetIndex).startY;

			// The first shifted member starts where the dragged tile will end, right after the
			// target's old top.
			lastEndY = groupInsData.get(targetIndex).startY
					+ (dragObj.endY - dragObj.startY);

			for (int i = targetIndex; i <= dragIndex; i++) {

				if (i == dragIndex) {

					dragObj.postsIndex = tmpIndex;
					dragObj.row = tmpRow;
					int height = dragObj.endY - dragObj.startY;

					dragObj.startY = tmpStartY;
					dragObj.endY = dragObj.startY + height;

					View view = postsLayoutMap.get(dragObj.postsId);
					moveAnimation(view, onDragX - dragObj.startX, 0, onDragY
							- dragObj.startY, 0);
					updateGroupIdMap().put(dragObj.postsId, dragObj);

				} else {

					BaseWordPosts tmpPosts = groupInsData.get(i);

					int oldstartX = tmpPosts.startX;
					int oldstartY = tmpPosts.startY;

					tmpPosts.postsIndex++;
					tmpPosts.row++;
					int height = tmpPosts.endY - tmpPosts.startY;

					if (i > targetIndex) {
						lastEndY = groupInsData.get(i - 1).endY;
					}

					tmpPosts.startY = lastEndY;
					tmpPosts.endY = tmpPosts.startY + height;

					View view = postsLayoutMap.get(tmpPosts.postsId);
					moveAnimation(view, oldstartX - tmpPosts.startX, 0,
							oldstartY - tmpPosts.startY, 0);
					updateGroupIdMap().put(tmpPosts.postsId, tmpPosts);
				}
			}
		}
		// The layout is requested once, after all spans have changed.
		postsGroup.requestLayout();
	}

	/**
	 * Removes the tile's member, map entry and view, then moves each following member up one
	 * place. The first one starts at the removed tile's startY and each next one at the previous
	 * end. For example, deleting index 0 of tiles at 240, 450 and 660 leaves tiles at 240-440 and
	 * 440-640.
	 */
	public void delPosts(View obj) {
		BaseWordPosts removeObj = (BaseWordPosts) obj.getTag();
		postsLayoutMap.remove(removeObj.postsId);
		groupInsData.remove(removeObj);
		postsGroup.removeView(obj);
		
		Collections.sort(groupInsData);

		int lastEndY = removeObj.startY;

		// After the removal, the member at the removed postsIndex is the one that used to follow
		// it.
		for (int i = removeObj.postsIndex; i < groupInsData.size(); i++) {

			BaseWordPosts tmpPosts = groupInsData.get(i);

			tmpPosts.postsIndex--;
			tmpPosts.row--;
			
			int oldstartX = tmpPosts.startX;
			int oldstartY = tmpPosts.startY;
			int height =tmpPosts.endY - tmpPosts.startY;

			if (i > removeObj.postsIndex) {
				lastEndY = groupInsData.get(i - 1).endY;
			}

			tmpPosts.startY = lastEndY;
			tmpPosts.endY = tmpPosts.startY + height;
			updateGroupIdMap().put(tmpPosts.postsId, tmpPosts);

			View postsView = postsLayoutMap.get(tmpPosts.postsId);
			moveAnimation(postsView, oldstartX - tmpPosts.startX, 0, oldstartY
					- tmpPosts.startY, 0);
		}
	}
}
