/*
 * Drives LoginActivity from a launcher intent to the desktop it starts, with StandInServer
 * answering its requests. The helpers type into fields by view id, tap buttons and wait with
 * waitFor for answers that arrive later. logInWithCode chains three steps: sending the code,
 * reading back the code StandInServer issued for a target, and logging in. It returns the class of
 * the desktop that was started. After a login, tests read the CommonApplication singleton. Several
 * tests start the screen more than once to see what a saved login carries over.
 */
package com.valvalio.ec.unitdesk.ui.activity.login;

import static com.valvalio.ec.unitdesk.ScreenTestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.ScreenTestUtil;
import com.valvalio.ec.unitdesk.datastore.CommonApplication;
import com.valvalio.ec.unitdesk.models.desktop.MailData;
import com.valvalio.ec.unitdesk.ui.activity.UniDeskActivity;
import com.valvalio.ec.unitdesk.ui.activity.posts.MailListActivity;
import com.valvalio.ec.unitdesk.ui.activity.setting.AcctConfigEntranceActivity;
import com.valvalio.ec.unitdesk.ui2.activity.UniDeskActivity2;
import com.valvalio.ec.unitdesk.utils.LoginPreference;
import com.valvalio.ec.unitdesk.utils.SystemPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInServer;

/** The login screen as the launcher starts it, against the stand-in server, up to the desktop it opens. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private LoginActivity login;

	@Before
	public void seed() throws Exception {
		// StandInServer.start runs before every test, and reset then clears what earlier tests
		// left on the server. freshDb empties the local database, so issued codes and saved logins
		// don't carry between tests.
		StandInServer.start();
		StandInServer.reset();
		ScreenTestUtil.freshDb();
	}

	private LoginActivity start(String from) {
		// Matches the launch the system sends from the home screen; the screen's first-start
		// logic, such as auto-login, runs on it.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// The "from" extra is set only when given. The tests pass "SettingsActivity" or
		// "SettingsActivity2" to arrive from settings, which skips auto-login.
		if (from != null) {
			intent.putExtra("from", from);
		}
		// setup runs the screen to resumed, so its layout and any auto-login have run. The helpers
		// below all use this field, so they must be called after start.
		login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		return login;
	}

	private void type(int id, String text) {
		((EditText) login.findViewById(id)).setText(text);
	}

	private void tap(int id) {
		login.findViewById(id).performClick();
	}

	private String toastAfter(int id) throws Exception {
		// The reset comes first so that a toast from an earlier step can't end the wait. The tap
		// may answer only after a server round trip.
		ShadowToast.reset();
		tap(id);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Sends the code to the user, types the one the server sent to smsTo, logs in: the desktop started. */
	private String logInWithCode(String smsTo) throws Exception {
		toastAfter(R.id.buttonSendCaptcha);
		// The send button's text changes to begin with 已发送 once the server has taken the request.
		assertTrue(((TextView) login.findViewById(R.id.buttonSendCaptcha)).getText().toString().startsWith("已发送"));
		// latestCode is looked up by the target the test passes. The first test types "s1001" but
		// looks up "S1001", so it expects the code to be issued under the upper-cased id.
		type(R.id.editCaptcha, StandInServer.latestCode(smsTo));
		tap(R.id.buttonLoginToMain);
		return openedDesktop();
	}

	private String openedDesktop() throws Exception {
		// Peek waits without taking the intent; the get below takes it, so a later call sees only
		// the next launch. The login screen must also be finishing.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertTrue(login.isFinishing());
		return shadowOf(login).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void staffIdLoginOpensTheDesktopOfTheUsersStyle() throws Exception {
		// The same app singleton holds both logins in turn. A user with style code 2 gets
		// UniDeskActivity2 and one with style code 1 gets UniDeskActivity, and each login sets the
		// area code as well.
		start(null);
		type(R.id.editStaffId, "s1001");
		assertEquals(UniDeskActivity2.class.getName(), logInWithCode("S1001"));
		CommonApplication app = CommonApplication.getInstance();
		assertEquals("025", app.areaCode);
		assertEquals(2, app.styleCode);
		assertFalse(app.Uname.isEmpty());
		// Building the desktop after login shows the session is usable: its posts load from the
		// server.
		UniDeskActivity2 desk = Robolectric.buildActivity(UniDeskActivity2.class).setup().get();
		waitFor(() -> desk.postsLayoutMap.size() > 0);

		// Coming from settings keeps the screen from auto-logging in, so a second user can log in
		// on the same app.
		start("SettingsActivity");
		type(R.id.editStaffId, "S1002");
		assertEquals(UniDeskActivity.class.getName(), logInWithCode("S1002"));
		assertEquals("0510", app.areaCode);
		assertEquals(1, app.styleCode);
	}

	@Test
	public void theStyle1UserSeesBadgesTaskRowsAndTheBoundMailbox() throws Exception {
		start(null);
		type(R.id.editStaffId, "S1002");
		logInWithCode("S1002");
		UniDeskActivity desk = Robolectric.buildActivity(UniDeskActivity.class).setup().get();
		// The desktop maps are keyed by post id, and 141 is a task row. Its tv1 text and the badge
		// on post 121 come from the server after the desktop opens.
		waitFor(() -> desk.taskListMap.containsKey(141L));
		assertEquals("渠道酬金核对", ((TextView) desk.postsLayoutMap.get(141L).findViewById(R.id.tv1)).getText().toString());
		TextView notices = desk.postsLayoutMap.get(121L).findViewById(R.id.posts_count);
		// The badge must both read 3 and be visible, so a count that was set while the badge
		// stayed hidden fails.
		waitFor(() -> "3".equals(notices.getText().toString()) && notices.getVisibility() == View.VISIBLE);

		// The mailbox is bound on the settings screen first. Tapping post 111 then opens
		// MailListActivity, which lists three mails for that account.
		Activity binding = Robolectric.buildActivity(AcctConfigEntranceActivity.class).setup().get();
		((TextView) binding.findViewById(R.id.mail_acct)).setText("lisi@unitdesk.local");
		((TextView) binding.findViewById(R.id.mail_pwd)).setText("mail123");
		ScreenTestUtil.clickText(binding.getWindow().getDecorView(), "绑定OA邮箱");
		waitFor(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
		desk.postsLayoutMap.get(111L).performClick();
		// The mail screen is built from the desktop's own launch intent so that it receives
		// whatever extras the desktop put in.
		Activity mail = Robolectric.buildActivity(MailListActivity.class, shadowOf(desk).getNextStartedActivity()).setup().get();
		ListView mails = (ListView) mail.findViewById(R.id.mail_list);
		waitFor(() -> mails.getAdapter().getCount() == 3);
		assertEquals("渠道月度例会", ((MailData) mails.getItemAtPosition(0)).title);
	}

	@Test
	public void phoneLoginLearnsTheStaffIdFromTheServer() throws Exception {
		start(null);
		// switchImage puts the screen into phone mode; the changed hint is the visible sign. The
		// server then supplies staff id S1001 for the phone number.
		tap(R.id.switchImage);
		assertEquals("请输入手机号", ((EditText) login.findViewById(R.id.editStaffId)).getHint().toString());
		type(R.id.editStaffId, "13800000001");
		assertEquals(UniDeskActivity2.class.getName(), logInWithCode("13800000001"));
		assertEquals("S1001", CommonApplication.getInstance().staffId);
	}

	@Test
	public void aStaffIdInSeveralAreasMustChooseOneBeforeTheCode() throws Exception {
		start(null);
		type(R.id.editStaffId, "S2001");
		// S2001 is listed in several areas. The first send only reveals the area picker; a second
		// send is refused by toast, and no code is issued.
		tap(R.id.buttonSendCaptcha);
		waitFor(() -> login.findViewById(R.id.layoutArea).getVisibility() == View.VISIBLE);
		assertEquals("请先选择地区！", toastAfter(R.id.buttonSendCaptcha));
		assertNull(StandInServer.latestCode("S2001"));

		tap(R.id.area_spinner);
		// Picks row 1 of the area dialog. That choice sets the phone number the code goes to, and
		// after login the area code becomes 0512.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		assertEquals("13800000004", CommonApplication.getInstance().phoneNum);
		assertEquals(UniDeskActivity.class.getName(), logInWithCode("13800000004"));
		assertEquals("0512", CommonApplication.getInstance().areaCode);
	}

	@Test
	public void autoLoginRestoresTheUserUnlessComingFromSettingsOrTheAreaChanged() throws Exception {
		start(null);
		((CheckBox) login.findViewById(R.id.checkBoxLogin)).setChecked(true);
		type(R.id.editStaffId, "S1001");
		logInWithCode("S1001");

		// The server is reset before the second start, so the null code afterwards proves the
		// desktop opened without a new code being sent.
		StandInServer.reset();
		start(null);
		assertEquals(View.GONE, login.findViewById(R.id.layoutCaptcha).getVisibility());
		assertEquals(UniDeskActivity2.class.getName(), openedDesktop());
		assertNull(StandInServer.latestCode("S1001"));

		// Arriving from settings shows the code fields again and leaves the id field empty despite
		// the saved user.
		start("SettingsActivity2");
		assertEquals(View.VISIBLE, login.findViewById(R.id.layoutCaptcha).getVisibility());
		assertEquals("", ((EditText) login.findViewById(R.id.editStaffId)).getText().toString());

		// Saving a different area for S1001 makes the next start toast the change and fall back to
		// manual login with the id field editable.
		LoginPreference.saveAreaCode(login, "S1001", "0512");
		ShadowToast.reset();
		start(null);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("用户地区发生变化", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, login.findViewById(R.id.layoutCaptcha).getVisibility());
		assertTrue(login.findViewById(R.id.editStaffId).isEnabled());
		// the area that left the list counts as none saved: the SMS login takes the listed one
		logInWithCode("S1001");
		assertEquals("025", CommonApplication.getInstance().areaCode);
		// Besides taking the listed area, the login marks the first entry of userAreas as chosen.
		assertTrue(CommonApplication.getInstance().userAreas.get(0).isChoose);
	}

	@Test
	public void theTopBannerIsTheAreasImageOnStorage() throws Exception {
		// The storage is mounted so the screen can read the UnitDesk folder. Only the 64x32 file
		// carries the 025 area code in its name; banner_old.png is a second file in the same
		// folder. The width of 64 shows that the screen picked the image for the saved area code.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), "UnitDesk");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "025_64-32.png"))) {
			Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		new File(dir, "banner_old.png").createNewFile();
		SystemPreference.setString(CommonApplication.getInstance(), "areaCode", "025");
		start(null);
		BitmapDrawable banner = (BitmapDrawable) ((ImageView) login.findViewById(R.id.imageTop)).getDrawable();
		assertEquals(64, banner.getBitmap().getWidth());
	}

	@Test
	public void theScreenRefusesWhatItChecks() throws Exception {
		// The checks run in order: empty id, unknown user, missing code, wrong code. Each is
		// refused with its own toast, and no screen is started at the end.
		start(null);
		assertEquals("请输入用户名", toastAfter(R.id.buttonSendCaptcha));
		type(R.id.editStaffId, "S9999");
		assertEquals("用户不存在", toastAfter(R.id.buttonSendCaptcha));
		type(R.id.editStaffId, "S1001");
		assertEquals("请输入验证码！", toastAfter(R.id.buttonLoginToMain));
		toastAfter(R.id.buttonSendCaptcha);
		type(R.id.editCaptcha, "0");
		assertEquals("验证码错误", toastAfter(R.id.buttonLoginToMain));
		assertNull(shadowOf(login).peekNextStartedActivity());
	}
}
