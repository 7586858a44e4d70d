/*
 * Keeps one process-wide instance, reachable through getInstance() once onCreate has run. Other
 * classes read and write its public fields directly; for example, ServiceManager reads staffId,
 * areaCode and the version fields. onCreate also reads the app's version name and code from the
 * package manager.
 */
package com.valvalio.ec.unitdesk.datastore;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.valvalio.ec.unitdesk.client.ServiceManager;
import com.valvalio.ec.unitdesk.models.BaseWordPosts;
import com.valvalio.ec.unitdesk.models.desktop.AreaInfo;

import java.util.ArrayList;

/**
 * Holds the logged-in user's state for every screen.
 */
public class CommonApplication extends Application {
	private static CommonApplication instance;

	public String staffId;
	public String userName;
	public String areaCode;
	public String phoneNum;
	public String Uname;
	public ArrayList<AreaInfo> userAreas;
	public boolean isChangedArea;
	public int styleCode;
	public long pId;
	/**
	 * This is non-null once ServiceManager.startFor has started the message channel, and startFor
	 * uses it as its guard.
	 */
	public ServiceManager serviceManager;
	public String versionName;
	public int versionCode;
	public String webCookies;
	public ArrayList<BaseWordPosts> editableCategoryPostsList;
	public boolean isSMSLogin;
	public String edesktopUrl;
	public int statusBarHeight;

	public static CommonApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else, because Constants and DBManager build themselves from
		// getInstance(), which returns null until this line runs.
		instance = this;
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = info.versionName;
			versionCode = info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
