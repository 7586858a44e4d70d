/*
 * Runs one list-then-open scenario against the style-1 and style-2 mail screens, and checks a
 * mailbox the server doesn't know. Each screen gets its mailbox from a "sid" extra. StandInServer
 * is started once for the class and serves three mails for sid-S1001. The scenario waits for the
 * list to fill, checks the count line and that the shared progress dialog is gone, and taps the
 * first row. It then builds the body screen from the launch intent.
 */
package com.valvalio.ec.unitdesk.ui.activity.posts;

import static com.valvalio.ec.unitdesk.ScreenTestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.ui2.activity.posts.MailBodyActivity2;
import com.valvalio.ec.unitdesk.ui2.activity.posts.MailListActivity2;
import com.valvalio.ec.unitdesk.utils.CommonUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MailListActivityTest {

	@BeforeClass
	public static void startServer() throws Exception {
		StandInServer.start();
	}

	private static String text(Activity act, int id) {
		// Trims the text so the checks don't depend on padding around it.
		return ((TextView) act.findViewById(id)).getText().toString().trim();
	}

	private void listsTheMailAndOpensOne(Class<? extends Activity> list, Class<? extends Activity> body)
			throws Exception {
		final Activity act = Robolectric.buildActivity(list, new Intent().putExtra("sid", "sid-S1001")).setup().get();
		final ListView mails = (ListView) act.findViewById(R.id.mail_list);
		// The list fills after the server answers, so the count is waited for, not read at once.
		waitFor(() -> mails.getAdapter().getCount() == 3);
		assertEquals("共3封邮件", text(act, R.id.mail_list_tips));
		assertFalse(CommonUtil.isShowingCommonProgressDialog());

		// Tapping row 0 must start the body screen of the same style with that mail. Its title,
		// sender and body must appear in the body screen's views.
		mails.performItemClick(mails.getChildAt(0), 0, 0);
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(body.getName(), next.getComponent().getClassName());
		Activity mail = Robolectric.buildActivity(body, next).setup().get();
		assertEquals("周例会纪要", text(mail, R.id.mail_title));
		assertEquals("王经理", text(mail, R.id.mail_senter));
		assertEquals("本周例会纪要见附件。", text(mail, R.id.mail_body));
	}

	@Test
	public void listsTheMailAndOpensOne() throws Exception {
		listsTheMailAndOpensOne(MailListActivity.class, MailBodyActivity.class);
	}

	@Test
	public void listsTheMailAndOpensOneInStyle2() throws Exception {
		listsTheMailAndOpensOne(MailListActivity2.class, MailBodyActivity2.class);
	}

	@Test
	public void anUnknownMailboxListsNothing() throws Exception {
		Activity act = Robolectric.buildActivity(MailListActivity.class, new Intent().putExtra("sid", "sid-none"))
				.setup().get();
		// With no rows to wait for, the test waits until the progress dialog is gone. That marks
		// the request as done, and only then are the empty count line and empty list checked.
		waitFor(() -> !CommonUtil.isShowingCommonProgressDialog());
		assertEquals("", text(act, R.id.mail_list_tips));
		assertEquals(0, ((ListView) act.findViewById(R.id.mail_list)).getAdapter().getCount());
	}
}
