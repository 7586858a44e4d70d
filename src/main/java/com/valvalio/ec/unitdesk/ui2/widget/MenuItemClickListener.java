/*
 * Callback through which the left menu reports the row view that was clicked.
 */
package com.valvalio.ec.unitdesk.ui2.widget;

import android.view.View;

/**
 * 左侧菜单项点击回调
 */
public interface MenuItemClickListener {
	
	public void itemClick(View v, Object tag);
}
