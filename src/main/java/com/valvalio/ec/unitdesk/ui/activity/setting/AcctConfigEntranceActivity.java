/*
 * Keeps the account-binding screen in step with the local database: showAccts reads the stored
 * account of each system in SYS_IDS for the current staff into a plain list, and every change
 * re-runs it. Adding an account goes out to the create screen and comes back through
 * onActivityResult, which refreshes the list and, when system 1002 has a stored account, sends
 * that account to the server for checking. Binding the mail account is a two-step chain through
 * MyHandler: a verify reply that passes starts the binding call, and a binding reply with a SID is
 * saved locally and then listed.
 */
package com.valvalio.ec.unitdesk.ui.activity.setting;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.datastore.db.DBManager;
import com.valvalio.ec.unitdesk.models.desktop.SysAcctInfo;
import com.valvalio.ec.unitdesk.models.http.BindingAcctResult;
import com.valvalio.ec.unitdesk.net.ApiClient;
import com.valvalio.ec.unitdesk.ui.activity.BaseActivity;
import com.valvalio.ec.unitdesk.utils.CommonUtil;
import com.valvalio.ec.unitdesk.utils.StringUtils;

import java.util.ArrayList;

/**
 * 账户绑定: lists the accounts of other systems bound for this staff, adds one through
 * AcctConfigCreateActivity (a WeAgent account is then checked with the server), and binds the OA
 * mail account (system 1004), whose SID the mail tile sends, once the server accepts it.
 */
public class AcctConfigEntranceActivity extends BaseActivity {

    /**
     * Request code for the create screen; it shares the value 10001 with EM_VERIFY, but one is
     * only used as an activity request code and the other only as a handler message code.
     */
    public static final int CREATE_ACCT_REQUEST = 10001;
    public static final int EM_VERIFY = 10001;// OA账号验证
    public static final int BINDING_ACCT = 10002;// OA账号绑定
    public static final int BIND_WE_AGENT = 10003;// 微代理账号验证
    public static final int MAIL_SYS_ID = 1004;
    /**
     * Systems the list shows, in this order; a system with no stored account for this staff adds
     * no row.
     */
    static final int[] SYS_IDS = {1002, 1003, MAIL_SYS_ID};

    ListView acctListView;
    TextView mailAcctText;
    TextView mailPwdText;

    /**
     * 返回事件
     */
    public void back(View view) {
        onBackPressed();
    }

    /**
     * The screen that adds an account; the style-2 twin opens its own.
     */
    protected Class<?> createActivityClass() {
        return AcctConfigCreateActivity.class;
    }

    @Override
    public void initView() {
        setContentView(R.layout.acct_config_entrance);
        acctListView = (ListView) findViewById(R.id.acct_list);
        mailAcctText = (TextView) findViewById(R.id.mail_acct);
        mailPwdText = (TextView) findViewById(R.id.mail_pwd);
        handler = new MyHandler();
    }

    @Override
    public void initData() {
        showAccts();
    }

    /**
     * 显示已绑定的账号
     */
    void showAccts() {
        ArrayList<String> rows = new ArrayList<String>();
        for (int sysId : SYS_IDS) {
            SysAcctInfo info = DBManager.getInstance().qryAcctBySysId(sysId, application.staffId);
            if (info != null) {
                // A row reads system name, two spaces, account name, e.g. "OA邮箱  user1".
                rows.add(info.sysName + "  " + info.acctName);
            }
        }
        acctListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }

    /**
     * 添加账号
     */
    public void addAcct(View view) {
        CommonUtil.jumpToPage(this, createActivityClass(), null, true, CREATE_ACCT_REQUEST, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is compared, so any return carrying SAVE_CONFIG_RESULT_CODE
        // refreshes the list and starts the 1002 check.
        if (resultCode == AcctConfigCreateActivity.SAVE_CONFIG_RESULT_CODE) {
            showAccts();
            // The 1002 account is read back from the database after the save, so the server checks
            // whatever the create screen stored; a failed check only shows a message and leaves
            // the stored account in place.
            SysAcctInfo weAgent = DBManager.getInstance().qryAcctBySysId(1002, application.staffId);
            if (weAgent != null) {
                ApiClient.bindWeAgent(handler, BIND_WE_AGENT, weAgent.acctName, weAgent.acctPwd,
                        getString(R.string.UNIDESK_ACTION_BIND_WEAGENT));
            }
        }
    }

    /**
     * 绑定OA邮箱账号
     */
    public void bindMailAcct(View view) {
        // The account is tested before the password, so with both empty only the account prompt
        // shows; nothing is sent until both are filled.
        if (StringUtils.isEmpty(mailAcctText.getText().toString())) {
            CommonUtil.showMessage(ctx, "请输入账号");
        } else if (StringUtils.isEmpty(mailPwdText.getText().toString())) {
            CommonUtil.showMessage(ctx, "请输入密码");
        } else {
            CommonUtil.showCommonProgressDialog(this, handler, "绑定中", true);
            ApiClient.emVerifyNumPwd(handler, EM_VERIFY, mailAcctText.getText().toString(),
                    mailPwdText.getText().toString(), application.areaCode,
                    getString(R.string.UNIDESK_ACTION_EM_VERIFY));
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private class MyHandler extends CommonHandler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case EM_VERIFY:
                    // An arg1 of 0 counts as a pass; the binding call reads the two text views
                    // again, so it sends what they hold at this moment.
                    if (msg.arg1 == 0) {
                        CommonUtil.showCommonProgressDialog(AcctConfigEntranceActivity.this, handler, "绑定中", true);
                        ApiClient.bindingAcct(handler, BINDING_ACCT, mailAcctText.getText().toString(),
                                mailPwdText.getText().toString(), getString(R.string.UNIDESK_ACTION_BINDING_ACCT));
                    } else {
                        CommonUtil.showMessage(ctx, "账号或密码错误");
                    }
                    break;
                case BINDING_ACCT:
                    BindingAcctResult result = (BindingAcctResult) msg.obj;
                    if (result != null && !StringUtils.isEmpty(result.SID)) {
                        // The account and password saved here are read from the text views when
                        // this reply arrives, and stored together with the SID from the server.
                        SysAcctInfo info = new SysAcctInfo("OA邮箱", MAIL_SYS_ID, false, 0, application.staffId);
                        info.acctName = mailAcctText.getText().toString();
                        info.acctPwd = mailPwdText.getText().toString();
                        info.sid = result.SID;
                        DBManager.getInstance().saveSysAcctConfig(info);
                        // Saving before showAccts lets the new mail row appear in the refreshed
                        // list.
                        showAccts();
                        CommonUtil.showMessage(ctx, "绑定成功");
                    } else {
                        CommonUtil.showMessage(ctx, "绑定失败");
                    }
                    break;
                case BIND_WE_AGENT:
                    // Only a failed check is reported; a passing one stays silent.
                    if (msg.arg1 != 0) {
                        CommonUtil.showMessage(ctx, "微代理账号验证失败，请检查账号和密码");
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
