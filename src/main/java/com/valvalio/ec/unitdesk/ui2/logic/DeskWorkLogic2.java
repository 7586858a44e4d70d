/*
 * Builds and rewires group tiles on the style-2 desktop. Every list, map and view it changes
 * belongs to the UniDeskActivity2 it holds, so it keeps no desktop state of its own.
 * addPostsGroupLayout registers and places a group's frame, and addPostsToGroupLayout adds each
 * member to that frame with its handlers. The frame has to be registered first, or members are
 * built but never attached. dragPostsToGroup moves a tile into another group through the
 * activity's own layout calls and then addPostsToGroupLayout.
 */
package com.valvalio.ec.unitdesk.ui2.logic;

import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.models.BaseWordPosts;
import com.valvalio.ec.unitdesk.ui.widget.PageIndicator;
import com.valvalio.ec.unitdesk.ui2.activity.UniDeskActivity2;
import com.valvalio.ec.unitdesk.ui2.widget.GrpViewGroup2;
import com.valvalio.ec.unitdesk.ui2.widget.WordPostsItemView;
import com.valvalio.ec.unitdesk.utils.CommonUtil;
import com.valvalio.ec.unitdesk.utils.DensityUtil;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The group tiles of the style-2 desktop (DeskWorkLogic is its style-1 twin): a group is a frame on
 * its category page paging through its members, and a lone group dragged onto another joins it.
 */
public class DeskWorkLogic2 {
	public static DeskWorkLogic2 instance;
	/**
	 * The desktop whose maps this class reads and writes; release sets it to null.
	 */
	UniDeskActivity2 ctx;
	Handler handler;
	/**
	 * Size in pixels of one tile slot; a group frame is two slots wide and one and a half high.
	 */
	int postsWidth;
	int postsHeight;
	int screenWidth;
	int cateHeight;
	int statusBarHeight;

	private DeskWorkLogic2(UniDeskActivity2 act, Handler handler, int postsWidth, int postsHeight,
			int screenWidth, int cateHeight, int statusBarHeight) {
		this.ctx = act;
		this.handler = handler;
		this.postsWidth = postsWidth;
		this.postsHeight = postsHeight;
		this.screenWidth = screenWidth;
		this.cateHeight = cateHeight;
		this.statusBarHeight = statusBarHeight;
	}

	/**
	 * The arguments are used only when no instance exists; release clears it.
	 */
	public static DeskWorkLogic2 getInstance(UniDeskActivity2 act, Handler handler, int postsWidth,
			int postsHeight, int screenWidth, int cateHeight, int statusBarHeight) {
		if (instance == null) {
			instance = new DeskWorkLogic2(act, handler, postsWidth, postsHeight, screenWidth, cateHeight,
					statusBarHeight);
		}
		return instance;
	}

	public void release() {
		instance = null;
		// ctx is dropped as well, so this object stops holding the activity even if a caller still
		// keeps it.
		ctx = null;
	}

