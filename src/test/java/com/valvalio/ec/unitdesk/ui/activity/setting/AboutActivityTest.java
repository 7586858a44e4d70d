/*
 * Checks the about screens' version check against StandInServer in both styles. setUp sets
 * CommonApplication.versionCode to 1 so that the version the server offers counts as newer; a test
 * that raises it to 9 gets the up-to-date toast instead. checkVersion opens a screen, checks the
 * version text, waits for the QR image and taps 检查更新. offersAndInstallsTheUpdate accepts the offer
 * and follows the download to the install launch. The beta test switches the channel twice and
 * checks that Constants and SystemPreference follow each switch.
 */
package com.valvalio.ec.unitdesk.ui.activity.setting;

import static com.valvalio.ec.unitdesk.ScreenTestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.ScreenTestUtil;
import com.valvalio.ec.unitdesk.datastore.CommonApplication;
import com.valvalio.ec.unitdesk.datastore.Constants;
import com.valvalio.ec.unitdesk.ui2.activity.setting.AboutActivity2;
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

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		// The version code lives on the shared app singleton and is set again for each test,
		// because one test raises it.
		CommonApplication.getInstance().versionCode = 1;
	}

	/** Opens the screen, checks the version and the QR image, and taps check version. */
	private static Activity checkVersion(Class<? extends Activity> screen) throws Exception {
		Activity act = Robolectric.buildActivity(screen).setup().get();
		// The label holds two spaces between the word and the version.
		assertEquals("版本  v1.0", ((TextView) act.findViewById(R.id.version_name)).getText().toString());
		final ImageView qr = (ImageView) act.findViewById(R.id.dim_code_img);
		waitFor(() -> qr.getDrawable() != null);
		ScreenTestUtil.clickText(act.getWindow().getDecorView(), "检查更新");
		return act;
	}

	private static void offersAndInstallsTheUpdate(Class<? extends Activity> screen) throws Exception {
		// External storage is mounted so the download has somewhere to write the package.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity act = checkVersion(screen);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本 v1.1", shadowOf(offer).getTitle().toString());
		// A visible decline button means the user may turn this update down.
		assertEquals(View.VISIBLE, offer.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
		Intent install = shadowOf(act).getNextStartedActivity();
		// The install launch must carry the APK MIME type. Its file must be as long as
		// stubs/files/apk/UnitDesk.apk, which shows the whole file was downloaded.
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(new File("stubs/files/apk/UnitDesk.apk").length(), new File(install.getData().getPath()).length());
	}

	@Test
	public void offersAndInstallsTheUpdate() throws Exception {
		offersAndInstallsTheUpdate(AboutActivity.class);
	}

	@Test
	public void offersAndInstallsTheUpdateInStyle2() throws Exception {
		offersAndInstallsTheUpdate(AboutActivity2.class);
	}

	@Test
	public void tellsWhenTheAppIsTheLatest() throws Exception {
		// At 9 the local version is not below what the server offers, so no dialog comes; the
		// result is a toast.
		CommonApplication.getInstance().versionCode = 9;
		checkVersion(AboutActivity.class);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theBetaSwitchChangesServerAndChannelAndBetaIsNeverForced() throws Exception {
		Activity act = Robolectric.buildActivity(AboutActivity2.class).setup().get();
		Constants constants = Constants.getInstance();
		// The official URL is kept so the second tap can be checked to restore it.
		String official = constants.desktopUrl;
		act.findViewById(R.id.check_beta_img).performClick();
		// Switching to beta sets the saved version type, points desktopUrl at the test URL
		// resource and sets package code 2002.
		assertEquals("beta", SystemPreference.getString(act, constants.VERSION_TYPE));
		assertEquals(act.getString(R.string.test_desktop_url), constants.desktopUrl);
		assertEquals("2002", constants.packageCd);
		// the beta channel's update is marked forced
		ScreenTestUtil.clickText(act.getWindow().getDecorView(), "检查更新");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本 v1.2-beta", shadowOf(offer).getTitle().toString());
		// Even though the server marks the beta update as forced, the decline button stays
		// visible.
		assertEquals(View.VISIBLE, offer.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

		// A second tap on the switch goes back to the official channel: the URL, package code 2001
		// and version type are all restored.
		act.findViewById(R.id.check_beta_img).performClick();
		assertEquals(official, constants.desktopUrl);
		assertEquals("2001", constants.packageCd);
		assertEquals("official", SystemPreference.getString(act, constants.VERSION_TYPE));
	}
}
