/*
 * Lets the signed-in staff member change their password. submit checks the three text fields in
 * order, shows a progress dialog, and sends the new and old passwords through ApiClient.modifyPwd,
 * each first passed through Des3.encode with the same key string. The request is tagged MODIFY_PWD
 * and carries handler, so initView must have created the MyHandler before submit runs. The reply
 * arrives in MyHandler as a SimpleResult in msg.obj. A result code of "0" shows the server message
 * and closes the screen a second later; any other code only shows the message, so the user can try
 * again.
 */
package com.valvalio.ec.unitdesk.ui.activity.setting;

import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.datastore.db.DBManager;
import com.valvalio.ec.unitdesk.models.http.SimpleResult;
import com.valvalio.ec.unitdesk.net.ApiClient;
import com.valvalio.ec.unitdesk.ui.activity.BaseActivity;
import com.valvalio.ec.unitdesk.utils.CommonUtil;
import com.valvalio.ec.unitdesk.utils.Des3;
import com.valvalio.ec.unitdesk.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * 修改密码
 *
 */
public class ModifyPwdActivity extends BaseActivity {

    /**
     * Message "what" value used both to tag the request in submit and to pick out the reply in
     * MyHandler, so the two must stay equal.
     */
    public static final int MODIFY_PWD = 10001;// 修改密码

    Gson gosn;

    private TextView oldPwdText, newPwdText, reNewPwdText;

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
        setContentView(R.layout.modify_pwd);
        oldPwdText = (TextView) findViewById(R.id.old_pwd);

        newPwdText = (TextView) findViewById(R.id.new_pwd);
        reNewPwdText = (TextView) findViewById(R.id.re_new_pwd);
        // The handler is created here and reused by submit and by the delayed close, so submit
        // must not be reachable before initView has run.
        handler = new MyHandler();
        gosn = new GsonBuilder().create();

        final LinearLayout backLayout = (LinearLayout) findViewById(R.id.back_layout);
        final ImageView backImg = (ImageView) findViewById(R.id.back_img);
        // Swaps the back arrow to its pressed image while the back area is touched and restores it
        // on release.
        backLayout.setOnTouchListener(new View.OnTouchListener() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        backImg.setBackgroundDrawable(ctx.getResources().getDrawable(
                                R.drawable.back_button_press));
                        break;
                    // If the finger slides off and the layout is no longer pressed, the normal
                    // image is restored before the finger lifts.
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
                // Returning false leaves the touch unconsumed, so the layout's own click handling
                // still runs.
                return false;
            }
        });

    }

    @Override
    public void initData() {

    }

    /**
     * 提交
     */
    public void submit(View view) {
        // The checks stop at the first failure. For example, a blank old password plus mismatched
        // new fields shows only the "enter old password" message.
        if (StringUtils.isEmpty(oldPwdText.getText().toString())) {
            CommonUtil.showMessage(ctx, "请输入旧密码");
        } else if (StringUtils.isEmpty(newPwdText.getText().toString())) {
            CommonUtil.showMessage(ctx, "请输入新密码");
        } else if (StringUtils.isEmpty(reNewPwdText.getText().toString())) {
            CommonUtil.showMessage(ctx, "请再次输入新密码");
        } else if (!newPwdText.getText().toString().equals(reNewPwdText.getText().toString())) {
            CommonUtil.showMessage(ctx, "两次输入密码不一致");
        } else {
            CommonUtil.showCommonProgressDialog(this, handler, "修改密码中", true);
            try {
                // isReUser picks between two modifyPwd overloads. Only the true branch also sends
                // application.areaCode; both send the new password before the old one.
                boolean isReUser = DBManager.getInstance().isReUser(application.staffId);
                if (isReUser) {
                    ApiClient.modifyPwd(
                            handler,
                            MODIFY_PWD,
                            application.staffId,
                            Des3.encode(newPwdText.getText().toString(),
                                    "<DES_KEY>"),
                            Des3.encode(oldPwdText.getText().toString(),
                                    "<DES_KEY>"), application.areaCode,
                            getString(R.string.UNIDESK_ACTION_UPDATE_PWD));
                } else {
                    ApiClient.modifyPwd(
                            handler,
                            MODIFY_PWD,
                            application.staffId,
                            Des3.encode(newPwdText.getText().toString(),
                                    "<DES_KEY>"),
                            Des3.encode(oldPwdText.getText().toString(),
                                    "<DES_KEY>"),
                            getString(R.string.UNIDESK_ACTION_UPDATE_PWD));
                }

            } catch (Exception e) {
                // Any exception from the lookup, the encoding or the request call is printed and
                // not rethrown.
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * 处理操作结果的handler。
     *
     */
    private class MyHandler extends CommonHandler {

        @Override
        public void handleMessage(Message msg) {
            // super.handleMessage runs for every message before this screen's own cases.
            super.handleMessage(msg);
            switch (msg.what) {
                case MODIFY_PWD:
                    final SimpleResult resetResult = (SimpleResult) msg.obj;
                    // A null result shows nothing and leaves the screen open.
                    if (resetResult != null) {
                        if ("0".equals(resetResult.resultCode)) {
                            final Toast toast = CommonUtil.showMessage(ctx, resetResult.resultMsg);
                            // The close is posted on the same handler 1000 ms later. It dismisses
                            // the toast and finishes the activity only if showMessage returned a
                            // toast; with null the screen stays open.
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    if (toast != null) {
                                        CommonUtil.closeMessage(toast);
                                        finish();
                                    }
                                }
                            }, 1000);
                        } else {
                            CommonUtil.showMessage(ctx, resetResult.resultMsg);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    }

}
