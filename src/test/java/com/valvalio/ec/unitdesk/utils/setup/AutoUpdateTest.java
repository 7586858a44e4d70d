/*
 * A Robolectric test of the upgrade offer. With both flags true, update is expected to show a
 * dialog whose negative button is hidden and which cannot be cancelled. With version code 1 and
 * the second flag false, no dialog is expected, and the handler is expected to get an
 * IS_LATEST_VERSION message instead.
 */
package com.valvalio.ec.unitdesk.utils.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.valvalio.ec.unitdesk.models.http.UpgradeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AutoUpdateTest {

	@Test
	public void aForcedUpdateCantBeSkippedAndAnOlderOneIsNotOffered() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		Handler handler = new Handler(Looper.getMainLooper());
		UpgradeInfo info = new UpgradeInfo();
		info.softVersion = "2.0";
		info.softVersoinCode = "5";
		new AutoUpdate(act, handler, act.getIntent()).update(true, true, info);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(View.GONE, offer.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		assertFalse(shadowOf(offer).isCancelable());

		// Clears the recorded dialog, so the null check below only sees dialogs from the second
		// update.
		ShadowAlertDialog.reset();
		info.softVersoinCode = "1";
		new AutoUpdate(act, handler, act.getIntent()).update(true, false, info);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The result is checked as a message queued on the main-looper handler passed to
		// AutoUpdate.
		assertTrue(handler.hasMessages(AutoUpdate.IS_LATEST_VERSION));
	}
}
