/*
 * Checks the account binding screens for staff S1001 in area 025 against StandInServer. bindMail
 * types OA mail details into AcctConfigEntranceActivity and taps 绑定OA邮箱. On success the server's
 * sid is stored under system 1004 and the account is listed; an empty or refused account stores
 * nothing. The style-2 test adds an account through AcctConfigCreateActivity2 and passes that
 * screen's result back to the entrance screen itself.
 */
package com.valvalio.ec.unitdesk.ui.activity.setting;

import static com.valvalio.ec.unitdesk.ScreenTestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.ScreenTestUtil;
import com.valvalio.ec.unitdesk.datastore.CommonApplication;
import com.valvalio.ec.unitdesk.datastore.db.DBManager;
import com.valvalio.ec.unitdesk.ui2.activity.setting.AcctConfigCreateActivity2;
import com.valvalio.ec.unitdesk.ui2.activity.setting.AcctConfigEntranceActivity2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AcctConfigEntranceActivityTest {
	private DBManager db;

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		db = ScreenTestUtil.freshDb();
		// Staff id and area code are set on the app singleton before any screen is built.
		CommonApplication.getInstance().staffId = "S1001";
		CommonApplication.getInstance().areaCode = "025";
	}

	private static void type(Activity act, int acctId, String acct, int pwdId, String pwd) {
		((TextView) act.findViewById(acctId)).setText(acct);
		((TextView) act.findViewById(pwdId)).setText(pwd);
	}

	private static Activity bindMail(String acct, String pwd) {
		Activity act = Robolectric.buildActivity(AcctConfigEntranceActivity.class).setup().get();
		type(act, R.id.mail_acct, acct, R.id.mail_pwd, pwd);
		ScreenTestUtil.clickText(act.getWindow().getDecorView(), "绑定OA邮箱");
		return act;
	}

	@Test
	public void bindsTheOaMailAccountWithTheServersSid() throws Exception {
		Activity act = bindMail("zhangsan@unitdesk.local", "mail123");
		waitFor(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
		// The stored sid is the one the mail list tests use for S1001. The list row is the system
		// name and the account joined by two spaces.
		assertEquals("sid-S1001", db.qryAcctBySysId(1004, "S1001").sid);
		assertEquals("OA邮箱  zhangsan@unitdesk.local", ((ListView) act.findViewById(R.id.acct_list)).getItemAtPosition(0));
	}

	@Test
	public void aRefusedMailAccountIsNotBound() throws Exception {
		bindMail("", "mail123");
		// An empty account is refused on the screen without waiting for the server.
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		bindMail("zhangsan@unitdesk.local", "wrong");
		// A wrong password is refused only after the server answers, so the test waits for it and
		// then finds no stored account.
		waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(db.qryAcctBySysId(1004, "S1001"));
	}

	/** Style 2: the account is added on AcctConfigCreateActivity2, then listed; a wrong WeAgent password is told. */
	@Test
	public void addsAnAccountThroughTheCreateScreenAndChecksWeAgent() throws Exception {
		Activity act = Robolectric.buildActivity(AcctConfigEntranceActivity2.class).setup().get();
		ScreenTestUtil.clickText(act.getWindow().getDecorView(), "添加账号");
		// The entrance screen starts the create screen for a result. The test builds that screen
		// from the same intent.
		Intent intent = shadowOf(act).getNextStartedActivityForResult().intent;
		assertEquals(AcctConfigCreateActivity2.class.getName(), intent.getComponent().getClassName());

		Activity create = Robolectric.buildActivity(AcctConfigCreateActivity2.class, intent).setup().get();
		create.findViewById(R.id.sys_name).performClick();
		// The looper is run so the chooser dialog is shown before its first row is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		ListView systems = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.sys_acct_list);
		systems.performItemClick(systems.getChildAt(0), 0, 0);
		type(create, R.id.sys_acct, "wa_zhangsan", R.id.sys_pwd, "wrong");
		ScreenTestUtil.clickText(create.getWindow().getDecorView(), "保存");
		// The two screens were built separately, so the create screen's result code is handed back
		// to the entrance screen by hand.
		shadowOf(act).receiveResult(intent, shadowOf(create).getResultCode(), null);

		// The account is listed as soon as the result comes back. The WeAgent check then fails
		// afterwards, which the test waits for as a toast.
		assertEquals("微代理  wa_zhangsan", ((ListView) act.findViewById(R.id.acct_list)).getItemAtPosition(0));
		waitFor(() -> "微代理账号验证失败，请检查账号和密码".equals(ShadowToast.getTextOfLatestToast()));
	}
}
