/*
 * Ties the shared expanded-group layout to the style-2 desktop. Every hook except countCodes casts
 * the view's context to UniDeskActivity2, so the layout must be built with that activity as its
 * context or the first hook call throws ClassCastException. The hooks read the activity's delete
 * list and group map and hand taps back to the activity.
 */
package com.valvalio.ec.unitdesk.ui2.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.valvalio.ec.unitdesk.models.BaseWordPosts;
import com.valvalio.ec.unitdesk.ui.widget.ExpansGroupLayout;
import com.valvalio.ec.unitdesk.ui2.activity.UniDeskActivity2;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The expanded group of the style-2 desktop: ExpansGroupLayout with UniDeskActivity2 as its host,
 * whose handler takes the badge replies under the desktop's codes and whose batch choice takes taps.
 */
public class ExpansGroupLayout2 extends ExpansGroupLayout {

	/**
	 * All arguments go to ExpansGroupLayout unchanged; the style-2 callback type is the only
	 * difference.
	 */
	public ExpansGroupLayout2(Context context, AttributeSet attrs, int screenWidth, int screenHeight,
			int postsWidth, int postsHeight, ArrayList<BaseWordPosts> groupInsData, Handler handler,
			ExpansGroupLayoutCallback2 callback) {
		super(context, attrs, screenWidth, screenHeight, postsWidth, postsHeight, groupInsData, handler, callback);
	}

	@Override
	protected int[] countCodes() {
		// Uses the same reply-code array as the desktop tiles, so badge replies from group members
		// land in the same handler cases.
		return WordPostsItemView.COUNT_CODES;
	}

	@Override
	protected ArrayList<BaseWordPosts> deletedPosts() {
		// Returns the activity's own list, not a copy, so changes the base layout makes here
		// change the activity's state.
		return ((UniDeskActivity2) getContext()).deletePostsList;
	}

	@Override
	protected ConcurrentHashMap<Long, BaseWordPosts> updateGroupIdMap() {
		return ((UniDeskActivity2) getContext()).updateGroupIdMapforDel;
	}

	@Override
	protected boolean onPostsLongClick(View view, BaseWordPosts posts) {
		// The activity's answer becomes the long-click result and decides whether the press is
		// consumed.
		return ((UniDeskActivity2) getContext()).onExpansGroupLongClick(view, posts);
	}

	@Override
	protected void onPostsClick(View view, View postsContent, BaseWordPosts posts) {
		((UniDeskActivity2) getContext()).onExpansGroupClick(view, postsContent, posts);
	}
}
