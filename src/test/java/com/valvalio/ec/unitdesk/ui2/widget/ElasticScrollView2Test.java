/*
 * Robolectric tests that drive an ElasticScrollView2 with synthetic touch gestures and check when
 * a pull fires the refresh listener and when the header collapses. Each test gets a fresh view
 * from setUp, which adds an empty LinearLayout and then calls initView on it.
 */
package com.valvalio.ec.unitdesk.ui2.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ElasticScrollView2Test {
	private ElasticScrollView2 scroll;
	private LinearLayout content;
	/**
	 * JUnit creates a new instance for each test, so this count starts at zero every time.
	 */
	private int refreshes;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		scroll = new ElasticScrollView2(activity);
		content = new LinearLayout(activity);
		scroll.addView(content);
		scroll.initView(content);
		scroll.setOnRefreshListener(new ElasticScrollView2.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshes++;
			}
		});
	}

	/**
	 * Down, move and up share one x and one down time; pull(1000) moves from y=100 to y=1100.
	 */
	private void pull(float distance) {
		long t = SystemClock.uptimeMillis();
		scroll.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		scroll.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 100 + distance, 0));
		scroll.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 100 + distance, 0));
	}

	/**
	 * The content starts empty, so its first child is the header that initView adds.
	 */
	private int headerHeight() {
		return content.getChildAt(0).getLayoutParams().height;
	}

	@Test
	public void pullingFarRefreshesOnceUntilComplete() {
		pull(1000);
		assertEquals(1, refreshes);
		// A second pull while a refresh is still pending must not fire it again.
		pull(1000);
		assertEquals(1, refreshes);
		scroll.onRefreshComplete();
		assertEquals(0, headerHeight());
		pull(1000);
		assertEquals(2, refreshes);
	}

	@Test
	public void shortPullOrEditingDoesNotRefresh() {
		pull(20);
		assertEquals(0, headerHeight());
		scroll.setRefreshable(false);
		pull(1000);
		assertEquals(0, refreshes);
	}

	@Test
	public void headerIsAddedOnce() {
		// Calling initView again must not add a second header.
		scroll.initView(content);
		assertEquals(1, content.getChildCount());
	}
}
