/*
 * Sends the user's feedback text through ApiClient with the staff id and area code, and MyHandler
 * shows the server's reply message, closing the screen only when the reply reports success.
 */
package com.valvalio.ec.unitdesk.ui.activity.setting;

import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.models.http.SimpleResult;
import com.valvalio.ec.unitdesk.net.ApiClient;
import com.valvalio.ec.unitdesk.ui.activity.BaseActivity;
import com.valvalio.ec.unitdesk.utils.CommonUtil;
import com.valvalio.ec.unitdesk.utils.StringUtils;

/**
 * 意见反馈: the user writes a text and sends it to the server; an empty text is refused.
 */
public class FeedBackActivity extends BaseActivity {

    public static final int FEED_BACK = 10001;// 提交反馈

    private TextView contentText;

    /**
     * 返回事件
     */
    public void back(View view) {
        onBackPressed();
    }

    @Override
    public void initView() {
        setContentView(R.layout.feed_back);
        contentText = (TextView) findViewById(R.id.feed_back_content);
        handler = new MyHandler();
    }

    @Override
    public void initData() {
    }

    /**
     * 提交
     */
    public void submit(View view) {
        // Trimming makes a text of only spaces count as empty, and the trimmed text is what gets
        // sent.
        String content = contentText.getText().toString().trim();
        if (StringUtils.isEmpty(content)) {
            CommonUtil.showMessage(ctx, "请输入反馈内容");
            return;
        }
        CommonUtil.showCommonProgressDialog(this, handler, "提交中", true);
        ApiClient.feedBack(handler, FEED_BACK, application.staffId, application.areaCode, content,
                getString(R.string.UNIDESK_ACTION_FEED_BACK));
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private class MyHandler extends CommonHandler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply with no result object shows nothing and the screen stays open.
            if (msg.what == FEED_BACK && msg.obj != null) {
                SimpleResult result = (SimpleResult) msg.obj;
                CommonUtil.showMessage(ctx, result.resultMsg);
                // On failure the screen stays, so the typed text is kept for another try.
                if (result.sucess) {
                    finish();
                }
            }
        }
    }
}
