package com.valvalio.ec.unitdesk.ui2.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The desktop's pager of category pages. Swiping can be switched off while a group is dragged.
 */
public class CustomViewPager extends ViewPager {

	private boolean scrollDisabled;

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param disable true stops the pager from taking touches until it is called with false
	 */
	public void disScroll(boolean disable) {
		scrollDisabled = disable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return !scrollDisabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return !scrollDisabled && super.onTouchEvent(ev);
	}
}
