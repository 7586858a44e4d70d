/*
 * Shows one tab per BaseWordPosts in a horizontal row and keeps the selected tab in step with a
 * ViewPager and a HorizontalScrollView. initTabContainer rebuilds the tabs from the list, marks
 * the first one focused, and then passes the pager's current item to setTabSelected.
 * setTabSelected swaps the focus background, scrolls the strip to the tab's left edge and moves
 * the pager, unless the refresh flag is set. Tab clicks and setBaseWordPostsList both go back
 * through these two methods. mCurrentItemView and mCurrentItemIndex carry the selection from one
 * call to the next.
 */
package com.valvalio.ec.unitdesk.ui2.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.models.BaseWordPosts;
import com.valvalio.ec.unitdesk.utils.DensityUtil;

import java.util.List;

public class TabContainer extends LinearLayout {

    /**
     * Horizontal text padding of 10 dp, in pixels. It is set again after every background change,
     * because setting a background resource can replace the view's padding.
     */
    private int mPadding;         //文字 左右padding
    /**
     * Scroll target for the tab strip. While refreshTab is true it keeps the value from the
     * previous selection.
     */
    private int left;             //标签左侧距离滚动窗口的left

    private boolean refreshTab;   //刷新 tab 位置
    private boolean mRefresh;     //是否是下拉刷新、、 主要区分是否要移动ViewPager
    /**
     * True until the first setTabSelected call, which it swallows. initTabContainer makes that
     * call, so the first build shows the first tab without scrolling the strip or moving the
     * pager.
     */
    private boolean mLoadTemp;    //第一次加载模版

    private int mCurrentItemIndex;
    private View mCurrentItemView;

    private List<BaseWordPosts> mBaseWordPostsList;
    private HorizontalScrollView mTabsHorizontalScrollView;
    private ViewPager mViewPager;

    public TabContainer(Context context) {
        super(context);
        mLoadTemp = true;
        mRefresh = false;
        mPadding = DensityUtil.dip2px(getContext(), 10);
    }