	/**
	 * Moves dragObj, the head of a group with one member left, into the group whose head is posts:
	 * the page closes up behind it and it becomes that group's first member. A lone tile shown as
	 * itself becomes the frame of a group first, a row wide like the head of any group of two.
	 */
	public void dragPostsToGroup(BaseWordPosts dragObj, BaseWordPosts posts, BaseWordPosts cate, int x, int y) {
		// sourceObjs is the dragged tile's page; once sorted, the loop below uses dragObj.index as
		// its position in this list.
		ArrayList<BaseWordPosts> sourceObjs = ctx.mPostsMap.get(dragObj.parentId);
		Collections.sort(sourceObjs);
		// Each tile after the dragged one takes the index of the one before it, walking back from
		// the end. With indexes 0 to 3 and dragObj at 1, the tile at 3 gets 2 and the tile at 2
		// gets 1. Every shifted tile is recorded in updatePostsMap.
		for (int i = sourceObjs.size() - 1; i > dragObj.index; i--) {
			BaseWordPosts tmpPosts = sourceObjs.get(i);
			tmpPosts.index = sourceObjs.get(i - 1).index;
			ctx.updatePostsMap.put(tmpPosts.postsId, tmpPosts);
		}
		// Removed only after the shift, because the loop reads positions in the list that still
		// holds it.
		sourceObjs.remove(dragObj);
		BaseWordPosts oldCate = null;
		for (BaseWordPosts tmpCate : ctx.mPostsCate) {
			if (tmpCate.postsId == dragObj.parentId) {
				oldCate = tmpCate;
				break;
			}
		}
		View lone = ctx.mGroupLayoutMap.get(posts.groupId);
		if (lone.findViewById(R.id.group_llayout) == null) {
			ctx.cateLayoutMap.get(cate.postsId).getPageViewGroup().removeView(lone);
			// Set on posts before it is handed to addGroupLayout, which builds the new view for
			// it.
			posts.showSize = "42";
			posts.defShowUrl = "";
			ctx.addGroupLayout(posts, cate, cate.postsId);
		}
		// Closes the gap on the old category's page from the shifted tiles in updatePostsMap,
		// passing on dragObj and the drop point.
		ctx.handleResetFillPostsContainer(oldCate, ctx.updatePostsMap, dragObj, x, y);
		ctx.invalidatePostsEnd(dragObj.parentId, dragObj);

		// dragObj becomes member 0 of the target group. Each existing member's postsIndex rises by
		// one, so 0 and 1 become 1 and 2, and all of them are recorded in updateGroupIdMapforDel.
		dragObj.groupId = posts.groupId;
		dragObj.postsIndex = 0;
		dragObj.col = 0;
		ArrayList<BaseWordPosts> members = ctx.mGroupListMap.get(posts.groupId);
		for (BaseWordPosts gp : members) {
			gp.postsIndex++;
			ctx.updateGroupIdMapforDel.put(gp.postsId, gp);
		}
		// The moved tile takes over the head's rows and index on the page.
		dragObj.startY = posts.startY;
		dragObj.endY = posts.endY;
		dragObj.index = posts.index;
		members.add(0, dragObj);
		Collections.sort(members);
		ctx.updateGroupIdMapforDel.put(dragObj.postsId, dragObj);
		addPostsToGroupLayout(dragObj, cate, cate.postsId, 0, 0, true);
	}

	/**
	 * Adds the frame of the group newPosts heads to its category page; its members follow through
	 * addPostsToGroupLayout.
	 */
	public void addPostsGroupLayout(BaseWordPosts newPosts, BaseWordPosts parentCate, long cateId, int onDragX,
			int onDragY) {
		// The frame is two slots wide and one and a half slots high: with 100 by 120 pixel slots
		// it is 200 by 180.
		View viewGroup = new WordPostsItemView(ctx, newPosts, WordPostsItemView.STYLE_NORMAL, handler)
				.loadGroupStyle(postsWidth * 2, postsHeight * 3 / 2);
		ctx.mGroupLayoutMap.put(newPosts.groupId, viewGroup);
		// The frame's paging view gets its sizes, indicator, scroll map and pager before the frame
		// goes onto the page.
		GrpViewGroup2 grpView = (GrpViewGroup2) viewGroup.findViewById(R.id.group_llayout);
		grpView.setOneTimeWidth(postsWidth);
		grpView.setOneTimeHeight(postsHeight);
		grpView.setmScreenWidth(screenWidth);
		grpView.setStatusBarHeight(statusBarHeight);
		grpView.setPageIndicator((PageIndicator) viewGroup.findViewById(R.id.page_indicator));
		grpView.setCateScrollMap(ctx.cateScrollMap);
		grpView.setPager(ctx.mPager);
		ctx.cateLayoutMap.get(cateId).getPageViewGroup().addView(viewGroup);

		newPosts.parentId = cateId;
		newPosts.parentObj = parentCate;
		// The frame slides from the drop point to its own place only when both drop coordinates
		// are positive; callers passing 0, 0 get no animation.
		if (onDragX > 0 && onDragY > 0) {
			CommonUtil.moveAnimation(viewGroup, onDragX - newPosts.startX, 0, onDragY - newPosts.startY, 0);
		}
	}

