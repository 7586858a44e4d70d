/*
 * Checks the behaviour every screen gets from its base class, using MailBodyActivity. A screen is
 * in Constants.activityList from setup until destroy, and it stores its screen width in
 * SystemPreference. A message posted to its CommonHandler closes the common progress dialog, and a
 * REQUEST_FAIL message shows its text as a toast.
 */
package com.valvalio.ec.unitdesk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valvalio.ec.unitdesk.datastore.Constants;
import com.valvalio.ec.unitdesk.net.RequestException;
import com.valvalio.ec.unitdesk.ui.activity.posts.MailBodyActivity;
import com.valvalio.ec.unitdesk.utils.CommonUtil;
import com.valvalio.ec.unitdesk.utils.SystemPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	@Test
	public void aScreenIsListedWhileItLivesAndSharesTheScreenWidth() {
		ActivityController<MailBodyActivity> controller = Robolectric.buildActivity(MailBodyActivity.class).setup();
		MailBodyActivity act = controller.get();
		assertTrue(Constants.getInstance().activityList.contains(act));
		// The width must be positive and more than twice postsWidth, and it is saved under the
		// "screenWidth" key.
		assertTrue(act.screenWidth > 0 && act.postsWidth * 2 < act.screenWidth);
		assertEquals(act.screenWidth, SystemPreference.getInt(act, "screenWidth"));
		controller.pause().stop().destroy();
		assertFalse(Constants.getInstance().activityList.contains(act));
	}

	@Test
	public void aReplyClosesTheProgressDialogAndAFailureShowsItsText() {
		MailBodyActivity act = Robolectric.buildActivity(MailBodyActivity.class).setup().get();
		CommonUtil.showCommonProgressDialog(act, act.handler, "收取邮件", true);
		// The message is only queued; idling the main looper lets the CommonHandler close the
		// dialog and show the toast before the asserts run.
		act.new CommonHandler().obtainMessage(RequestException.REQUEST_FAIL, "网络连接失败，请稍后再试！").sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(CommonUtil.isShowingCommonProgressDialog());
		assertEquals("网络连接失败，请稍后再试！", ShadowToast.getTextOfLatestToast());
	}
}
