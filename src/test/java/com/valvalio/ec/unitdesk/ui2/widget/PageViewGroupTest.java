/*
 * Robolectric tests that lay out the desktop's view groups and drag their pagers, then check where
 * the child tiles land and which page a drag settles on. Each test builds a plain Activity only to
 * get a context. Layout tests add children that carry their placement data as a BaseWordPosts tag,
 * then measure and lay out. Pager tests feed touch events through drag, which lets the snap scroll
 * finish before scroll position or screen is read.
 */
package com.valvalio.ec.unitdesk.ui2.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.models.BaseWordPosts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PageViewGroupTest {

	@Test
	public void tilesSitWhereTheirPostsSayBelowTheBars() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PageViewGroup page = new PageViewGroup(activity);
		page.setStatusBarHeight(24);
		// The tile's startY is offset by the status bar plus twice the title bar height. The
		// tile's expected top of 85 is relative to the group, so the group is expected to take
		// those bars off.
		int top = 24 + activity.getResources().getDimensionPixelSize(R.dimen.top_title_height) * 2;
		View tile = new View(activity);
		BaseWordPosts posts = new BaseWordPosts();
		posts.startX = 85;
		posts.startY = top + 85;
		tile.setTag(posts);
		page.addView(tile, new ViewGroup.LayoutParams(75, 85));
		page.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		page.layout(0, 0, 320, page.getMeasuredHeight());
		assertEquals(85, tile.getLeft());
		assertEquals(85, tile.getTop());
		assertEquals(75, tile.getWidth());
		// The height spec is UNSPECIFIED, so the group sizes itself to its tiles: 85 below the
		// bars plus the tile's height of 85 gives 170.
		assertEquals(170, page.getMeasuredHeight());
	}

	@Test
	public void largeTilesStartBelowEveryRowOfSmallOnes() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PostsViewGroup2 group = new PostsViewGroup2(activity);
		// There are five tiles of size "11", 75 px each, then one of size "41". Four small tiles
		// fit in 320 px (4 × 75 = 300), so the fifth starts a second row at 75. The large tile is
		// then expected at 150, below both rows.
		for (String size : new String[] { "11", "11", "11", "11", "11", "41" }) {
			View tile = new View(activity);
			BaseWordPosts posts = new BaseWordPosts();
			posts.showSize = size;
			tile.setTag(posts);
			group.addView(tile, new ViewGroup.LayoutParams(75, 75));
		}
		group.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
		group.layout(0, 0, 320, 480);
		assertEquals(150, group.getChildAt(5).getTop());
	}

	/** A slow drag of the pager by dx, then the given end: it snaps to the nearest of 3 pages of 320. */
	private static void drag(View pager, int dx, int endAction) {
		// Every event shares one down time and starts at x 400. The move and the end come 1000 ms
		// apart, so the pager is moved by position over a long span.
		long t = SystemClock.uptimeMillis();
		pager.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 10, 0));
		pager.onTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 400 + dx, 10, 0));
		pager.onTouchEvent(MotionEvent.obtain(t, t + 2000, endAction, 400 + dx, 10, 0));
		// Idling the main looper for a second lets posted scroll work run. computeScroll then lets
		// the view take its scroller's current offset, so getScrollX and the current screen can be
		// read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		pager.computeScroll();
	}

	@Test
	public void aDragStoppedOnABoundaryOrCancelledEndsOnAPage() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TemplateViewGroup2 templates = new TemplateViewGroup2(activity);
		templates.setmScreenCount(3);
		templates.setmScreenWidth(320);
		// Starting from page 0, a drag of a whole page width (320) to the left is expected to end
		// on screen 1.
		drag(templates, -320, MotionEvent.ACTION_UP);
		assertEquals(1, templates.getCurScreen());
		GrpViewGroup2 group = new GrpViewGroup2(activity);
		group.setmScreenCount(3);
		group.setmScreenWidth(320);
		// A cancel after only 100 px, less than half of 320, is expected to snap back to page 0,
		// scroll 0.
		drag(group, -100, MotionEvent.ACTION_CANCEL);
		assertEquals(0, group.getScrollX());
		TemplateContainerPager pager = new TemplateContainerPager(activity);
		pager.setScreenCount(3);
		pager.setScreenWidth(320);
		drag(pager, -320, MotionEvent.ACTION_UP);
		assertEquals(1, pager.getCurrentScreen());
		// The pager is now on page 1 at scroll 320. A cancelled 100 px drag the other way is
		// expected to return to 320.
		drag(pager, 100, MotionEvent.ACTION_CANCEL);
		assertEquals(320, pager.getScrollX());
	}
}
