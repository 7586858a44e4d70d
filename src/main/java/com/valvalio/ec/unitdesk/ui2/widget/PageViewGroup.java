package com.valvalio.ec.unitdesk.ui2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.models.BaseWordPosts;

/**
 * The tiles of one category page. Each child sits where its BaseWordPosts tag says: startX, and
 * startY less the status bar and the two title bars above the page, which is the origin the desktop
 * computes the grid from.
 */
public class PageViewGroup extends ViewGroup {

	private int oneTimeWidth;
	private int oneTimeHeight;
	private int screenWidth;
	private int screenHeight;
	private int statusBarHeight;

	public PageViewGroup(Context context) {
		super(context);
	}

	public PageViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOneTimeWidth(int oneTimeWidth) {
		this.oneTimeWidth = oneTimeWidth;
	}

	public void setOneTimeHeight(int oneTimeHeight) {
		this.oneTimeHeight = oneTimeHeight;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	public void setStatusBarHeight(int statusBarHeight) {
		this.statusBarHeight = statusBarHeight;
	}

	/**
	 * The desktop sets this page's height; until it has, the page is as tall as its tiles.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			int top = statusBarHeight + getResources().getDimensionPixelSize(R.dimen.top_title_height) * 2;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				height = Math.max(height, ((BaseWordPosts) child.getTag()).startY - top + child.getMeasuredHeight());
			}
		}
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int top = statusBarHeight + getResources().getDimensionPixelSize(R.dimen.top_title_height) * 2;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			BaseWordPosts posts = (BaseWordPosts) child.getTag();
			int childTop = posts.startY - top;
			child.layout(posts.startX, childTop, posts.startX + child.getMeasuredWidth(),
					childTop + child.getMeasuredHeight());
		}
	}
}
