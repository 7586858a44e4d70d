/*
 * Runs the batch actions of edit mode over the tiles held in the shared choice map: moving them to
 * a category picked from a list, deleting them, or clearing the choice. loadData must come first,
 * since it supplies the desktop's maps and the two listeners every action uses. Move and delete
 * both go through removeFromDesk, which takes a tile off its page or out of its group, and then
 * close up the source pages. Redrawing and saving go through HandlePostsListener, and each action
 * ends with the choice map cleared.
 */
package com.valvalio.ec.unitdesk.ui2.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.models.BaseWordPosts;
import com.valvalio.ec.unitdesk.ui2.activity.UniDeskActivity2;
import com.valvalio.ec.unitdesk.ui2.logic.DeskWorkLogic2;
import com.valvalio.ec.unitdesk.ui2.logic.ITransferData;
import com.valvalio.ec.unitdesk.utils.CommonUtil;
import com.valvalio.ec.unitdesk.utils.DensityUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The menu under the desktop while tiles are chosen in edit mode: move them to the category picked
 * here, delete them, or drop the choice. The changes are kept for Save like those of a drag; a tile
 * taken out of a group is sent at once, as a drag out of a group is.
 */
public class BottomMenuView extends LinearLayout implements View.OnClickListener {

	/**
	 * What the menu asks of the desktop while it moves and deletes tiles.
	 */
	public interface HandlePostsListener {
		void handleMovePosts(BaseWordPosts oldBaseWordPosts, BaseWordPosts newBaseWordPorts, BaseWordPosts tempBaseWordPosts);

		void handleResetFillPostsContainer(BaseWordPosts cate, ConcurrentHashMap<Long, BaseWordPosts> updPostsMap,
				BaseWordPosts dragPosts, int onDragX, int onDragY);

		void handleInvalidatePostsEnd(long cateId, BaseWordPosts removeObj);

		void handleResetPostPosition(BaseWordPosts cate, ArrayList<BaseWordPosts> postsList, boolean needAnimation);

		void handleSendUpdatePostsRequest(BaseWordPosts posts, BaseWordPosts parentCate, int what);

		void handleRefreshPostsPosition(BaseWordPosts focusCategoryPosts, BaseWordPosts destCategoryPosts,
				ArrayList<BaseWordPosts> pagePostsList, ConcurrentHashMap<Long, BaseWordPosts> updatePostsMap,
				BaseWordPosts dragPosts, int onDragX, int onDragY, boolean needAnimation, boolean isMoveOption);

		void handleAfterDeletePosts();
	}

	private ConcurrentHashMap<Long, ArrayList<BaseWordPosts>> postsMap;
	private ArrayList<BaseWordPosts> cates;
	/**
	 * Tiles whose page position changed, handed to the listener when pages close up.
	 */
	private ConcurrentHashMap<Long, BaseWordPosts> updatePostsMap;
	private ConcurrentHashMap<Long, View> postsLayoutMap;
	private Activity activity;
	private ITransferData transferData;
	private HandlePostsListener handlePostsListener;
	private MenuItemClickListener menuItemClickListener;

	private LinearLayout cateChooseLayout;
	/**
	 * Category picked as the move target; it is null until an item is tapped and is reset on each
	 * showing and on gone.
	 */
	private BaseWordPosts destCate;

