package com.valvalio.ec.unitdesk.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.valvalio.ec.unitdesk.R;

/**
 * The screen and the style-2 grid in pixels: a row of four cells is two postsWidth wide, with
 * 10dp on each side; a cell is as high as it is wide (postsHeight/2). The template preview uses
 * the same grid, its pager xCells templates to a page.
 */
public class ViewSize {
	private static ViewSize instance;

	public int screenWidth, screenHeight, statusBarHeight;
	public int postsWidth, postsHeight;
	public int templateWidth, templateHeight;
	public int cateTopHeight;
	public int xCells = 4;

	private ViewSize(Activity activity) {
		Resources res = activity.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		statusBarHeight = ResourceUtil.getStatusBarHeight(res);
		postsWidth = (screenWidth - DensityUtil.dip2px(activity, 10) * 2) / 2;
		postsHeight = postsWidth;
		templateWidth = postsWidth;
		templateHeight = postsHeight;
		cateTopHeight = res.getDimensionPixelSize(R.dimen.cate_top_height);
	}

	public static synchronized ViewSize getInstance(Activity activity) {
		if (instance == null) {
			instance = new ViewSize(activity);
		}
		return instance;
	}
}
