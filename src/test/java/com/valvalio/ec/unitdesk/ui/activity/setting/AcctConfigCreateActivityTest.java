/*
 * Checks the screens that add external system accounts for staff S1001, in both styles. setUp sets
 * the staff id and empties the database; qryAcctBySysId then reads saved accounts back by system
 * id and staff id. choose opens the system chooser and taps a row; by the assertions, rows 0 and 1
 * are systems 1002 and 1003. Typing for one system and then choosing another still lets a single
 * save store both accounts.
 */
package com.valvalio.ec.unitdesk.ui.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.ScreenTestUtil;
import com.valvalio.ec.unitdesk.datastore.CommonApplication;
import com.valvalio.ec.unitdesk.datastore.db.DBManager;
import com.valvalio.ec.unitdesk.models.desktop.SysAcctInfo;
import com.valvalio.ec.unitdesk.ui2.activity.setting.AcctConfigCreateActivity2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AcctConfigCreateActivityTest {
	private DBManager db;

	@Before
	public void setUp() throws Exception {
		CommonApplication.getInstance().staffId = "S1001";
		db = ScreenTestUtil.freshDb();
	}

	/** Taps the system name, then the row at position in the chooser dialog. */
	private static void choose(Activity act, int position) {
		act.findViewById(R.id.sys_name).performClick();
		// Running the main looper lets the chooser dialog show and lay out its list. Without it,
		// getChildAt could find no row to click.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.sys_acct_list);
		// The click passes the row view, its position and an id equal to the position, as a real
		// tap on that row would.
		list.performItemClick(list.getChildAt(position), position, position);
	}

	private static void type(Activity act, String acct, String pwd) {
		((TextView) act.findViewById(R.id.sys_acct)).setText(acct);
		((TextView) act.findViewById(R.id.sys_pwd)).setText(pwd);
	}

	private void savesEachTypedAccount(Class<? extends Activity> screen) {
		Activity act = Robolectric.buildActivity(screen).setup().get();
		choose(act, 0);
		assertEquals("微代理", ((TextView) act.findViewById(R.id.sys_name)).getText().toString());
		type(act, "agent1", "pw1");
		choose(act, 1);
		type(act, "shop1", "pw2");
		// One save writes every typed account and closes the screen with SAVE_CONFIG_RESULT_CODE
		// for the screen that started it.
		ScreenTestUtil.clickText(act.getWindow().getDecorView(), "保存");

		SysAcctInfo agent = db.qryAcctBySysId(1002, "S1001");
		assertEquals("agent1", agent.acctName);
		assertEquals("pw1", agent.acctPwd);
		assertEquals("shop1", db.qryAcctBySysId(1003, "S1001").acctName);
		assertEquals(AcctConfigCreateActivity.SAVE_CONFIG_RESULT_CODE, shadowOf(act).getResultCode());
		assertTrue(act.isFinishing());
	}

	@Test
	public void savesEachTypedAccount() {
		savesEachTypedAccount(AcctConfigCreateActivity.class);
	}

	@Test
	public void savesEachTypedAccountInStyle2() {
		savesEachTypedAccount(AcctConfigCreateActivity2.class);
	}

	@Test
	public void aSystemChosenAgainShowsAndSavesItsAccountInStyle2() {
		Activity act = Robolectric.buildActivity(AcctConfigCreateActivity2.class).setup().get();
		choose(act, 0);
		type(act, "agent1", "pw1");
		choose(act, 1);
		type(act, "shop1", "pw2");
		// In style 2, choosing system 0 again fills the fields back with what was typed for it,
		// and saving keeps its password.
		choose(act, 0);
		assertEquals("agent1", ((TextView) act.findViewById(R.id.sys_acct)).getText().toString());
		ScreenTestUtil.clickText(act.getWindow().getDecorView(), "保存");
		assertEquals("pw1", db.qryAcctBySysId(1002, "S1001").acctPwd);
	}

	@Test
	public void aChosenSystemNeedsAccountAndPassword() {
		Activity act = Robolectric.buildActivity(AcctConfigCreateActivity.class).setup().get();
		choose(act, 0);
		// Tapping the system name again while a system is chosen first checks its fields. An empty
		// account and then an empty password are each refused by toast.
		act.findViewById(R.id.sys_name).performClick();
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		type(act, "agent1", "");
		act.findViewById(R.id.sys_name).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
	}
}
