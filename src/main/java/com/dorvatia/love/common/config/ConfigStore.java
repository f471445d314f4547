/*
 * Reads string settings from a small SQLite key/value table through a process-wide singleton. The
 * first getInstance call fixes the application context and the helper for FxCfg.db, and later
 * contexts are ignored. Lookups are synchronized and open and close the database each time.
 */
package com.dorvatia.love.common.config;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

public class ConfigStore {
	private static volatile ConfigStore instance = null;
	private Context context = null;
	private ConfigDbHelper dbHelper = null;

	/**
	 * Keeps the application context rather than the caller's, so an activity passed in is not held
	 * by the singleton; with a null context neither field is set.
	 */
	private ConfigStore(Context context) {
		if (context != null) {
			this.context = context.getApplicationContext();
			this.dbHelper = new ConfigDbHelper(this.context);
		}
	}

	public static synchronized ConfigStore getInstance(Context context) {
		if (instance == null) {
			instance = new ConfigStore(context);
		}
		return instance;
	}

	/**
	 * Schema version 1; onUpgrade drops the table, so all stored rows are lost when the version
	 * number rises.
	 */
	class ConfigDbHelper extends SQLiteOpenHelper {

		public ConfigDbHelper(Context context) {
			super(context, "FxCfg.db", null, 1);

		}

		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS FxCfg("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "CfgKey TEXT," + "CfgValue TEXT" + ");");
		}

		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS FxCfg");
			db.execSQL("CREATE TABLE IF NOT EXISTS FxCfg("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "CfgKey TEXT,CfgValue TEXT" + ");");

		}
	}

	/**
	 * Returns the CfgValue of the first row whose CfgKey matches, or null for an empty key, for no
	 * match, or on any exception, which is only printed.
	 */
	public synchronized String getConfigValue(String key) {
		SQLiteDatabase db = null;
		Cursor c = null;
		String value = null;
		if (TextUtils.isEmpty(key))
			return null;
		if (dbHelper == null)
			dbHelper = new ConfigDbHelper(context);
		try {
			// On first open, getWritableDatabase also creates the table through onCreate.
			db = dbHelper.getWritableDatabase();
			c = db.query("FxCfg", new String[] { "CfgKey", "CfgValue" },
					"CfgKey=?", new String[] { key }, null, null, null);
			if (c != null && c.moveToFirst()) {
				value = c.getString(c.getColumnIndex("CfgValue"));
				return value;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The finally block runs even after the return inside try, so the cursor and the
			// database are closed on every path.
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}
		return null;
	}
}
