/*
 * Drives the two feedback screens in Robolectric. Each test builds a screen, types into
 * feed_back_content, taps the "提交" label, then checks the toast, the progress dialog and whether
 * the screen closes. setUp starts StandInServer and puts a staff id and area on the shared
 * CommonApplication before any screen is built.
 */
package com.valvalio.ec.unitdesk.ui.activity.setting;

import static com.valvalio.ec.unitdesk.ScreenTestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.ScreenTestUtil;
import com.valvalio.ec.unitdesk.datastore.CommonApplication;
import com.valvalio.ec.unitdesk.ui2.activity.setting.FeedBackActivity2;
import com.valvalio.ec.unitdesk.utils.CommonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		CommonApplication.getInstance().staffId = "S1001";
		CommonApplication.getInstance().areaCode = "025";
	}

	/**
	 * Takes the screen class, so the same steps drive FeedBackActivity and FeedBackActivity2.
	 * Returns the built screen so the caller can check isFinishing.
	 */
	private static Activity submit(Class<? extends Activity> screen, String text) {
		Activity act = Robolectric.buildActivity(screen).setup().get();
		((TextView) act.findViewById(R.id.feed_back_content)).setText(text);
		ScreenTestUtil.clickText(act.getWindow().getDecorView(), "提交");
		return act;
	}

	@Test
	public void sendsTheFeedbackToTheServer() throws Exception {
		Activity act = submit(FeedBackActivity.class, "希望增加日程提醒");
		// The success toast only comes after the server replies, so the test polls with waitFor
		// instead of reading it at once. The screen must be finishing only after that toast.
		waitFor(() -> "感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(act.isFinishing());
	}

	@Test
	public void anEmptyTextIsRefused() {
		// Two spaces count as empty. The refusal toast is already the latest one right after the
		// tap, no progress dialog may be showing, and the screen stays open.
		Activity act = submit(FeedBackActivity2.class, "  ");
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		assertFalse(CommonUtil.isShowingCommonProgressDialog());
		assertFalse(act.isFinishing());
	}
}
