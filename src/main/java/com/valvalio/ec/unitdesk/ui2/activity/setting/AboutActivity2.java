/*
 * Shows the app version and an image loaded from a string resource, switches between official and
 * beta channels, and runs the update check. The beta switch stores VERSION_TYPE in preferences and
 * swaps desktopUrl and packageCd in the shared Constants singleton. checkVersion creates
 * AutoUpdate and sends the upgrade request with the current packageCd. The reply comes back to
 * MyHandler as UPGRADE, which stores the download URL in Constants and passes the info on to
 * autoUpdate.update.
 */
package com.valvalio.ec.unitdesk.ui2.activity.setting;

import android.os.Build;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.datastore.Constants;
import com.valvalio.ec.unitdesk.models.http.UpgradeInfo;
import com.valvalio.ec.unitdesk.net.ApiClient;
import com.valvalio.ec.unitdesk.ui2.activity.BaseActivity2;
import com.valvalio.ec.unitdesk.utils.CommonUtil;
import com.valvalio.ec.unitdesk.utils.Log;
import com.valvalio.ec.unitdesk.utils.StringUtils;
import com.valvalio.ec.unitdesk.utils.SystemPreference;
import com.valvalio.ec.unitdesk.utils.setup.AutoUpdate;

public class AboutActivity2 extends BaseActivity2 {

	private TextView versionText;
	private ImageView checkBetaImg;
	private ImageView dimCodeImg;
	/**
	 * These are the what codes MyHandler acts on; only UPGRADE is sent with a request in this
	 * class.
	 */
	public static final int IS_LATEST_VERSION = 10001;
	public static final int UPGRADE = 20001;
	/**
	 * Set only in checkVersion. The UPGRADE branch calls it, so that branch relies on checkVersion
	 * having run first, and it always has, because that is where the request is sent.
	 */
	AutoUpdate autoUpdate;

	public void back(View view) {
		onBackPressed();
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void initView() {
		setContentView(R.layout.about);
		versionText = (TextView) findViewById(R.id.version_name);
		dimCodeImg = (ImageView) findViewById(R.id.dim_code_img);
		handler = new MyHandler();
		versionText.setText("版本  v" + application.versionName);
		checkBetaImg = (ImageView) findViewById(R.id.check_beta_img);
		String vType = SystemPreference.getString(ctx, Constants.getInstance().VERSION_TYPE);
		// An empty or "official" value counts as official; any other stored value shows the beta
		// switch as on.
		if(!StringUtils.isEmpty(vType) && !"official".equals(vType)){
			checkBetaImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.check_beta_on));
		}else{
			checkBetaImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.check_beta_off));
		}
		
		final LinearLayout backLayout = (LinearLayout) findViewById(R.id.back_layout);
		final ImageView backImg = (ImageView) findViewById(R.id.back_img);
		
		// Swaps the back image for its pressed look. Returning false lets the layout still get the
		// touch for its own click handling.
		backLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						backImg.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.back_button_press));
						break;
					case MotionEvent.ACTION_UP:
						backImg.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.back_button));
						break;
					case MotionEvent.ACTION_MOVE:
						// Restores the normal image once the layout stops reporting pressed, for
						// example after the finger slides off it.
						if(!backLayout.isPressed()) {
							backImg.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.back_button));
						}
						break;
				}
				return false;
			}
		});
	}
	
	/******************更新检查开始******************/
	/**
	 * 更新和检查相关处理
	 */
	private class MyHandler extends CommonHandler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case IS_LATEST_VERSION:
				CommonUtil.showMessage(ctx, "当前已是最新版本");
				break;
			case UPGRADE:
				UpgradeInfo result = (UpgradeInfo)msg.obj;
				if(result != null) {
					// The URL is stored before the forced or optional branch is chosen, so both
					// paths see it.
					Constants.getInstance().desktopApkUrl = result.upgradeUrl;
					// For a forced update the second argument is true, unless packageCd is "2002",
					// the code switchBeta sets for beta. Optional updates always pass false.
					if ("1".equals(result.forceUpdate)) {
						Log.d(
								"AboutActivity2",
								"发现新版本("
										+ result.softVersion
										+ ")[强制更新]");
						if("2002".equals(Constants.getInstance().packageCd)){
							autoUpdate.update(true,false,result);
						} else {
							autoUpdate.update(true, true, result);
						}
					} else {
						Log.d(
								"AboutActivity2",
								"发现新版本(" + result.softVersion
										+ ")[非强制更新]");
						autoUpdate.update(true, false, result);
					}
				} else {
					// A null result is reported the same way as an up-to-date version.
					CommonUtil.showMessage(ctx, "当前已是最新版本");
				}
				break;
			}
		}
	}

	@Override
	public void initData() {
		ApiClient.loadImage(getString(R.string.dim_code_unidesk), dimCodeImg);
	}
	
	/*点击开关触发的事件*/
	public void switchBeta(View view) {
		String vType = SystemPreference.getString(ctx, Constants.getInstance().VERSION_TYPE);
		// The same test as in initView, so a tap flips whichever state is shown: beta goes to
		// official and anything else goes to beta.
		if(!StringUtils.isEmpty(vType) && !"official".equals(vType)){
			SystemPreference.setString(ctx, Constants.getInstance().VERSION_TYPE, "official");
			checkBetaImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.check_beta_off));
			// Changes the shared Constants for the running app, so a later update check sends the
			// new packageCd.
			Constants.getInstance().desktopUrl = getResources().getString(R.string.desktop_url);
			Constants.getInstance().packageCd = "2001";
		}else{
			SystemPreference.setString(ctx, Constants.getInstance().VERSION_TYPE, "beta");
			checkBetaImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.check_beta_on));
			Constants.getInstance().desktopUrl = getResources().getString(R.string.test_desktop_url);
			Constants.getInstance().packageCd = "2002";
		}
	}
	
	/*检查更新*/
	public void checkVersion(View view) {
		autoUpdate = new AutoUpdate(this, handler, getIntent());
		startUpdateThread();
	}

	// 检查软件更新
	private void startUpdateThread() {
		// packageCd is read at call time, so the channel last chosen with switchBeta decides which
		// package is checked.
		ApiClient.upgrade(handler, UPGRADE, null, Constants.getInstance().packageCd,
				application.versionCode, "1", null, Build.VERSION.RELEASE,
				getString(R.string.UNIDESK_ACTION_UPGRADE));
	}
	/******************更新检查结束******************/
	
	@Override
	public void onBackPressed() {
		finish();
	}
}
