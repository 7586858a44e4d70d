/*
 * Lets the user pick one of two page styles, codes 1 and 2. initData builds the list and marks the
 * entry whose code equals application.styleCode. Tapping the current style only returns
 * RESULT_CODE and closes the screen. Tapping the other style stores its index in currentPosition
 * and sends ApiClient.updatePageStyle tagged UPDATE_STYLE. When the reply succeeds, MyHandler
 * reads that index to update application.styleCode, the checkmarks, the stored user style, the
 * cache and cookies. It then closes the tracked activities and opens the desk activity for the new
 * style. A null or unsuccessful reply leaves the style unchanged.
 */
package com.valvalio.ec.unitdesk.ui.activity.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.datastore.ActivityTaskManager;
import com.valvalio.ec.unitdesk.datastore.Constants;
import com.valvalio.ec.unitdesk.datastore.db.DBManager;
import com.valvalio.ec.unitdesk.models.StyleModel;
import com.valvalio.ec.unitdesk.models.http.SimpleResult;
import com.valvalio.ec.unitdesk.net.ApiClient;
import com.valvalio.ec.unitdesk.ui.activity.BaseActivity;
import com.valvalio.ec.unitdesk.ui.activity.UniDeskActivity;
import com.valvalio.ec.unitdesk.ui.adapter.StyleAdapter;
import com.valvalio.ec.unitdesk.ui2.activity.UniDeskActivity2;
import com.valvalio.ec.unitdesk.utils.CommonUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 风格切换
 *
 */
public class StyleListActivity extends BaseActivity {


    /**
     * Returned to the caller through setResult on both paths: tapping the current style and a
     * successful switch.
     */
    public static final int RESULT_CODE = 10001;
    /**
     * Message "what" value that ties the updatePageStyle request to its case in MyHandler.
     */
    public static final int UPDATE_STYLE = 10002;

    /**
     * Index 0 holds style 1 and index 1 holds style 2; currentPosition indexes into this list.
     */
    ArrayList<StyleModel> elements = new ArrayList<StyleModel>();
    StyleAdapter adapter;
    ListView styleListView;

    /**
     * Written only by a tap that sends a request, and read by MyHandler when the reply arrives.
     */
    private int currentPosition;

    /**
     * 返回事件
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
        setContentView(R.layout.style_list);
        styleListView = (ListView) findViewById(R.id.style_list);
        // The handler must exist before initData installs the click listener that sends requests
        // with it.
        handler = new MyHandler();
        final LinearLayout backLayout = (LinearLayout) findViewById(R.id.back_layout);
        final ImageView backImg = (ImageView) findViewById(R.id.back_img);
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
        // Example: with styleCode 2 the first entry is unchecked and the second is checked. A code
        // other than 1 or 2 checks neither, and tapping either entry then sends a request.
        elements.add(new StyleModel(application.staffId, "花样翼族", 1,
                application.styleCode == 1 ? true : false));
        elements.add(new StyleModel(application.staffId, "蓝色经典", 2,
                application.styleCode == 2 ? true : false));
        adapter = new StyleAdapter(ctx, elements);
        styleListView.setAdapter(adapter);
        styleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Comparing codes, not positions, decides whether a server update is needed.
                if (elements.get(position).styleCode != application.styleCode) {
                    currentPosition = position;
                    CommonUtil.showCommonProgressDialog(StyleListActivity.this, handler, "切换风格", true);
                    ApiClient.updatePageStyle(handler, UPDATE_STYLE,
                            String.valueOf(application.pId),
                            String.valueOf(elements.get(position).styleCode),
                            getString(R.string.DESKCFG_ACTION_UPDATE_PAGE_CONFIG_STYLE_TYPE));
                } else {
                    // The style is unchanged, so no request is sent. The screen closes and
                    // SettingsActivity's entry is removed from ActivityTaskManager.
                    setResult(RESULT_CODE);
                    finish();
                    ActivityTaskManager.getInstance().removeActivity(SettingsActivity.class.getName());
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @SuppressLint("HandlerLeak")
    public class MyHandler extends CommonHandler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_STYLE:
                    SimpleResult result = (SimpleResult) msg.obj;
                    // Success is judged by the result's sucess flag here, not by a resultCode
                    // string as in ModifyPwdActivity.
                    if (result != null && result.sucess) {
                        // The new code comes from the stored index. For example, tapping index 1
                        // sets styleCode to 2.
                        application.styleCode = elements.get(currentPosition).styleCode;
                        for (StyleModel style :elements) {
                            style.isChoose = false;
                        }
                        elements.get(currentPosition).isChoose = true;
                        adapter.notifyDataSetChanged();
                        // finish only marks the activity for closing, so the rest of this method
                        // still runs after it.
                        setResult(RESULT_CODE);
                        finish();
                        ActivityTaskManager.getInstance().removeActivity(SettingsActivity.class.getName());
                        // Persists the staff id and the new code; the name is left blank and the
                        // chosen flag false.
                        DBManager.getInstance().saveUserStyle(
                                new StyleModel(application.staffId, "", application.styleCode, false));
                        // 清除缓存的数据
                        try {
                            File file = StyleListActivity.this.getCacheDir();
                            // 删除缓存的文件和cookie
                            clearCacheFolder(file, System.currentTimeMillis());
                            CookieSyncManager.createInstance(StyleListActivity.this);
                            CookieSyncManager.getInstance().stopSync();
                            CookieManager.getInstance().removeAllCookie();
                            CookieManager.getInstance().removeSessionCookie();
                            CookieSyncManager.getInstance().sync();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Finishes every tracked activity so that screens opened under the
                        // previous style do not stay on the stack.
                        ActivityTaskManager.getInstance().closeAllActivity();
                        for (Activity act : Constants.getInstance().activityList) {
                            act.finish();
                        }
                        Constants.getInstance().activityNameList.clear();
                        // Code 1 opens UniDeskActivity and code 2 opens UniDeskActivity2; any
                        // other value opens nothing.
                        switch (application.styleCode) {
                            case 1:

                                jumpToPage(UniDeskActivity.class);
                                break;
                            case 2:
                                jumpToPage(UniDeskActivity2.class);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the progress dialog if the screen is destroyed while a style update is still
        // pending.
        CommonUtil.closeCommonProgressDialog();
    }
}
