/*
 * Builds and holds a popup menu inflated from right_top_menu, with an edit row, a refresh row and
 * a new-template marker. initPopupWindow must run first. It creates the PopupWindow only once,
 * wires both rows to this listener and sets the marker; later calls only change the marker. A
 * click on either row goes to the MenuItemClickListener given by setMenuItemClickListener. The
 * listener receives the tapped row view and a null second argument, so it tells the rows apart by
 * the view.
 */
package com.valvalio.ec.unitdesk.ui2.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.models.BaseWordPosts;

import java.util.List;

/**
 * 功能描述：点击页面右上角弹出的菜单
 */
public class RightMenuView implements View.OnClickListener {

    private Context context;
    private View menuView;
    private PopupWindow mPopupWindow;

    private boolean mHaveNewTemplate; //是否有新模板
    private List<BaseWordPosts> mPostsCateList;

    private RelativeLayout mEditRelativeLayout;

    private ImageView mHaveNewTemplateImageView;
    private RelativeLayout mRefreshRelativeLayout;

    private MenuItemClickListener menuItemClickListener;

    private ViewPager mViewPager;

    public RightMenuView(Context context) {
        this.context = context;
    }

    private void initRightMenuView() {
    }

    @SuppressWarnings("deprecation")
    private View initPopupView() {
        // Inflated with no parent, so the root's layout_ attributes are not applied. The popup's
        // WRAP_CONTENT sizes decide its size.
        View menuView = LayoutInflater.from(context).inflate(R.layout.right_top_menu, null);

        mEditRelativeLayout = (RelativeLayout) menuView.findViewById(R.id.edit_layout);
        mHaveNewTemplateImageView = (ImageView) menuView.findViewById(R.id.haveNewTemplateFlagImg);
        mRefreshRelativeLayout = (RelativeLayout) menuView.findViewById(R.id.refresh_layout);

        return menuView;
    }

    //*********************** popupWindow逻辑 ************************************
    public void initPopupWindow(boolean haveNewTemplate) {
        if (mPopupWindow == null) {
            // The last argument makes the popup focusable, so it takes key events such as back
            // while it is shown.
            mPopupWindow = new PopupWindow(initPopupView(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable()); // 设置该背景之后，其它地方点击能够退出popupWindow
            mPopupWindow.setTouchable(true);

            mEditRelativeLayout.setOnClickListener(this);
            mRefreshRelativeLayout.setOnClickListener(this);
        }
        if (haveNewTemplate) {
            mHaveNewTemplateImageView.setVisibility(View.VISIBLE);
        } else {
            mHaveNewTemplateImageView.setVisibility(View.GONE);
        }
    }

    public void dismissPopupWindow() {
        // Does nothing before initPopupWindow has run, or when the popup is not showing.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    // 获取popupWindow
    public PopupWindow getPopupWindow() {
        // Null until initPopupWindow has run. This class has no show method, so showing the popup
        // goes through this reference.
        return mPopupWindow;
    }

    /**
     * visibility is View.VISIBLE or View.GONE. Before initPopupWindow has run, this does nothing.
     */
    public void showHaveNewTemplateImageView(int visibility) {
        if (mHaveNewTemplateImageView != null) {
            mHaveNewTemplateImageView.setVisibility(visibility);
        }
    }

    public void setMenuItemClickListener(MenuItemClickListener menuItemClickListener) {
        this.menuItemClickListener = menuItemClickListener;
    }

    @Override
    public void onClick(View v) {
        // Passes the clicked row view itself. A listener must be set before any row can be tapped.
        menuItemClickListener.itemClick(v, null);
    }
}
