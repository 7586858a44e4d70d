/*
 * Inflates the page_category layout into itself and keeps references to its scroll view, the
 * linear layout inside it and the PageViewGroup for posts. Getters expose them so callers can fill
 * the page. Both constructors run the same init, so the references are ready as soon as the view
 * exists.
 */
package com.valvalio.ec.unitdesk.ui2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valvalio.ec.unitdesk.R;

/**
 * 分类页面
 */
public class PageView extends RelativeLayout {
	private View pageView;
	private ElasticScrollView2 scroll;
	private LinearLayout scrollLinearLayout;
	private PageViewGroup pageViewGroup;
	
	
	public View getPageView() {
		return pageView;
	}

	public ElasticScrollView2 getScroll() {
		return scroll;
	}
	
	public LinearLayout getScrollLinearLayout() {
		return scrollLinearLayout;
	}

	public PageViewGroup getPageViewGroup() {
		return pageViewGroup;
	}

	public PageView(Context context) {
		super(context);
		init();
	}
	
	
	
	public PageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}


	/**
	 * 初始化组件
	 */
	private void init(){
		// With attachToRoot true the returned view is this layout, so pageView and this are the
		// same object.
		pageView = LayoutInflater.from(getContext()).inflate(R.layout.page_category, this, true);
		scroll = (ElasticScrollView2) pageView.findViewById(R.id.scroll);
		scrollLinearLayout = (LinearLayout) pageView.findViewById(R.id.cate_llayout);
		pageViewGroup = (PageViewGroup) pageView.findViewById(R.id.posts_llayout);
	}
	
}
