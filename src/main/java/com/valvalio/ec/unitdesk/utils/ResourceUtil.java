package com.valvalio.ec.unitdesk.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.valvalio.ec.unitdesk.datastore.CommonApplication;

/**
 * Screen sizes in pixels for code that has no activity at hand, read once from the app's display.
 */
public class ResourceUtil {
	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;
	public static int STATUS_BAR_HEIGHT;
	public static int DP_60;

	static {
		Resources res = CommonApplication.getInstance().getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		SCREEN_WIDTH = dm.widthPixels;
		SCREEN_HEIGHT = dm.heightPixels;
		STATUS_BAR_HEIGHT = getStatusBarHeight(res);
		DP_60 = (int) (60 * dm.density + 0.5f);
	}

	/** The system's status bar height, or 25dp where the system names none. */
	public static int getStatusBarHeight(Resources res) {
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? res.getDimensionPixelSize(id) : (int) (25 * res.getDisplayMetrics().density + 0.5f);
	}
}
