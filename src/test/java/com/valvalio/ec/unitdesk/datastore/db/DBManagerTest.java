/*
 * Runs DBManager against a database that ScreenTestUtil.freshDb resets. It checks that accounts
 * are keyed by staff and system together and that URI lookups stay within one staff. It also
 * checks that isReUser turns true only once a staff has areas under two distinct area codes.
 */
package com.valvalio.ec.unitdesk.datastore.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valvalio.ec.unitdesk.ScreenTestUtil;
import com.valvalio.ec.unitdesk.models.desktop.SysAcctInfo;
import com.valvalio.ec.unitdesk.models.desktop.UserArea;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

	/**
	 * Builds an account for staffId and sysId; the other constructor arguments stay fixed, so
	 * saves differ only in name and URI.
	 */
	private static SysAcctInfo acct(String staffId, int sysId, String name, String uri) {
		SysAcctInfo info = new SysAcctInfo("系统", sysId, false, 0, staffId);
		info.acctName = name;
		info.sysUri = uri;
		return info;
	}

	@Test
	public void anAccountIsReplacedPerStaffAndSystem() throws Exception {
		DBManager db = ScreenTestUtil.freshDb();
		db.saveSysAcctConfig(acct("S1", 1002, "old", null));
		// This has the same staff and system as the line before, so it must replace that record
		// rather than add a second one.
		db.saveSysAcctConfig(acct("S1", 1002, "new", "app://shop"));
		db.saveSysAcctConfig(acct("S2", 1002, "other", null));
		assertEquals("new", db.qryAcctBySysId(1002, "S1").acctName);
		assertEquals("other", db.qryAcctBySysId(1002, "S2").acctName);
		assertEquals("new", db.qryAcctBySysUri("app://shop", "S1").acctName);
		// S2's account for 1002 has no URI, so looking up S1's URI for S2 gives null.
		assertNull(db.qryAcctBySysUri("app://shop", "S2"));
		assertNull(db.qryAcctBySysId(1003, "S1"));
	}

	@Test
	public void aStaffWithAreasInTwoAreasIsARepeatUser() throws Exception {
		DBManager db = ScreenTestUtil.freshDb();
		db.saveUserArea(new UserArea("S1", "025"));
		// Saving the same staff and area twice still counts as one area, as the next assertion
		// shows.
		db.saveUserArea(new UserArea("S1", "025"));
		db.saveUserArea(new UserArea("S2", "0512"));
		assertFalse(db.isReUser("S1"));
		db.saveUserArea(new UserArea("S1", "0510"));
		assertTrue(db.isReUser("S1"));
		assertFalse(db.isReUser("S2"));
	}
}