	/**
	 * Adds one member to its group's frame. A tap opens or chooses the group, a long press drags the
	 * group, and the delete mark removes the whole group once confirmed.
	 */
	public void addPostsToGroupLayout(final BaseWordPosts newPosts, final BaseWordPosts parentCate, long cateId,
			int onDragX, int onDragY, boolean isEditing) {
		final WordPostsItemView view = new WordPostsItemView(ctx, newPosts, WordPostsItemView.STYLE_NORMAL, handler);
		// Each member is 10 dp shorter than the frame: at density 2, a 180-pixel frame gives
		// 160-pixel members.
		view.loadPostsStyle(isEditing, postsWidth * 2, postsHeight * 3 / 2 - DensityUtil.dip2px(ctx, 10));
		final View viewGroup = ctx.mGroupLayoutMap.get(newPosts.groupId);
		// If no frame is registered for the group, the member view is still built, mapped and
		// wired, but shown nowhere.
		if (viewGroup != null) {
			PageIndicator mGrpIndicator = (PageIndicator) viewGroup.findViewById(R.id.page_indicator);
			GrpViewGroup2 grpView = (GrpViewGroup2) viewGroup.findViewById(R.id.group_llayout);
			grpView.addView(view);
			// The screen count follows the child count, and the indicator is reset to the first of
			// them.
			grpView.setmScreenCount(grpView.getChildCount());
			mGrpIndicator.onSnapScreen(grpView.getChildCount(), 0);
		}
		newPosts.parentId = cateId;
		newPosts.parentObj = parentCate;
		// postsLayoutMap maps the member's id to its own view, not to the frame.
		ctx.postsLayoutMap.put(newPosts.postsId, view);

		view.setClickDeletePostsListener(new WordPostsItemView.ClickDeletePostsListener() {
			@Override
			public void clickDeletePosts(BaseWordPosts baseWordPosts) {
				// Delete, long press and tap are all ignored while any of the three desktop flags
				// is set.
				if (ctx.isShowTemp || ctx.isShowTempList || ctx.isExpansGroup) {
					return;
				}
				View delInstView = ctx.getLayoutInflater().inflate(R.layout.del_category_dialog_st2, null);
				((TextView) delInstView.findViewById(R.id.tip)).setText(ctx.getString(R.string.del_inst_tip));
				final Dialog dialog = CommonUtil.showDialog(ctx, delInstView,
						screenWidth - ctx.getDimensionPixelSize(R.dimen.dialog_margin) * 2, DensityUtil.dip2px(ctx, 180));
				((Button) delInstView.findViewById(R.id.confirmBtn)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only a member with time 4 is deleted; for any other value the dialog
						// just closes. The whole frame is animated away. The group is queued as a
						// recommendation delete in a recommended category, or by group id
						// otherwise.
						if (newPosts.time == 4) {
							ctx.delView = viewGroup;
							if (ctx.mGroupListMap.get(newPosts.groupId) != null) {
								if (parentCate.isRecommend) {
									ctx.delRecommendInsts.add(newPosts);
								} else {
									ctx.delGroupIdsMap.put(newPosts.postsId, newPosts.groupId);
								}
							}
							CommonUtil.deleteAnimation(ctx, handler, viewGroup, UniDeskActivity2.DEL_GROUP);
						}
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				});
				((Button) delInstView.findViewById(R.id.cancelBtn)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				});
			}
		});
		view.setClickLongPostsListener(new WordPostsItemView.ClickLongPostsListener() {
			@Override
			public boolean clickLongPosts(BaseWordPosts baseWordPosts) {
				if (ctx.isShowTemp || ctx.isShowTempList || ctx.isExpansGroup) {
					// Returning false while blocked leaves the long press unconsumed.
					return false;
				}
				return ctx.onGroupLongClick(view);
			}
		});
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ctx.isShowTemp || ctx.isShowTempList || ctx.isExpansGroup) {
					return;
				}
				ctx.onGroupClick(newPosts, view.findViewById(R.id.posts_content), parentCate.isRecommend);
			}
		});
	}
}
