/*
 * A single SQLiteOpenHelper over "unitdesk.db" at version 1, built on the application context
 * taken from CommonApplication, with three tables keyed by staff id. Every save is an insert that
 * replaces the row with the same primary key, so saving again updates that row rather than adding
 * a second one. Both queries use rawQuery with bound arguments and close their cursor in finally.
 */
package com.valvalio.ec.unitdesk.datastore.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valvalio.ec.unitdesk.datastore.CommonApplication;
import com.valvalio.ec.unitdesk.models.StyleModel;
import com.valvalio.ec.unitdesk.models.desktop.SysAcctInfo;
import com.valvalio.ec.unitdesk.models.desktop.UserArea;

/**
 * The app's database: the areas each staff logged in to, each staff's desktop style, and the
 * accounts of other systems each staff bound (one per system).
 */
public class DBManager extends SQLiteOpenHelper {
	/**
	 * This order fixes the cursor indexes read in qryAcct: 0 sys_id, 1 sys_name, 2 acct_name, 3
	 * acct_pwd, 4 sid, 5 sys_uri. Reordering it means changing those reads as well.
	 */
	private static final String ACCT_COLUMNS = "sys_id, sys_name, acct_name, acct_pwd, sid, sys_uri";
	private static DBManager instance;

	private DBManager(Context context) {
		super(context, "unitdesk.db", null, 1);
	}

	public static synchronized DBManager getInstance() {
		if (instance == null) {
			// The context comes from CommonApplication.getInstance(), so this must not run before
			// the application's onCreate.
			instance = new DBManager(CommonApplication.getInstance());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file is first created. The composite key lets one staff keep
		// several areas, but each area only once.
		db.execSQL("CREATE TABLE user_area (staff_id TEXT, area_code TEXT, PRIMARY KEY (staff_id, area_code))");
		db.execSQL("CREATE TABLE user_style (staff_id TEXT PRIMARY KEY, style_code INTEGER)");
		// One row per staff and system id, so binding a system again replaces the earlier account.
		db.execSQL("CREATE TABLE sys_acct (staff_id TEXT, sys_id INTEGER, sys_name TEXT, acct_name TEXT,"
				+ " acct_pwd TEXT, sid TEXT, sys_uri TEXT, PRIMARY KEY (staff_id, sys_id))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** UserArea.userName holds the staff id. */
	public void saveUserArea(UserArea area) {
		ContentValues values = new ContentValues();
		values.put("staff_id", area.userName);
		values.put("area_code", area.areaCode);
		// With CONFLICT_REPLACE, saving a pair that already exists leaves a single row, so
		// isReUser counts distinct areas.
		getWritableDatabase().insertWithOnConflict("user_area", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** StyleModel.userName holds the staff id. */
	public void saveUserStyle(StyleModel style) {
		ContentValues values = new ContentValues();
		values.put("staff_id", style.userName);
		values.put("style_code", style.styleCode);
		// user_style has one row per staff, so this replaces the staff's earlier style.
		getWritableDatabase().insertWithOnConflict("user_style", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** Replaces the staff's account of that system. */
	public void saveSysAcctConfig(SysAcctInfo info) {
		ContentValues values = new ContentValues();
		values.put("staff_id", info.staffId);
		values.put("sys_id", info.sysId);
		values.put("sys_name", info.sysName);
		values.put("acct_name", info.acctName);
		values.put("acct_pwd", info.acctPwd);
		values.put("sid", info.sid);
		values.put("sys_uri", info.sysUri);
		getWritableDatabase().insertWithOnConflict("sys_acct", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public SysAcctInfo qryAcctBySysId(int sysId, String staffId) {
		return qryAcct("sys_id = ?", String.valueOf(sysId), staffId);
	}

	public SysAcctInfo qryAcctBySysUri(String clientUri, String staffId) {
		return qryAcct("sys_uri = ?", clientUri, staffId);
	}

	private SysAcctInfo qryAcct(String where, String value, String staffId) {
		// where comes only from the two fixed callers, and the values are bound. String.valueOf
		// turns a null staffId into the text "null", which matches only a row stored with that
		// text.
		Cursor c = getReadableDatabase().rawQuery("SELECT " + ACCT_COLUMNS + " FROM sys_acct WHERE " + where
				+ " AND staff_id = ?", new String[] { value, String.valueOf(staffId) });
		try {
			// No matching row gives null. If several rows match, which can happen for sys_uri,
			// only the first is read.
			if (!c.moveToFirst()) {
				return null;
			}
			// isChoose and iconResId aren't stored, so they come back as false and 0; staffId is
			// the one the caller passed.
			SysAcctInfo info = new SysAcctInfo(c.getString(1), c.getInt(0), false, 0, staffId);
			info.acctName = c.getString(2);
			info.acctPwd = c.getString(3);
			info.sid = c.getString(4);
			info.sysUri = c.getString(5);
			return info;
		} finally {
			// Closed in finally, so the cursor is also closed on the early return.
			c.close();
		}
	}

	/** Whether the staff has logged in to more than one area. */
	public boolean isReUser(String staffId) {
		Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM user_area WHERE staff_id = ?",
				new String[] { String.valueOf(staffId) });
		try {
			// Example: a staff saved with areas A and B has a count of 2 and is a re-user, while a
			// staff saved twice with area A has 1 row and is not.
			return c.moveToFirst() && c.getInt(0) > 1;
		} finally {
			c.close();
		}
	}
}
