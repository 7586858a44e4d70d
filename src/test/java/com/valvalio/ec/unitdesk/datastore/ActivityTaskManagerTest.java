/*
 * Checks that ActivityTaskManager.removeActivity finishes the activity registered under a name,
 * and that removing the same name again after it is gone does not throw.
 */
package com.valvalio.ec.unitdesk.datastore;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityTaskManagerTest {

	@Test
	public void removingAScreenByNameFinishesItAndAMissingNameIsNoError() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		ActivityTaskManager.getInstance().putActivity("settings", act);
		ActivityTaskManager.getInstance().removeActivity("settings");
		assertTrue(act.isFinishing());
		// There is no assertion here; the test passes as long as this call doesn't throw.
		ActivityTaskManager.getInstance().removeActivity("settings");
	}
}
