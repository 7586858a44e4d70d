/*
 * Settings hub. initView builds the layout and registers this activity with ActivityTaskManager
 * under its class name, and onDestroy drops that entry again. initData shows the style-switch row
 * only for style 1, and most click handlers just open another screen through jumpToPage. logout
 * tears the session down in a fixed order. It stops the message service, blanks the per-staff
 * login preferences, and resets system preferences, cache files and WebView cookies. It then
 * releases user data, finishes the tracked activities, and opens LoginActivity with a "from"
 * extra.
 */
package com.valvalio.ec.unitdesk.ui.activity.setting;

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
import com.valvalio.ec.unitdesk.ui.activity.BaseActivity;
import com.valvalio.ec.unitdesk.ui.activity.login.AreaListActivity;
import com.valvalio.ec.unitdesk.ui.activity.login.LoginActivity;
import com.valvalio.ec.unitdesk.utils.LoginPreference;
import com.valvalio.ec.unitdesk.utils.SystemPreference;

import java.io.File;

/**
 * 系统设置项
 *
 */
public class SettingsActivity extends BaseActivity {

    public static final String TAG = "SettingsActivity";
    private RelativeLayout styleSwitchLayout;
    private ImageView styleImageView;

    @Override
    public void initView() {
        setContentView(R.layout.settings);
        // Registering by class name lets StyleListActivity remove this entry using
        // SettingsActivity.class.getName().
        ActivityTaskManager.getInstance().putActivity(getClass().getName(), this);
        final LinearLayout backLayout = (LinearLayout) findViewById(R.id.back_layout);
        final ImageView backImg = (ImageView) findViewById(R.id.back_img);
        styleSwitchLayout = (RelativeLayout) findViewById(R.id.styleSwitchLayout);
        styleImageView = (ImageView) findViewById(R.id.styleImageView);
        backLayout.setOnTouchListener(new View.OnTouchListener() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        backImg.setBackgroundDrawable(ctx.getResources().getDrawable(
                                R.drawable.back_button_press));
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (!backLayout.isPressed()) {
                            backImg.setBackgroundDrawable(ctx.getResources().getDrawable(
                                    R.drawable.back_button));
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        backImg.setBackgroundDrawable(ctx.getResources().getDrawable(
                                R.drawable.back_button));
                        break;

                    default:
                        break;
                }
                return false;
            }
        });

    }

    @Override
    public void initData() {
        // Only style code 1 shows the switch row and its image; 2 or any other value hides both.
        if (application.styleCode == 1) {
            styleSwitchLayout.setVisibility(View.VISIBLE);
            styleImageView.setVisibility(View.VISIBLE);
        } else {
            styleSwitchLayout.setVisibility(View.GONE);
            styleImageView.setVisibility(View.GONE);
        }
    }

    /**
     * 跳转到PDF文件选择页面
     */
    public void openPDF(View view) {
        jumpToPage(ChoosePDFActivity.class);

    }

    public void bindingAcct(View view) {
        jumpToPage(AcctConfigEntranceActivity.class);
    }

    public void feedBack(View view) {
        jumpToPage(FeedBackActivity.class);
    }

    public void showAreaList(View view) {
        jumpToPage(AreaListActivity.class, null, false);
    }

    public void showStyleList(View view) {
        jumpToPage(StyleListActivity.class);
    }

    public void about(View view) {
        jumpToPage(AboutActivity.class);
    }

    /**
     * 推荐渠道
     */
    public void toShare(View view) {
        jumpToPage(ShareActivity.class);
    }

    /**
     * 注销事件
     */
    public void logout(View view) {
        // The manager may never have been started, so it is checked for null. It is set to null
        // after stopping so the stopped instance is not reused.
        if (application.serviceManager != null) {// 关闭消息通道
            application.serviceManager.stopService();
            application.serviceManager = null;
        }

        // The per-staff keys below are written under application.staffId, which still holds the
        // signed-out user's id. releaseUserData therefore has to stay after these calls.
        LoginPreference.saveLoginStaffId(ctx, "");
        LoginPreference.saveAutoLoginFlag(ctx, application.staffId, false);// 退出时不自动登录
        LoginPreference.saveStaffInfo(ctx, application.staffId, "");
        LoginPreference.saveAreaCode(ctx, application.staffId, "");
        LoginPreference.saveIsStaffIdMode(ctx, application.staffId, true);// 重置为工号登陆
        LoginPreference.savePhoneNum(ctx, application.staffId, "");

        // Resets the global keys: the area code is removed, manual_login is set to 1, and the
        // advert flag is switched off.
        SystemPreference.remove(ctx, "areaCode");
        SystemPreference.setInt(ctx, "manual_login", 1);// 手动登录
        SystemPreference.setBoolean(ctx, "showAdvertise", false);
        // 清除缓存的数据
        try {
            File file = this.getCacheDir();
            // 删除缓存的文件和cookie
            clearCacheFolder(file, System.currentTimeMillis());
            // CookieSyncManager.getInstance throws IllegalStateException unless createInstance has
            // been called first, so this order must be kept.
            CookieSyncManager.createInstance(this);
            CookieSyncManager.getInstance().stopSync();
            CookieManager.getInstance().removeAllCookie();
            CookieManager.getInstance().removeSessionCookie();
            CookieSyncManager.getInstance().sync();
            DataCleanManager.cleanApplicationCache(ctx);
        } catch (Exception e) {
            // A failure in any clearing step skips the remaining steps in the block, but logout
            // still continues with the release and navigation below.
            e.printStackTrace();
        }
        // 释放内存中用户相关的数据
        releaseUserData();
        // Both activity registries are emptied, the ActivityTaskManager one and the Constants
        // list. The name list is cleared too, so no stale names remain.
        ActivityTaskManager.getInstance().closeAllActivity();
        for (Activity act : Constants.getInstance().activityList) {
            act.finish();
        }
        Constants.getInstance().activityNameList.clear();
        Bundle bundle = new Bundle();
        // Tags the LoginActivity launch with from = "SettingsActivity".
        bundle.putString("from", "SettingsActivity");
        jumpToPage(LoginActivity.class, bundle, true);
    }

    /**
     * 返回事件
     */
    public void back(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the entry registered in initView.
        ActivityTaskManager.getInstance().removeActivity(getClass().getName());
    }

    @Override
    public void finish() {
        super.finish();
    }
}
