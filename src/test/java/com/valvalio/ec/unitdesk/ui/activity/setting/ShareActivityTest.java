/*
 * Tests the recommendation SMS on ShareActivity in Robolectric. contacts registers a
 * ContentProvider under ContactsContract.AUTHORITY that answers every query with the given name
 * and number pairs. The screen loads its share text from StandInServer. The test checks the
 * refusal when no contact is chosen, the list built from those rows, and the toast naming the
 * numbers whose send failed.
 */
package com.valvalio.ec.unitdesk.ui.activity.setting;

import static com.valvalio.ec.unitdesk.ScreenTestUtil.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.ScreenTestUtil;
import com.valvalio.ec.unitdesk.datastore.CommonApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

	/** The phone's address book: each row a name and a number. */
	private static void contacts(final String... nameAndNumber) {
		// registerProviderInternal puts the provider into Robolectric's ContentResolver for the
		// contacts authority, so the screen's contacts queries reach it.
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
			@Override
			public boolean onCreate() {
				return true;
			}

			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				MatrixCursor cursor = new MatrixCursor(new String[] {Phone.DISPLAY_NAME, Phone.NUMBER});
				for (int i = 0; i < nameAndNumber.length; i += 2) {
					cursor.addRow(new Object[] {nameAndNumber[i], nameAndNumber[i + 1]});
				}
				return cursor;
			}

			@Override
			public String getType(Uri uri) {
				return null;
			}

			@Override
			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			@Override
			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			@Override
			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		});
	}

	@Test
	public void sendsTheRecommendationToTheChosenContactsAndShowsTheFailedNumbers() throws Exception {
		StandInServer.start();
		CommonApplication.getInstance().staffId = "S1001";
		// Four rows, one of them repeated. The list below must hold 3 entries with "Li  12345" at
		// position 0, so the screen is expected to merge the duplicate and not keep the given
		// order.
		contacts("Zhao", "138 0000 0005", "Li", "12345", "Wu", "139-0000-0006", "Li", "12345");
		ShareActivity act = Robolectric.buildActivity(ShareActivity.class).setup().get();
		View root = act.getWindow().getDecorView();
		TextView content = (TextView) act.findViewById(R.id.share_content);
		// The share text is filled in after setup, so the test polls until the field is non-empty
		// before comparing it.
		waitFor(() -> content.getText().length() > 0);
		assertEquals("我在用UnitDesk办公，推荐给你，下载地址：http://dwz.cn/unitdesk", content.getText().toString());

		// Sending with no contact chosen must be refused with a toast, shown right away.
		ScreenTestUtil.clickText(root, "发送推荐短信");
		assertEquals("请选择联系人", ShadowToast.getTextOfLatestToast());

		ListView list = (ListView) act.findViewById(R.id.contact_list);
		assertEquals(3, list.getCount());
		assertEquals("Li  12345", list.getItemAtPosition(0));
		// Chooses rows 0 and 2. Row 0 is Li with 12345, the only number the failure toast must
		// name.
		list.performItemClick(list.getChildAt(0), 0, 0);
		list.performItemClick(list.getChildAt(2), 2, 2);
		ScreenTestUtil.clickText(root, "发送推荐短信");
		// The refusal toast is still the latest one until the send finishes, so the wait looks for
		// the "以下" prefix of the failure message.
		waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("以下"));
		assertEquals("以下号码发送失败：12345", ShadowToast.getTextOfLatestToast());
	}
}
