/*
 * Builds one PageView per entry of cates for a ViewPager. Each page is created empty, attached to
 * the pager and then handed with its category to the listener to fill. The page is removed again
 * when the pager drops it.
 */
package com.valvalio.ec.unitdesk.ui2.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.valvalio.ec.unitdesk.models.BaseWordPosts;
import com.valvalio.ec.unitdesk.ui2.widget.PageView;

import java.util.ArrayList;

/**
 * One PageView per category of the desktop; the listener fills each page when it is created.
 */
public class DeskPagerAdapter extends PagerAdapter {

	/**
	 * Fills a newly created page with the tiles of its category.
	 */
	public interface AddCategoryLayoutListener {
		void addCategoryLayout(PageView pageView, BaseWordPosts categoryPosts);
	}

	private Context context;
	/**
	 * Categories in page order; the page count follows its size, and position indexes into it.
	 */
	private ArrayList<BaseWordPosts> cates;
	private AddCategoryLayoutListener listener;

	public DeskPagerAdapter(Context context, ArrayList<BaseWordPosts> cates, AddCategoryLayoutListener listener) {
		this.context = context;
		this.cates = cates;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return cates.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		PageView pageView = new PageView(context);
		container.addView(pageView);
		listener.addCategoryLayout(pageView, cates.get(position));
		return pageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key, so identity is the whole test.
		return view == object;
	}
}
