/*
 * Adds a pull-down header to a ScrollView. Touches at the top of the content grow the header
 * instead of scrolling, and letting go past its full height starts a refresh that holds the header
 * open. initView has to run first, because every touch is passed straight to ScrollView while the
 * header is missing.
 */
package com.valvalio.ec.unitdesk.ui2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valvalio.ec.unitdesk.utils.DensityUtil;

/**
 * The scroll view of a category page with pull to refresh: pulled down from its top further than the
 * header's height it calls the OnRefreshListener and shows the header until onRefreshComplete.
 */
public class ElasticScrollView2 extends ScrollView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private TextView header;
	private int headerHeight;
	private OnRefreshListener refreshListener;
	private boolean refreshable = true;
	private boolean refreshing;
	/**
	 * Touch y where a pull began, or -1 when the gesture has none.
	 */
	private float startY = -1;

	public ElasticScrollView2(Context context) {
		super(context);
	}

	public ElasticScrollView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Puts the pull header on top of the page's content, once.
	 */
	public void initView(LinearLayout content) {
		if (header != null) {
			return;
		}
		headerHeight = DensityUtil.dip2px(getContext(), 50);
		header = new TextView(getContext());
		header.setGravity(Gravity.CENTER);
		// Starts at height 0, so it stays hidden until pulled.
		content.addView(header, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setRefreshable(boolean refreshable) {
		this.refreshable = refreshable;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (header == null || !refreshable || refreshing) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startY = getScrollY() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (startY < 0 && getScrollY() == 0) {
					startY = ev.getY();
				}
				// The header grows by half the finger's travel. A 240-pixel pull gives 120, which
				// passes a 100-pixel full height (50 dp at density 2) and switches the header
				// text.
				int pull = startY < 0 ? 0 : (int) (ev.getY() - startY) / 2;
				if (pull > 0) {
					header.setText(pull > headerHeight ? "\u677e\u5f00\u5237\u65b0" : "\u4e0b\u62c9\u5237\u65b0");
					setHeaderHeight(pull);
					// Consuming the move keeps the content from scrolling while the header grows.
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				startY = -1;
				// Without a listener, a full pull just collapses the header.
				if (header.getLayoutParams().height > headerHeight && refreshListener != null) {
					refreshing = true;
					header.setText("\u6b63\u5728\u5237\u65b0...");
					setHeaderHeight(headerHeight);
					refreshListener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	public void onRefreshComplete() {
		// The flag is cleared first so that pickup can hide the header.
		refreshing = false;
		pickup();
	}

	/**
	 * Hides the header unless a refresh is running.
	 */
	public void pickup() {
		if (header != null && !refreshing) {
			setHeaderHeight(0);
		}
	}

	private void setHeaderHeight(int height) {
		header.getLayoutParams().height = height;
		header.requestLayout();
	}
}
