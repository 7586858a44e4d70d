package com.valvalio.ec.unitdesk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.valvalio.ec.unitdesk.models.BaseWordPosts;

/**
 * The column of an expanded group. Each member sits at the startY of its BaseWordPosts tag, which is
 * counted from the top of the scrolled content this group is part of, and is centred across.
 */
public class ExpansViewGroup extends ViewGroup {

	public ExpansViewGroup(Context context) {
		super(context);
	}

	public ExpansViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			BaseWordPosts posts = (BaseWordPosts) child.getTag();
			int left = (r - l - child.getMeasuredWidth()) / 2;
			int top = posts.startY - getTop();
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}
}
