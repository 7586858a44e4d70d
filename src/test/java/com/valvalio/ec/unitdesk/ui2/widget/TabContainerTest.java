/*
 * Robolectric tests of the tab strip over a ViewPager. The first test wires them both ways: a tab
 * click moves the pager, and the pager's page-change listener calls setTabSelected back. This
 * checks that a tab still works after the pager moved on its own. The second test checks that
 * TabItemView's title field is the view with id title.
 */
package com.valvalio.ec.unitdesk.ui2.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.models.BaseWordPosts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TabContainerTest {

	@Test
	public void tappingTheLastTappedTabAfterASwipeGoesBackToIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final ViewPager pager = new ViewPager(activity);
		// A minimal adapter with three blank pages, one per category. Each page view is also its
		// own key in isViewFromObject.
		pager.setAdapter(new PagerAdapter() {
			public int getCount() {
				return 3;
			}

			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			public Object instantiateItem(ViewGroup container, int position) {
				View page = new View(container.getContext());
				container.addView(page);
				return page;
			}

			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		final TabContainer tabs = new TabContainer(activity);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			public void onPageSelected(int position) {
				// Keeps the tab strip in step with swipes, so after setCurrentItem(2) the selected
				// tab is no longer the last one tapped.
				tabs.setTabSelected(position, false);
			}
		});
		ArrayList<BaseWordPosts> cates = new ArrayList<BaseWordPosts>();
		for (String title : new String[] { "推荐", "我的工作", "业务应用" }) {
			BaseWordPosts cate = new BaseWordPosts();
			cate.title = title;
			cates.add(cate);
		}
		tabs.initTabContainer(cates, new HorizontalScrollView(activity), pager);
		// Child 1 is the tab for the second category.
		tabs.getChildAt(1).performClick();
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(2);
		// Tab 1 was the last one tapped, yet tapping it again after the pager moved to 2 is
		// expected to move the pager back to 1.
		tabs.getChildAt(1).performClick();
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void aTabItemShowsTheTitleSetOnIt() {
		TabItemView item = new TabItemView(Robolectric.buildActivity(Activity.class).setup().get(), new BaseWordPosts(), 0);
		item.mTabTitleTextView.setText("推荐");
		assertEquals("推荐", ((TextView) item.findViewById(R.id.title)).getText().toString());
	}
}