	public BottomMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.bottom_menu_st2, this, true);
		cateChooseLayout = (LinearLayout) findViewById(R.id.cate_choose_layout);
		findViewById(R.id.cancleLayout).setOnClickListener(this);
		findViewById(R.id.deleteLayout).setOnClickListener(this);
		findViewById(R.id.moveConfirmButton).setOnClickListener(this);
	}

	/**
	 * Must run before the menu is shown or clicked; deskLogic is not kept.
	 */
	public void loadData(ConcurrentHashMap<Long, ArrayList<BaseWordPosts>> postsMap, ArrayList<BaseWordPosts> cates,
			ConcurrentHashMap<Long, BaseWordPosts> updatePostsMap, ConcurrentHashMap<Long, View> postsLayoutMap,
			DeskWorkLogic2 deskLogic, Activity activity, ITransferData transferData,
			HandlePostsListener handlePostsListener, MenuItemClickListener menuItemClickListener) {
		this.postsMap = postsMap;
		this.cates = cates;
		this.updatePostsMap = updatePostsMap;
		this.postsLayoutMap = postsLayoutMap;
		this.activity = activity;
		this.transferData = transferData;
		this.handlePostsListener = handlePostsListener;
		this.menuItemClickListener = menuItemClickListener;
	}

	/**
	 * Showing the menu lists the categories tiles can be moved to.
	 */
	@Override
	public void setVisibility(int visibility) {
		// The list is rebuilt only when the menu goes from hidden to visible and loadData has run.
		// Categories with the description lock, and recommended ones, are left out.
		if (visibility == View.VISIBLE && getVisibility() != View.VISIBLE && cates != null) {
			destCate = null;
			cateChooseLayout.removeAllViews();
			for (BaseWordPosts cate : cates) {
				if (!"lock".equals(cate.description) && !cate.isRecommend) {
					TextView item = new TextView(getContext());
					int padding = DensityUtil.dip2px(getContext(), 10);
					item.setPadding(padding, padding, padding, padding);
					item.setGravity(Gravity.CENTER);
					item.setText(cate.title);
					item.setTag(cate);
					item.setOnClickListener(this);
					cateChooseLayout.addView(item);
				}
			}
		}
		super.setVisibility(visibility);
	}

	public void gone() {
		destCate = null;
		setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// A category item only changes the highlight and returns, so menuItemClickListener is not
		// told.
		if (v.getTag() instanceof BaseWordPosts) {
			destCate = (BaseWordPosts) v.getTag();
			for (int i = 0; i < cateChooseLayout.getChildCount(); i++) {
				View item = cateChooseLayout.getChildAt(i);
				item.setBackgroundColor(item == v ? Color.parseColor("#8BC34A") : Color.TRANSPARENT);
			}
			return;
		}
		int id = v.getId();
		if (id == R.id.moveConfirmButton) {
			// Without a target the menu shows a message and stops, again without telling the
			// listener.
			if (destCate == null) {
				CommonUtil.showMessage(getContext(), "\u8bf7\u9009\u62e9\u8981\u79fb\u5230\u7684\u5206\u7c7b");
				return;
			}
			moveChosen(destCate);
		} else if (id == R.id.deleteLayout) {
			deleteChosen();
		} else if (id == R.id.cancleLayout) {
			for (BaseWordPosts posts : transferData.getBatchChoosePostsMap().values()) {
				View view = postsLayoutMap.get(posts.postsId);
				// Tiles on a page get back a background chosen by showSize, with 41 getting
				// post_bg; group members get post_bg on their content.
				if (view instanceof WordPostsItemView && !(view.getParent() instanceof GrpViewGroup2)) {
					((WordPostsItemView) view).switchBackground(
							"41".equals(posts.showSize) ? R.drawable.post_bg : R.drawable.rect_transparent);
				} else if (view != null) {
					view.findViewById(R.id.posts_content).setBackgroundResource(R.drawable.post_bg);
				}
			}
			transferData.getBatchChoosePostsMap().clear();
		}
		// Reached after move, delete, cancel or any other view id, always with a null second
		// argument.
		menuItemClickListener.itemClick(v, null);
	}

	/**
	 * The chosen tiles go to the delete lists of Save (a recommended one to the recommendation log)
	 * and off their pages.
	 */
	private void deleteChosen() {
		// A linked set, so each touched page is closed up once, in the order it was first touched.
		Set<BaseWordPosts> touched = new LinkedHashSet<BaseWordPosts>();
		for (BaseWordPosts chosen : transferData.getBatchChoosePostsMap().values()) {
			BaseWordPosts cate = findCate(chosen.parentId);
			// A tile whose category is unknown, or that is neither on its page nor in its group,
			// is skipped.
			BaseWordPosts posts = cate == null ? null : removeFromDesk(chosen, cate);
			if (posts != null) {
				(cate.isRecommend ? transferData.getDeleteRecommendList() : transferData.getDeleteList()).add(posts);
				touched.add(cate);
			}
		}
		// The choice is cleared before closing up, and handleAfterDeletePosts runs even if nothing
		// was removed.
		transferData.getBatchChoosePostsMap().clear();
		for (BaseWordPosts cate : touched) {
			closeUp(cate);
		}
		handlePostsListener.handleAfterDeletePosts();
	}

	/**
	 * The chosen tiles go to the end of dest. A tile of a group comes out of it as a tile of its
	 * own.
	 */
	private void moveChosen(BaseWordPosts dest) {
		// A target with no tiles yet gets an empty list, so moved tiles start at index 0.
		if (!postsMap.containsKey(dest.postsId)) {
			postsMap.put(dest.postsId, new ArrayList<BaseWordPosts>());
		}
		ArrayList<BaseWordPosts> destList = postsMap.get(dest.postsId);
		// Only a target whose page has been built is redrawn after each tile.
		boolean destShown = ((UniDeskActivity2) activity).cateLayoutMap.containsKey(dest.postsId);
		for (BaseWordPosts chosen : transferData.getBatchChoosePostsMap().values()) {
			BaseWordPosts src = findCate(chosen.parentId);
			// Tiles already in the target, or with an unknown category, stay where they are.
			if (src == null || src.postsId == dest.postsId) {
				continue;
			}
			// Read before removeFromDesk, which takes the tile out of the group list this test
			// looks at.
			boolean fromGroup = chosen.time == 4 && transferData.getGroupListMap().get(chosen.groupId) != null;
			BaseWordPosts posts = removeFromDesk(chosen, src);
			if (posts == null) {
				continue;
			}
			closeUp(src);
			posts.parentId = dest.postsId;
			posts.parentObj = dest;
			// Appended at the end: with 5 tiles in the target, the moved tile gets index 5.
			posts.index = destList.size();
			posts.postsIndex = 0;
			destList.add(posts);
			if (fromGroup) {
				posts.time = 1;
			}
			// Only a tile from a group in a non-recommended category loses its group id. A tile
			// from a recommended group is recorded through handleMovePosts, like a plain tile.
			if (fromGroup && !src.isRecommend) {
				posts.groupId = 0;
				handlePostsListener.handleSendUpdatePostsRequest(posts, dest, UniDeskActivity2.UPDATE_INST_CFG_FROM_GRP);
			} else {
				handlePostsListener.handleMovePosts(src, posts, dest);
			}
			if (destShown) {
				handlePostsListener.handleRefreshPostsPosition(dest, dest, destList, updatePostsMap, posts, 0, 0,
						false, false);
			}
		}
		transferData.getBatchChoosePostsMap().clear();
	}

	/**
	 * Takes a tile, or a member of a group, off the desktop and returns the desktop's own object
	 * for it. A group left empty goes to the group deletes.
	 */
	private BaseWordPosts removeFromDesk(BaseWordPosts chosen, BaseWordPosts cate) {
		ArrayList<BaseWordPosts> page = postsMap.get(cate.postsId);
		// Group members are looked for only on tiles with time 4. contains and indexOf go by
		// equals, so the desktop's own object is what gets returned.
		ArrayList<BaseWordPosts> members = chosen.time == 4 ? transferData.getGroupListMap().get(chosen.groupId) : null;
		if (members == null || !members.contains(chosen)) {
			if (page == null || !page.contains(chosen)) {
				return null;
			}
			BaseWordPosts posts = page.get(page.indexOf(chosen));
			handlePostsListener.handleInvalidatePostsEnd(cate.postsId, posts);
			return posts;
		}
		// The member leaves its list, its view leaves the id map and the frame, and the frame goes
		// back to its first screen.
		BaseWordPosts member = members.remove(members.indexOf(chosen));
		View view = postsLayoutMap.remove(member.postsId);
		if (view != null && view.getParent() instanceof GrpViewGroup2) {
			GrpViewGroup2 grpView = (GrpViewGroup2) view.getParent();
			grpView.removeView(view);
			grpView.setmScreenCount(grpView.getChildCount());
			grpView.setToScreen(0);
		}
		ConcurrentHashMap<Long, BaseWordPosts> groupUpdates = transferData.getUpdateGroupIdMapforDelete();
		groupUpdates.remove(member.postsId);
		// Remaining members are renumbered from 0 and recorded for Save: removing the one at 1 of
		// 0, 1, 2 leaves 0 and 1.
		for (int i = 0; i < members.size(); i++) {
			members.get(i).postsIndex = i;
			groupUpdates.put(members.get(i).postsId, members.get(i));
		}
		BaseWordPosts head = null;
		// The head is the last tile on the page with time 4 and this group id.
		for (BaseWordPosts posts : page) {
			if (posts.time == 4 && posts.groupId == member.groupId) {
				head = posts;
			}
		}
		// A group left with no members has its head taken off the page. Otherwise, a head that
		// carried the removed member's id loses its entry in updatePostsMap under that old id.
		if (head != null && members.isEmpty()) {
			transferData.getDeleteGroupIdsMap().put(head.postsId, head.groupId);
			handlePostsListener.handleInvalidatePostsEnd(cate.postsId, head);
		} else if (head != null && head.postsId == member.postsId) {
			// the head stands for the group under its first member's id
			updatePostsMap.remove(head.postsId);
			head.postsId = members.get(0).postsId;
		}
		return member;
	}

	/**
	 * Closes the gaps on a page the menu took tiles from.
	 */
	private void closeUp(BaseWordPosts cate) {
		// Pages with no tile list are skipped.
		if (postsMap.get(cate.postsId) != null) {
			handlePostsListener.handleResetFillPostsContainer(cate, updatePostsMap, null, 0, 0);
			handlePostsListener.handleInvalidatePostsEnd(cate.postsId, null);
		}
	}

	/**
	 * Linear search of cates; returns null when no category has that id.
	 */
	private BaseWordPosts findCate(long cateId) {
		for (BaseWordPosts cate : cates) {
			if (cate.postsId == cateId) {
				return cate;
			}
		}
		return null;
	}
}
