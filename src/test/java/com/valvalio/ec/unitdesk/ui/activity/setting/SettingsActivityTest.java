/*
 * Checks SettingsActivity and SettingsActivity2 side by side. Every row must open the matching
 * screen of its own generation, the style row must hide outside style 1, and logout must clear the
 * stored login and start LoginActivity. The style and area lists must update the app's state and
 * finish the screens behind them. setUp starts and resets StandInServer, renews the database,
 * empties Constants' activityList and sets staff S1002, area 0510 and style 1 on the shared
 * CommonApplication. The screens read those values, and the tests also change them.
 */
package com.valvalio.ec.unitdesk.ui.activity.setting;

import static com.valvalio.ec.unitdesk.ScreenTestUtil.clickText;
import static com.valvalio.ec.unitdesk.ScreenTestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.ScreenTestUtil;
import com.valvalio.ec.unitdesk.client.ServiceManager;
import com.valvalio.ec.unitdesk.datastore.CommonApplication;
import com.valvalio.ec.unitdesk.datastore.Constants;
import com.valvalio.ec.unitdesk.models.desktop.AreaInfo;
import com.valvalio.ec.unitdesk.mupdf.ChoosePDFActivity;
import com.valvalio.ec.unitdesk.ui.activity.UniDeskActivity;
import com.valvalio.ec.unitdesk.ui.activity.login.AreaListActivity;
import com.valvalio.ec.unitdesk.ui.activity.login.LoginActivity;
import com.valvalio.ec.unitdesk.ui2.activity.UniDeskActivity2;
import com.valvalio.ec.unitdesk.ui2.activity.setting.AboutActivity2;
import com.valvalio.ec.unitdesk.ui2.activity.setting.AcctConfigEntranceActivity2;
import com.valvalio.ec.unitdesk.ui2.activity.setting.FeedBackActivity2;
import com.valvalio.ec.unitdesk.ui2.activity.setting.SettingsActivity2;
import com.valvalio.ec.unitdesk.ui2.activity.setting.StyleListActivity2;
import com.valvalio.ec.unitdesk.utils.LoginPreference;
import com.valvalio.ec.unitdesk.utils.SystemPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	/**
	 * The same CommonApplication instance the screens use. Values set here are exactly what the
	 * screens read.
	 */
	private final CommonApplication app = CommonApplication.getInstance();

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		StandInServer.reset();
		ScreenTestUtil.freshDb();
		// Constants is reached through getInstance, so its activityList keeps entries between
		// tests unless it is emptied here.
		Constants.getInstance().activityList.clear();
		app.staffId = "S1002";
		app.areaCode = "0510";
		app.styleCode = 1;
	}

	/**
	 * Taps the row by its visible text and returns the class name of the activity it started.
	 * getNextStartedActivity also removes that intent, so each row's check sees only its own
	 * start.
	 */
	private static String opened(Activity act, String row) {
		clickText(act.getWindow().getDecorView(), row);
		return shadowOf(act).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * Rows and expected screens are paired by index, so screens must list seven classes in the
	 * order of rows. The row text is the assertion message, so a failure names the row.
	 */
	private static void rowsOpen(Class<? extends Activity> settings, Class<?>... screens) {
		Activity act = Robolectric.buildActivity(settings).setup().get();
		String[] rows = {"PDF文档", "账号绑定", "意见反馈", "切换地区", "切换风格", "关于", "推荐给好友"};
		for (int i = 0; i < rows.length; i++) {
			assertEquals(rows[i], screens[i].getName(), opened(act, rows[i]));
		}
	}

	@Test
	public void eachRowOpensItsScreen() {
		// Both generations share ChoosePDFActivity, AreaListActivity and ShareActivity. The other
		// four rows must open the screen of their own generation.
		rowsOpen(SettingsActivity.class, ChoosePDFActivity.class, AcctConfigEntranceActivity.class,
				FeedBackActivity.class, AreaListActivity.class, StyleListActivity.class, AboutActivity.class,
				ShareActivity.class);
		rowsOpen(SettingsActivity2.class, ChoosePDFActivity.class, AcctConfigEntranceActivity2.class,
				FeedBackActivity2.class, AreaListActivity.class, StyleListActivity2.class, AboutActivity2.class,
				ShareActivity.class);
	}

	@Test
	public void theStyleRowShowsOnlyInStyle1() {
		// Style 2 must hide styleSwitchLayout on both settings screens.
		app.styleCode = 2;
		assertEquals(View.GONE, Robolectric.buildActivity(SettingsActivity2.class).setup().get()
				.findViewById(R.id.styleSwitchLayout).getVisibility());
		assertEquals(View.GONE, Robolectric.buildActivity(SettingsActivity.class).setup().get()
				.findViewById(R.id.styleSwitchLayout).getVisibility());
	}

	/**
	 * from is the value the login intent's "from" extra must carry, naming the settings screen
	 * that logged out.
	 */
	private void logsOut(Class<? extends Activity> settings, String from) {
		Context ctx = app;
		// Stores a remembered staff id, auto-login flag and area for S1002, plus an area in
		// SystemPreference, so each clearing can be checked afterwards.
		LoginPreference.saveLoginStaffId(ctx, "S1002");
		LoginPreference.saveAutoLoginFlag(ctx, "S1002", true);
		LoginPreference.saveAreaCode(ctx, "S1002", "0510");
		SystemPreference.setString(ctx, "areaCode", "0510");
		// A fresh ServiceManager is set, so the later assertNull shows that logout released it.
		app.serviceManager = new ServiceManager(ctx);
		// An AboutActivity built before the settings screen must be finishing after the logout as
		// well, not just the settings screen.
		Activity desktop = Robolectric.buildActivity(AboutActivity.class).setup().get();
		Activity act = Robolectric.buildActivity(settings).setup().get();
		clickText(act.getWindow().getDecorView(), "退出登录");

		Intent login = shadowOf(act).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(from, login.getStringExtra("from"));
		// After logout the stored staff id and area read back as empty strings and the auto-login
		// flag as false.
		assertEquals("", LoginPreference.getLoginStaffId(ctx));
		assertFalse(LoginPreference.getAutoLoginFlag(ctx, "S1002"));
		assertEquals("", LoginPreference.getAreaCode(ctx, "S1002"));
		assertTrue(SystemPreference.getString(ctx, "areaCode").isEmpty());
		assertNull(app.serviceManager);
		assertNull(app.staffId);
		assertTrue(desktop.isFinishing());
		assertTrue(act.isFinishing());
	}

	@Test
	public void logoutClearsTheLoginAndOpensTheLoginScreen() {
		logsOut(SettingsActivity.class, "SettingsActivity");
		// The first logout nulls staffId, so it is set again before SettingsActivity2 is tried.
		app.staffId = "S1002";
		logsOut(SettingsActivity2.class, "SettingsActivity2");
	}

	/**
	 * Builds a SettingsActivity first, then the style list, and taps the item at position. The
	 * desktop class for the new style must start, styleCode must become style, and both screens
	 * must be finishing.
	 */
	private void switchesStyle(Class<? extends Activity> list, int position, int style, Class<?> desktop) throws Exception {
		Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		Activity act = Robolectric.buildActivity(list).setup().get();
		ListView styles = (ListView) act.findViewById(R.id.style_list);
		styles.performItemClick(styles.getChildAt(position), position, position);
		// peekNextStartedActivity leaves the intent in place, so the next line can still take it.
		waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
		assertEquals(desktop.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		assertEquals(style, app.styleCode);
		assertTrue(settings.isFinishing());
		assertTrue(act.isFinishing());
	}

	@Test
	public void switchesTheStyleBothWays() throws Exception {
		app.pId = 5002;
		// Goes to style 2 first and then back, so the test ends with styleCode 1, as setUp left
		// it.
		switchesStyle(StyleListActivity2.class, 1, 2, UniDeskActivity2.class);
		switchesStyle(StyleListActivity.class, 0, 1, UniDeskActivity.class);
	}

	@Test
	public void switchesTheArea() {
		// Two areas with the first one chosen. Tapping row 1 must move the choice to 025.
		app.userAreas = new ArrayList<AreaInfo>(Arrays.asList(new AreaInfo("无锡", "0510", true),
				new AreaInfo("南京", "025", false)));
		Activity settings = Robolectric.buildActivity(SettingsActivity2.class).setup().get();
		Activity act = Robolectric.buildActivity(AreaListActivity.class).setup().get();
		ListView areas = (ListView) act.findViewById(R.id.area_list);
		areas.performItemClick(areas.getChildAt(1), 1, 1);
		// The new area must show up in the app, in SystemPreference, in S1002's LoginPreference
		// and in the stored area list, where entry 1 becomes the chosen one.
		assertEquals("025", app.areaCode);
		assertTrue(app.isChangedArea);
		assertEquals("025", SystemPreference.getString(app, "areaCode"));
		assertEquals("025", LoginPreference.getAreaCode(app, "S1002"));
		assertTrue(LoginPreference.getUserArea(app, "S1002").get(1).isChoose);
		// The list sets its RESULT_CODE, and it and the settings screen built before it are both
		// finishing.
		assertEquals(AreaListActivity.RESULT_CODE, shadowOf(act).getResultCode());
		assertTrue(settings.isFinishing());
		assertTrue(act.isFinishing());
	}
}
