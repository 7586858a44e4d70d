/*
 * Tests GrpViewGroup. pager builds two 300 by 200 child views, each tagged with a BaseWordPosts
 * index, and sets a screen width of 480 and a screen count of 2. layout measures and places a view
 * at exactly 300 by 200. One test checks that the chosen screen stays scrolled into view after a
 * second layout pass. The other checks that touches ask a parent ScrollView to stop and then
 * resume intercepting.
 */
package com.valvalio.ec.unitdesk.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.valvalio.ec.unitdesk.models.BaseWordPosts;
import com.valvalio.ec.unitdesk.utils.SystemPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GrpViewGroupTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	/** A group tile 300 wide whose two members are pages of a pager one screen (480) apart. */
	private GrpViewGroup pager() {
		// The width of 480 is set both in SystemPreference and on the view through
		// setmScreenWidth.
		SystemPreference.setInt(ctx, "screenWidth", 480);
		GrpViewGroup pager = new GrpViewGroup(ctx, null);
		pager.setmScreenWidth(480);
		for (int i = 0; i < 2; i++) {
			BaseWordPosts member = new BaseWordPosts();
			member.postsIndex = i;
			View page = new View(ctx);
			page.setTag(member);
			pager.addView(page, new ViewGroup.LayoutParams(300, 200));
		}
		pager.setmScreenCount(2);
		return pager;
	}

	private static void layout(View view) {
		view.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY));
		view.layout(0, 0, 300, 200);
	}

	@Test
	public void theShownPageStaysInViewAfterAMeasure() {
		GrpViewGroup pager = pager();
		layout(pager);
		// The second child is placed one screen width (480) to the right, past the group's own 300
		// pixel width.
		assertEquals(480, pager.getChildAt(1).getLeft());
		pager.setToScreen(1);
		// A new layout pass after setToScreen(1) must keep scrollX at 480, the left edge of child
		// 1, rather than resetting it to 0.
		pager.requestLayout();
		layout(pager);
		assertEquals(480, pager.getScrollX());
	}

	@Test
	public void theDesktopScrollLetsGoWhileTheUserPages() {
		final boolean[] disallowed = new boolean[1];
		// The override records the last value passed, so the test sees what the group asked of its
		// ScrollView.
		ScrollView scroll = new ScrollView(ctx) {
			@Override
			public void requestDisallowInterceptTouchEvent(boolean disallow) {
				disallowed[0] = disallow;
			}
		};
		GrpViewGroup pager = pager();
		pager.setScrollView(scroll);
		layout(pager);
		long now = SystemClock.uptimeMillis();
		// A MOVE must set disallow to true, and the following UP at the same point must set it
		// back to false.
		pager.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 50, 0));
		assertTrue(disallowed[0]);
		pager.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 50, 0));
		assertFalse(disallowed[0]);
	}
}
