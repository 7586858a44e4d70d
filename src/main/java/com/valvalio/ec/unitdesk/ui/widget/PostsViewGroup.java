package com.valvalio.ec.unitdesk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.valvalio.ec.unitdesk.models.BaseWordPosts;

/**
 * Style-1 desktop container: each child stands where its BaseWordPosts tag puts it, at startX and
 * startY less the origin (the origin node's startX, and its startY plus a top offset). Children
 * keep the plain ViewGroup.LayoutParams they are given. A category holds its tiles and groups in
 * one, with the category as origin and the header height as offset; the column of categories is
 * one without an origin.
 */
public class PostsViewGroup extends ViewGroup {

	private BaseWordPosts origin;
	private int originTop;

	public PostsViewGroup(Context context) {
		super(context);
	}

	public PostsViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The origin node is read at each layout, so a category that moves takes its tiles along.
	 */
	public void setOrigin(BaseWordPosts origin, int originTop) {
		this.origin = origin;
		this.originTop = originTop;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int x0 = origin == null ? 0 : origin.startX;
		int y0 = (origin == null ? 0 : origin.startY) + originTop;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			BaseWordPosts posts = (BaseWordPosts) child.getTag();
			int left = posts.startX - x0;
			int top = posts.startY - y0;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}
}