    public TabContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLoadTemp = true;
        mRefresh = false;
        mPadding = DensityUtil.dip2px(getContext(), 10);
    }

    public TabContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mLoadTemp = true;
        mRefresh = false;
        mPadding = DensityUtil.dip2px(getContext(), 10);
    }

    // 初始化视图
    public void initTabContainer(List<BaseWordPosts> baseWordPostsList, HorizontalScrollView tabsHorizontalScrollView, ViewPager viewPager) {
        mBaseWordPostsList = baseWordPostsList;
        mTabsHorizontalScrollView = tabsHorizontalScrollView;
        mViewPager = viewPager;

        // The old tabs are removed before the empty check, so a null or empty list leaves no tabs
        // at all.
        removeAllViews();

        if (mBaseWordPostsList == null || mBaseWordPostsList.size() == 0) {
            return;
        }

        for (int i = 0; i < mBaseWordPostsList.size(); i++) {
            BaseWordPosts baseWordPosts = mBaseWordPostsList.get(i);
            loadItemView(baseWordPosts, i);
        }
        // Uses the stored refresh flag. On the first build this call is absorbed by mLoadTemp.
        setTabSelected(viewPager.getCurrentItem(), mRefresh);
    }

    // 加载itemView,初始化标签条目
    private void loadItemView(BaseWordPosts baseWordPosts, int position) {
        // Inflated with no parent, so tab_item's root layout params are not used. The tab gets
        // this LinearLayout's default params when it is added.
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.tab_item, null);
        TextView tabTitleTextView = (TextView) itemView.findViewById(R.id.title);
        tabTitleTextView.setText(baseWordPosts.title);

        // 设置第一个标签为选中状态
        if (position == 0) {
            tabTitleTextView.setBackgroundResource(R.drawable.tab_focus);
            mCurrentItemView = itemView;
        } else {
            tabTitleTextView.setBackgroundResource(R.drawable.tab_nofocus);
        }
        tabTitleTextView.setPadding(mPadding, 0, mPadding, 0);
        // Each listener keeps the position it was built with.
        itemView.setOnClickListener(new ItemViewOnClickListener(position));
        this.addView(itemView);

    }

    // 选择item
    public void setTabSelected(int index, boolean refresh) {
        mRefresh = refresh;

        // mRefresh is stored above this early return, so even the swallowed first call records the
        // flag.
        if (mLoadTemp) {
            mLoadTemp = false;
            return;
        }
        int length = mBaseWordPostsList.size();
        // With three tabs, any index of 3 or more returns here and leaves the selection unchanged.
        // mBaseWordPostsList must not be null by this point.
        if (length <= 0 || index >= length) {
            return;
        }

        if (getChildCount() > 0) {
            // mCurrentItemView is the previous selection. Right after a rebuild it is the new
            // first tab, set in loadItemView.
            TextView text = (TextView) mCurrentItemView.findViewById(R.id.title);
            text.setBackgroundResource(R.drawable.tab_nofocus);
            text.setPadding(mPadding, 0, mPadding, 0);

            // 将其主题设为当前主题
            mCurrentItemView = this.getChildAt(index);
            mCurrentItemIndex = index;
            TextView newText = (TextView) mCurrentItemView.findViewById(R.id.title);
            newText.setBackgroundResource(R.drawable.tab_focus);
            newText.setPadding(mPadding, 0, mPadding, 0);

            if (!refresh) {         //不是下拉刷新，需要移动ViewPager
                // 得到当前标签距左的距离
                if (refreshTab == false) {
                    left = mCurrentItemView.getLeft();
                    refreshTab = false;
                }
                mTabsHorizontalScrollView.smoothScrollTo(left, 0);
                mViewPager.setCurrentItem(index, true);
            }
        }
    }

    //在某个Tab上显示或隐藏红点
    public void changeTabPointAtIndex(int index, boolean shouldShow) {
        // getChildAt returns null for an index out of range, so such calls change nothing.
        View itemView = getChildAt(index);
        if (itemView != null) {
            ImageView imageView = (ImageView) itemView.findViewById(R.id.pointFlag);
            if (shouldShow) {
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
    }

    public List<BaseWordPosts> getBaseWordPostsList() {
        return mBaseWordPostsList;
    }

    // 重新设置标签体数据（下拉刷新后务必调用）
    public void setBaseWordPostsList(List<BaseWordPosts> baseWordPostsList, boolean refresh) {
        mBaseWordPostsList = baseWordPostsList;
        mRefresh = refresh;
        // Rebuilds with the scroll view and pager already stored, so initTabContainer must have
        // run once before this.
        initTabContainer(mBaseWordPostsList, mTabsHorizontalScrollView, mViewPager);
    }

    public int getCurrentItemIndex() {
        return mCurrentItemIndex;
    }

    public void setCurrentItemIndex(int currentItemIndex) {
        mCurrentItemIndex = currentItemIndex;
    }

    public View getCurrentItemView() {
        return mCurrentItemView;
    }

    public void setCurrentItemView(View currentItemView) {
        mCurrentItemView = currentItemView;
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
    }

    public void setTabsHorizontalScrollView(HorizontalScrollView tabsHorizontalScrollView) {
        mTabsHorizontalScrollView = tabsHorizontalScrollView;
    }

    public boolean isRefreshTab() {
        return refreshTab;
    }

    public void setRefreshTab(boolean refreshTab) {
        this.refreshTab = refreshTab;
    }

    // item 的项
    class ItemViewOnClickListener implements OnClickListener {

        private int mPosition;

        public ItemViewOnClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            // A tap on the tab that is already selected does nothing. The pager is also moved
            // here, so when refresh is false setCurrentItem runs twice with the same index.
            if (mCurrentItemIndex != mPosition) {
                mCurrentItemIndex = mPosition;
                setTabSelected(mCurrentItemIndex, mRefresh);
                mViewPager.setCurrentItem(mPosition, true);
            }
        }
    }
}
