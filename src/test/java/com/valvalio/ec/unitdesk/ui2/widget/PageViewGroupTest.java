package com.valvalio.ec.unitdesk.ui2.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.models.BaseWordPosts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageViewGroupTest {

	@Test
	public void tilesSitWhereTheirPostsSayBelowTheBars() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PageViewGroup page = new PageViewGroup(activity);
		page.setStatusBarHeight(24);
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
		assertEquals(170, page.getMeasuredHeight());
	}
}
