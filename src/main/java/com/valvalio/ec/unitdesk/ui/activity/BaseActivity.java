package com.valvalio.ec.unitdesk.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.PopupWindow;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.datastore.CommonApplication;
import com.valvalio.ec.unitdesk.datastore.Constants;
import com.valvalio.ec.unitdesk.models.BaseWordPosts;
import com.valvalio.ec.unitdesk.net.RequestException;
import com.valvalio.ec.unitdesk.utils.CommonUtil;
import com.valvalio.ec.unitdesk.utils.SystemPreference;
import com.valvalio.ec.unitdesk.utils.ViewSize;

import java.io.File;
import java.util.ArrayList;

/**
 * Base of every screen (style 2 through BaseActivity2): the context, the user's state, the
 * handler, the screen and tile sizes, and the open-screen list that logout and a style switch
 * close. onCreate sets all of them, then calls initView() and initData().
 */
public abstract class BaseActivity extends Activity {
	public Context ctx;
	public CommonApplication application;
	public Activity currentActivity;
	public Handler handler;
	public Dialog dialog;
	public PopupWindow popupWindowAdvertise;
	public int screenWidth, screenHeight, statusBarHeight;
	/** the tile unit and the room a category needs beside its tiles (see initTileSizes) */
	public int postsWidth, postsHeight, cateHeight, cateTopHeight;
	/** where the last touch went down, kept by the desktops */
	public int eventX, eventY;

	public abstract void initView();

	public abstract void initData();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = getApplicationContext();
		application = (CommonApplication) getApplication();
		currentActivity = this;
		ViewSize viewSize = ViewSize.getInstance(this);
		screenWidth = viewSize.screenWidth;
		screenHeight = viewSize.screenHeight;
		statusBarHeight = viewSize.statusBarHeight;
		cateTopHeight = viewSize.cateTopHeight;
		initTileSizes(viewSize);
		application.statusBarHeight = statusBarHeight;
		// the group pagers lay their pages one screen width apart
		SystemPreference.setInt(ctx, "screenWidth", screenWidth);
		Constants.getInstance().activityList.add(this);
		initView();
		initData();
	}

	/**
	 * Style 1: two columns of tiles with a margin around and between them; a tile is half as high
	 * as wide. A category needs its title bar and one margin beside its tiles.
	 */
	protected void initTileSizes(ViewSize viewSize) {
		int margin = getResources().getDimensionPixelSize(R.dimen.work_space_margin);
		postsWidth = (screenWidth - margin * 3) / 2;
		postsHeight = postsWidth / 2;
		cateHeight = cateTopHeight + margin;
	}

	@Override
	protected void onDestroy() {
		Constants.getInstance().activityList.remove(this);
		super.onDestroy();
	}

	public void jumpToPage(Class<?> cls) {
		jumpToPage(cls, null, false);
	}

	public void jumpToPage(Class<?> cls, Bundle bundle, boolean finishSelf) {
		CommonUtil.jumpToPage(this, cls, bundle, false, 0, finishSelf);
	}

	/** Deletes the files under dir last changed before the time (ms), and returns how many. */
	public int clearCacheFolder(File dir, long time) {
		int deletedFiles = 0;
		File[] children = dir == null ? null : dir.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					deletedFiles += clearCacheFolder(child, time);
				}
				if (child.lastModified() < time && child.delete()) {
					deletedFiles++;
				}
			}
		}
		return deletedFiles;
	}

	/** Forgets the logged-in user. */
	public void releaseUserData() {
		application.staffId = null;
		application.userName = null;
		application.userAreas = null;
		application.Uname = null;
		application.areaCode = null;
		application.webCookies = null;
	}

	/** Asks before leaving the app; yes closes every open screen. */
	public void confirmExit() {
		new AlertDialog.Builder(this).setMessage(R.string.exit_tip)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						for (Activity act : Constants.getInstance().activityList) {
							act.finish();
						}
						finish();
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	/** Numbers the categories by their place in the list. */
	public void resetCatePosition(ArrayList<BaseWordPosts> cates) {
		for (int i = 0; i < cates.size(); i++) {
			cates.get(i).index = i;
		}
	}

	/**
	 * The screens' handlers extend this: each reply closes the common progress dialog, and a failed
	 * request shows its text.
	 */
	public class CommonHandler extends Handler {
		public CommonHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			CommonUtil.closeCommonProgressDialog();
			if (msg.what == RequestException.REQUEST_FAIL && msg.obj != null) {
				CommonUtil.showMessage(ctx, msg.obj.toString());
			}
		}
	}
}
