/*
 * Lists the page styles and switches to the chosen one through a server call. initView stores a
 * MyHandler in the inherited handler field, and initData passes it to the progress dialog and
 * ApiClient. Picking the style already in use only returns RESULT_CODE and finishes. Picking a
 * different one sends the update, and the reply reaches MyHandler as UPDATE_STYLE. On success it
 * stores the new code in application and DBManager, clears cache, cookies and WebView databases,
 * closes the tracked activities and opens the home page for that style.
 */
package com.valvalio.ec.unitdesk.ui2.activity.setting;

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
import com.valvalio.ec.unitdesk.ui.activity.UniDeskActivity;
import com.valvalio.ec.unitdesk.ui2.activity.BaseActivity2;
import com.valvalio.ec.unitdesk.ui2.activity.UniDeskActivity2;
import com.valvalio.ec.unitdesk.ui2.adapter.StyleAdapter2;
import com.valvalio.ec.unitdesk.utils.CommonUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 主题模式切换
 * 
 */
public class StyleListActivity2 extends BaseActivity2 {

	// 风格切换结果
	public static final int RESULT_CODE = 10001;

	/**
	 * Index into elements, set on click and read back when the server reply arrives.
	 */
	private int currentPosition;// 选择的风格

	public static final int UPDATE_STYLE = 10002;// 更新风格

	ListView styleListView;
	StyleAdapter2 adapter;
	/**
	 * With styleCode 1 the list is [style 1, style 2] at positions 0 and 1; with any other code it
	 * holds only style 2 at position 0.
	 */
	ArrayList<StyleModel> elements = new ArrayList<StyleModel>();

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

		// Must exist before initData runs, since the click listener passes it to the dialog and
		// ApiClient.
		handler = new MyHandler();

		final LinearLayout backLayout = (LinearLayout) findViewById(R.id.back_layout);
		final ImageView backImg = (ImageView) findViewById(R.id.back_img);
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

		// Style 1 is offered only when it is the current style, so once a user moves to style 2 it
		// no longer appears.
		if (application.styleCode == 1) {
			elements.add(new StyleModel(application.staffId, "花样翼族", 1, application.styleCode == 1));
		}

		elements.add(new StyleModel(application.staffId, "蓝色经典", 2, application.styleCode == 2));

		adapter = new StyleAdapter2(ctx, elements);
		styleListView.setAdapter(adapter);

		styleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// 选择了其他风格，先更新风格
				if (elements.get(position).styleCode != application.styleCode) {
					currentPosition = position;
					CommonUtil.showCommonProgressDialog(StyleListActivity2.this, handler, "切换风格", true);

					// The request is asynchronous; its SimpleResult comes back to the handler with
					// what set to UPDATE_STYLE.
					ApiClient.updatePageStyle(handler, UPDATE_STYLE, String.valueOf(application.pId),
                            String.valueOf(elements.get(position).styleCode),
                            getString(R.string.DESKCFG_ACTION_UPDATE_PAGE_CONFIG_STYLE_TYPE));

				}
				// 选择了当前风格，直接返回
				else {
					// Returns the same result code as a successful switch and drops the
					// SettingsActivity2 registration, without calling the server.
					setResult(RESULT_CODE);
					finish();
					ActivityTaskManager.getInstance().removeActivity(SettingsActivity2.class.getName());
				}

			}
		});

	}

	public class MyHandler extends CommonHandler {

		public MyHandler() {

		}

		@Override
		public void handleMessage(Message msg) {
			// The base handler runs first, before this message is handled here.
			super.handleMessage(msg);

			switch (msg.what) {

            case UPDATE_STYLE:

                SimpleResult result = (SimpleResult) msg.obj;

                // A null or unsuccessful result leaves the style, list and page unchanged.
                if (result != null && result.sucess) {

                    application.styleCode = elements.get(currentPosition).styleCode;

                    // Clears every flag, then marks only the chosen item, so exactly one row shows
                    // as selected.
                    for (StyleModel style : elements) {
                        style.isChoose = false;
                    }
                    elements.get(currentPosition).isChoose = true;
                    adapter.notifyDataSetChanged();

                    setResult(RESULT_CODE);
                    // finish does not end this method; the database update, cleanup and page jump
                    // below still run.
                    finish();

                    ActivityTaskManager.getInstance().removeActivity(SettingsActivity2.class.getName());

                    // 更新数据库内容
                    DBManager.getInstance().saveUserStyle(new StyleModel(application.staffId, "", application.styleCode, false));

                    // 清空缓存，并重新加载页面
                    try {

                        // Cache, cookies and WebView databases are removed so pages load fresh in
                        // the new style.
                        File file = StyleListActivity2.this.getCacheDir();

                        clearCacheFolder(file, System.currentTimeMillis());

                        CookieSyncManager.createInstance(StyleListActivity2.this);
                        CookieSyncManager.getInstance().stopSync();

                        CookieManager.getInstance().removeAllCookie();
                        CookieManager.getInstance().removeSessionCookie();
                        CookieSyncManager.getInstance().sync();

                        // These are two WebView database files, deleted by name through the
                        // context.
                        ctx.deleteDatabase("webview.db");
                        ctx.deleteDatabase("webviewCache.db");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Closes tracked activities so the old style's screens do not stay on the back
                    // stack.
                    ActivityTaskManager.getInstance().closeAllActivity();

                    for (Activity act : Constants.getInstance().activityList) {
                        act.finish();
                    }
                    Constants.getInstance().activityNameList.clear();

                    // 根据选择的风格不同，进入新的页面
                    switch (application.styleCode) {
                        // For example, choosing style 2 sets styleCode 2 and opens
                        // UniDeskActivity2; style 1 opens UniDeskActivity.
                        case 1:
                            CommonUtil.jumpToPage(StyleListActivity2.this, UniDeskActivity.class, null, false, 0, false);
                            break;
                        case 2:
                            CommonUtil.jumpToPage(StyleListActivity2.this, UniDeskActivity2.class, null, false, 0, false);
                            break;
                        // Any other code opens no page after the activities have been closed.
                        default:
                            break;
                    }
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The progress dialog opened on click may still be showing when the activity finishes, so
		// it is closed here.
		CommonUtil.closeCommonProgressDialog();
	}

}
