/*
 * Keeps one process-wide SQLiteOpenHelper for fxdatabase.db, whose single message table is created
 * from FxMsgProfile.CREATE_SQL at version 1. When the normal open path throws, both getters reopen
 * the same file directly by its path under the push agent's application, skipping the helper's
 * create and version handling.
 */
package com.zaltatro.dorvatia.push.websocket.diff;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaltatro.dorvatia.allinone.base.push.agent.FAPushAgent;

public class FxDatabaseHelper extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "fxdatabase.db";
	private static final int DATABASE_VERSION = 1;
	private static volatile FxDatabaseHelper mFxDatabaseHelper;

	private FxDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Synchronized so concurrent first calls build only one helper; the first caller's context is
	 * kept and later contexts are ignored.
	 */
	public static synchronized FxDatabaseHelper getHelper(Context context) {
		if (mFxDatabaseHelper == null) {
			mFxDatabaseHelper = new FxDatabaseHelper(context);
		}
		return mFxDatabaseHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(FxMsgProfile.CREATE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase database;
		try {
			database = super.getWritableDatabase();
		} catch (Exception e) {
			database = SQLiteDatabase.openDatabase(FAPushAgent.get().getApplication().getDatabasePath(DATABASE_NAME).getPath(), null,
							SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		}
		return database;
	}

	@Override
	public SQLiteDatabase getReadableDatabase() {
		SQLiteDatabase database;
		try {
			database = super.getReadableDatabase();
		} catch (Exception e) {
			database = SQLiteDatabase.openDatabase(FAPushAgent.get().getApplication().getDatabasePath(DATABASE_NAME).getPath(), null,
							SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		}
		return database;
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Opening a file left at a higher version as version 1 recreates the table if absent,
		// since CREATE_SQL uses IF NOT EXISTS; other downgrades do nothing here.
		if (oldVersion > DATABASE_VERSION && newVersion == DATABASE_VERSION) {
			db.execSQL(FxMsgProfile.CREATE_SQL);
		}
	}
}
