/*
 * Shows the app version, loads a remote image named by a string resource into dimCodeImg, and lets
 * the user switch between an "official" and a "beta" version type kept in SystemPreference.
 * Switching also changes the in-memory desktopUrl and packageCd in Constants, and the next version
 * check uses that packageCd. checkVersion builds an AutoUpdate and sends an upgrade request;
 * MyHandler gets the reply under UPGRADE and hands it to AutoUpdate.update with flags chosen from
 * forceUpdate and packageCd. A touch listener on the back area swaps the back icon while it is
 * pressed.
 */
package com.valvalio.ec.unitdesk.ui.activity.setting;

import android.os.Build;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.datastore.Constants;
import com.valvalio.ec.unitdesk.models.http.UpgradeInfo;
import com.valvalio.ec.unitdesk.net.ApiClient;
import com.valvalio.ec.unitdesk.ui.activity.BaseActivity;
import com.valvalio.ec.unitdesk.utils.CommonUtil;
import com.valvalio.ec.unitdesk.utils.Log;
import com.valvalio.ec.unitdesk.utils.StringUtils;
import com.valvalio.ec.unitdesk.utils.SystemPreference;
import com.valvalio.ec.unitdesk.utils.setup.AutoUpdate;

public class AboutActivity extends BaseActivity {
	private TextView versionText;
	private ImageView dimCodeImg;
	private ImageView checkBetaImg;
	public static final int IS_LATEST_VERSION = 10001;// 已经是最新版本
    /**
     * UPGRADE is also the request type given to ApiClient.upgrade, so the reply reaches MyHandler
     * under this what.
     */
    public static final int UPGRADE = 20001;// 升级
    /**
     * Created only in checkVersion; MyHandler uses it on an UPGRADE reply, which comes only from
     * the request checkVersion sends.
     */
    AutoUpdate autoUpdate;	

	/**
	 * 返回功能
	 * @param view
	 */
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
		// Set here so that checkVersion can pass it to AutoUpdate and ApiClient.
		handler = new MyHandler();
		versionText.setText("版本  v" + application.versionName);
		checkBetaImg = (ImageView) findViewById(R.id.check_beta_img);
		String vType = SystemPreference.getString(ctx, Constants.getInstance().VERSION_TYPE);
		// An empty type counts as official; switchBeta uses the same test, so the icon and the
		// toggle always agree.
		if(StringUtils.isEmpty(vType) || "official".equals(vType)){
			checkBetaImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.check_beta_off));
		}else{
			checkBetaImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.check_beta_on));
		}
		final LinearLayout backLayout = (LinearLayout) findViewById(R.id.back_layout);
		final ImageView backImg = (ImageView) findViewById(R.id.back_img);
		// Pressing shows the pressed icon, releasing restores it, and moving restores it once the
		// layout no longer reports itself pressed. Returning false leaves the event unconsumed, so
		// the layout's own click handling still runs.
		backLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					backImg.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.back_button_press));
					break;
				case MotionEvent.ACTION_UP:
					backImg.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.back_button));
					break;
				case MotionEvent.ACTION_MOVE:
					if(!backLayout.isPressed()){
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
		ApiClient.loadImage(getString(R.string.dim_code_unidesk), dimCodeImg);
	}
	
	/**
	 * The stored type, icon, desktopUrl and packageCd change together: beta goes with "2002" and
	 * the test URL, official with "2001" and the normal URL. Only the type is written to
	 * SystemPreference here.
	 */
	public void switchBeta(View view){
		String vType = SystemPreference.getString(ctx, Constants.getInstance().VERSION_TYPE);
		if(StringUtils.isEmpty(vType) || "official".equals(vType)){
			SystemPreference.setString(ctx, Constants.getInstance().VERSION_TYPE, "beta");
			checkBetaImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.check_beta_on));
			Constants.getInstance().desktopUrl = getResources().getString(R.string.test_desktop_url);
			Constants.getInstance().packageCd = "2002";
		}else{
			SystemPreference.setString(ctx, Constants.getInstance().VERSION_TYPE, "official");
			checkBetaImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.check_beta_off));
			Constants.getInstance().desktopUrl = getResources().getString(R.string.desktop_url);
			Constants.getInstance().packageCd = "2001";
		}
	}
	
	public void checkVersion(View view) {
		autoUpdate = new AutoUpdate(this, handler, this.getIntent());
        startUpdateThread();
    }
	
	
	private void startUpdateThread() {
		String os = Build.VERSION.RELEASE;
        // Sends the current packageCd, so a check made after switchBeta asks about the newly
        // chosen package.
        ApiClient.upgrade(handler, UPGRADE, null,
        		Constants.getInstance().packageCd, application.versionCode, "1", null, os,
        		getString(R.string.UNIDESK_ACTION_UPGRADE));
    }
	
	private class MyHandler extends CommonHandler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case IS_LATEST_VERSION:// 已经是最新版本
                CommonUtil.showMessage(ctx, "当前已是最新版本");
                break;
            case UPGRADE:
                UpgradeInfo result = (UpgradeInfo) msg.obj;
                // A null reply is reported the same way as an up-to-date version.
                if (result != null) {
                	// The download URL is stored before AutoUpdate is called, in both the forced
                	// and the optional path.
                	Constants.getInstance().desktopApkUrl = result.upgradeUrl;
                	// Forced updates use update(true, true, …) only for packageCd "2001"; under
                	// "2002" they use update(true, false, …) like optional ones. The early return
                	// skips only the break, so both branches end the same way.
                	if("1".equals(result.forceUpdate)){
                		Log.d("AboutActivity", "发现新版本(" + result.softVersion + ")[强制更新]");
                		// 显示自动更新页面
                		if("2002".equals(Constants.getInstance().packageCd)){
                			autoUpdate.update(true, false, result);
                			return;
                		}
                		autoUpdate.update(true, true, result);
                	}else{
                		Log.d("AboutActivity", "发现新版本(" + result.softVersion + ")[非强制更新]");
                		// 显示自动更新页面
                		autoUpdate.update(true, false, result);
                	}
                } else {
                	CommonUtil.showMessage(ctx, "当前已是最新版本");
                }
                break;
            default:
                break;
            }
        }
    }
	
	@Override
	public void onBackPressed() {
		finish();
	}
}
