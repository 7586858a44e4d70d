package com.valvalio.ec.unitdesk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.valvalio.ec.unitdesk.ui2.widget.GrpViewGroup2;

/**
 * The horizontal pager of a style-1 group tile (group_llayout in posts_group): GrpViewGroup2's
 * pager, which after a measure shows the current page again at the page width given to
 * setmScreenWidth, and which keeps the desktop's vertical scroll view from taking a gesture while
 * the user pages.
 */
public class GrpViewGroup extends GrpViewGroup2 {

	private ScrollView scrollView;
	private int pageWidth;

	public GrpViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollView(ScrollView scrollView) {
		this.scrollView = scrollView;
	}

	@Override
	public void setmScreenWidth(int mScreenWidth) {
		super.setmScreenWidth(mScreenWidth);
		pageWidth = mScreenWidth;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		scrollTo(getCurScreen() * pageWidth, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (scrollView != null) {
			int action = event.getAction();
			scrollView.requestDisallowInterceptTouchEvent(
					action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE);
		}
		return super.onTouchEvent(event);
	}
}
