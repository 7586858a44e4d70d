/*
 * Tests the password change screen in Robolectric. submit fills the old, new and repeated fields
 * and taps "提交". changes then waits for the success toast and the screen's close. The tests cover
 * a real change round trip against StandInServer, a wrong old password whose message comes back
 * from the server, and the refusals made before any progress dialog appears. setUp starts the
 * server, renews the database with freshDb and sets staff S1002 in area 025 on the shared
 * CommonApplication.
 */
package com.valvalio.ec.unitdesk.ui.activity.setting;

import static com.valvalio.ec.unitdesk.ScreenTestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.ScreenTestUtil;
import com.valvalio.ec.unitdesk.datastore.CommonApplication;
import com.valvalio.ec.unitdesk.utils.CommonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ModifyPwdActivityTest {

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		ScreenTestUtil.freshDb();
		CommonApplication.getInstance().staffId = "S1002";
		CommonApplication.getInstance().areaCode = "025";
	}

	/** Types the three fields and taps submit; returns the screen. */
	private static ModifyPwdActivity submit(String oldPwd, String newPwd, String again) {
		// Each call builds a new screen, so the refusals in one test do not share field state.
		ModifyPwdActivity act = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
		((TextView) act.findViewById(R.id.old_pwd)).setText(oldPwd);
		((TextView) act.findViewById(R.id.new_pwd)).setText(newPwd);
		((TextView) act.findViewById(R.id.re_new_pwd)).setText(again);
		ScreenTestUtil.clickText(act.getWindow().getDecorView(), "提交");
		return act;
	}

	private static void changes(String oldPwd, String newPwd) throws Exception {
		// ShadowToast keeps the latest toast across calls. Resetting it first stops the second
		// change from passing on the first change's success text.
		ShadowToast.reset();
		ModifyPwdActivity act = submit(oldPwd, newPwd, newPwd);
		waitFor(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// Advances the main looper by one second so messages delayed after the toast run before
		// isFinishing is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(act.isFinishing());
	}

	@Test
	public void changesThePasswordOnTheServer() throws Exception {
		// The second call changes the password back, so the stored password ends as it began:
		// 123456 → abc789 → 123456.
		changes("123456", "abc789");
		changes("abc789", "123456");
	}

	@Test
	public void aWrongOldPasswordShowsTheServersReply() throws Exception {
		ModifyPwdActivity act = submit("000000", "abc789", "abc789");
		// Waits for any toast at all, then compares it. A different server reply therefore fails
		// on the equality check rather than on a timeout.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(act.isFinishing());
	}

	@Test
	public void emptyOrMismatchedFieldsAreRefused() {
		// Each case fails a different check: an empty old password, an empty repeat, then a repeat
		// that differs by one character (abc789 against abc788).
		submit("", "abc789", "abc789");
		assertEquals("请输入旧密码", ShadowToast.getTextOfLatestToast());
		submit("123456", "abc789", "");
		assertEquals("请再次输入新密码", ShadowToast.getTextOfLatestToast());
		submit("123456", "abc789", "abc788");
		assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
		// None of the three refusals may leave the progress dialog showing.
		assertFalse(CommonUtil.isShowingCommonProgressDialog());
	}
}
