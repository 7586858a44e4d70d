/*
 * Settings screen that sends each menu handler to another page and carries out logout. initView
 * loads the layout, registers this activity with ActivityTaskManager under its class name and adds
 * a press effect to the back button; initData then shows the style row only for style 1. logout
 * stops the service, blanks the stored login, area and phone settings, clears cache and cookies,
 * and finishes the activities tracked by ActivityTaskManager and Constants. It then opens
 * LoginActivity with "from" set to TAG. onDestroy removes the registration made in initView.
 */
package com.valvalio.ec.unitdesk.ui2.activity.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.datastore.ActivityTaskManager;
import com.valvalio.ec.unitdesk.datastore.Constants;
import com.valvalio.ec.unitdesk.datastore.DataCleanManager;
import com.valvalio.ec.unitdesk.mupdf.ChoosePDFActivity;
import com.valvalio.ec.unitdesk.ui.activity.login.AreaListActivity;
import com.valvalio.ec.unitdesk.ui.activity.login.LoginActivity;
import com.valvalio.ec.unitdesk.ui.activity.setting.ShareActivity;
import com.valvalio.ec.unitdesk.ui2.activity.BaseActivity2;
import com.valvalio.ec.unitdesk.utils.CommonUtil;
import com.valvalio.ec.unitdesk.utils.LoginPreference;
import com.valvalio.ec.unitdesk.utils.SystemPreference;

import java.io.File;

/**
 * 设置页面
 * 
 */
public class SettingsActivity2 extends BaseActivity2 {

	/**
	 * Sent as the "from" extra to LoginActivity when logging out, so that page can tell where it
	 * was opened from.
	 */
	public static final String TAG = "SettingsActivity2";

	// 切换地区风格
	private ImageView styleImageView;

	private RelativeLayout styleSwitchLayout;

	@Override
	public void initView() {
		setContentView(R.layout.settings);

		// The key is the class name; StyleListActivity2 removes this same key after a style
		// change, and onDestroy removes it here.
		ActivityTaskManager.getInstance().putActivity(this.getClass().getName(), this);

		final LinearLayout backLayout = (LinearLayout) findViewById(R.id.back_layout);
		final ImageView backImg = (ImageView) findViewById(R.id.back_img);

		styleSwitchLayout = (RelativeLayout) findViewById(R.id.styleSwitchLayout);
		styleImageView = (ImageView) findViewById(R.id.styleImageView);

		// The listener only swaps the back image; returning false leaves the touch unconsumed so
		// other handling of it still runs.
		backLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					backImg.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.back_button_press));
					break;

				case MotionEvent.ACTION_UP:
					backImg.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.back_button));
					break;

				// If the finger slides off while pressed, the layout is no longer pressed and the
				// normal image is restored before ACTION_UP.
				case MotionEvent.ACTION_MOVE:
					if (!backLayout.isPressed()) {
						backImg.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.back_button));
					}
					break;
				}
				return false;
			}
		});
	}

	@Override
	public void initData() {
		// Only style 1 shows the style switch row; any other value, including 2, hides the row and
		// its image.
		if (application.styleCode == 1) {
			styleSwitchLayout.setVisibility(View.VISIBLE);
			styleImageView.setVisibility(View.VISIBLE);
		} else {
			styleSwitchLayout.setVisibility(View.GONE);
			styleImageView.setVisibility(View.GONE);
		}
	}

	public void openPDF(View view) {
		CommonUtil.jumpToPage(SettingsActivity2.this, ChoosePDFActivity.class, null, false, 0, false);
	}

	// 账户绑定
	public void bindingAcct(View view) {
		CommonUtil.jumpToPage(this, AcctConfigEntranceActivity2.class, null, false, 0, false);
	}

	// 意见反馈
	public void feedBack(View view) {
		CommonUtil.jumpToPage(this, FeedBackActivity2.class, null, false, 0, false);
	}

	// 切换地区
	public void showAreaList(View view) {
		CommonUtil.jumpToPage(this, AreaListActivity.class, null, false, 0, false);
	}

	// 切换风格
	public void showStyleList(View view) {
		CommonUtil.jumpToPage(this, StyleListActivity2.class, null, false, 0, false);
	}

	// 关于
	public void about(View view) {
		CommonUtil.jumpToPage(SettingsActivity2.this, AboutActivity2.class, null, false, 0, false);
	}
	
	public void toShare(View view){
		CommonUtil.jumpToPage(SettingsActivity2.this, ShareActivity.class, null, false, 0, false);
	}

	public void logout(View view) {

		// 停止服务
		if (application.serviceManager != null) {
			application.serviceManager.stopService();
			// Clearing the reference stops a later logout from calling stopService on the same
			// manager again.
			application.serviceManager = null;
		}

		// 清空当前登录人员
		LoginPreference.saveLoginStaffId(ctx, "");
		// The staffId-keyed values are still written with application.staffId, which stays in
		// memory after the stored login id is blanked.
		LoginPreference.saveAutoLoginFlag(ctx, application.staffId, false);

		LoginPreference.saveStaffInfo(ctx, application.staffId, "");

		// 清空当前地区
		LoginPreference.saveAreaCode(ctx, application.staffId, "");

		LoginPreference.saveIsStaffIdMode(ctx, application.staffId, true);

		// 清空手机号码
		LoginPreference.savePhoneNum(ctx, application.staffId, "");

		SystemPreference.remove(ctx, "areaCode");
		SystemPreference.setInt(ctx, "manual_login", 1);
		SystemPreference.setBoolean(ctx, "showAdvertise", false);

		// Any exception during cache and cookie cleanup is printed and swallowed, so logout still
		// goes on to release data and show the login page.
		try {
			File file = this.getCacheDir();
			clearCacheFolder(file, System.currentTimeMillis());

			// 移除cookie
			CookieSyncManager.createInstance(this);
			CookieSyncManager.getInstance().stopSync();
			CookieManager.getInstance().removeAllCookie();
			CookieManager.getInstance().removeSessionCookie();
			CookieSyncManager.getInstance().sync();

			DataCleanManager.cleanApplicationCache(ctx);
		} catch (Exception e) {
			e.printStackTrace();
		}
		releaseUserData();

		ActivityTaskManager.getInstance().closeAllActivity();

		// Activities kept in Constants are finished on top of those closed by ActivityTaskManager.
		for (Activity act : Constants.getInstance().activityList) {
			act.finish();
		}
		Constants.getInstance().activityNameList.clear();

		Bundle bundle = new Bundle();
		bundle.putString("from", TAG);
		CommonUtil.jumpToPage(this, LoginActivity.class, bundle, false, 0, true);
	}

	public void back(View view) {
		onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
		// Back just closes this page; the base class handling is not called.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		ActivityTaskManager.getInstance().removeActivity(this.getClass().getName());
	}

	@Override
	public void finish() {
		super.finish();
	}

}
