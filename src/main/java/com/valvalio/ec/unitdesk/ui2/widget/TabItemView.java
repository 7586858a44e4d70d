/*
 * Wraps one tab's title view. Only the three-argument constructor stores the post and the position
 * and fills mTabTitleTextView. A view built from XML leaves all of these fields unset.
 */
package com.valvalio.ec.unitdesk.ui2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.models.BaseWordPosts;

/**
 * Holds a post and its position. The constructor taking them inflates tab_item into this view.
 */
public class TabItemView extends RelativeLayout {

    private BaseWordPosts mBaseWordPosts;

    private int mPosition;

    private View mItemView;

    public TextView mTabTitleTextView;

    public TabItemView(Context context, BaseWordPosts baseWordPosts, int position) {
        super(context);
        mBaseWordPosts = baseWordPosts;
        mPosition = position;
        initItemView();
    }

    public TabItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void initItemView() {
        // attachToRoot is true, so the layout becomes a child of this view and the return value is
        // this view itself. findViewById on it therefore reaches the title.
        mItemView = LayoutInflater.from(getContext()).inflate(R.layout.tab_item, this, true);
        mTabTitleTextView = (TextView) mItemView.findViewById(R.id.title);
    }
}
