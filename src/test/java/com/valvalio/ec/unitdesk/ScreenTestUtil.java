package com.valvalio.ec.unitdesk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvalio.ec.unitdesk.datastore.db.DBManager;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** What the screen tests share: tapping a row by its text, waiting for replies, a fresh database. */
public class ScreenTestUtil {

	/** Taps the view showing the text, or the nearest clickable view around it. */
	public static void clickText(View root, String text) {
		View view = find(root, text);
		if (view == null) {
			fail("no view shows " + text);
		}
		while (!view.isClickable()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Runs the main looper until the condition holds (a reply from the stand-in server arrived). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 750; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("no reply in 15 s");
	}

	/** The database singleton outlives the application of the test before. */
	public static DBManager freshDb() throws Exception {
		Field instance = DBManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		if (instance.get(null) != null) {
			((DBManager) instance.get(null)).close();
		}
		instance.set(null, null);
		return DBManager.getInstance();
	}
}
