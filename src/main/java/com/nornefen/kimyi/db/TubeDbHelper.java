/*
 * Single shared SQLite helper for the tubedb database, used by LinkTable and SpecialTable.
 * onCreate builds the group, special and link tables. onUpgrade rebuilds the same tables.
 * Exceptions in either step are logged and not rethrown.
 */
package com.nornefen.kimyi.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nornefen.kimyi.xwlib.XwLog;

public class TubeDbHelper extends SQLiteOpenHelper {
	static private TubeDbHelper instance = null;
	static String tag = "TubeDbHelper";

	/**
	 * Creates the instance lazily on first call; later calls return it regardless of the context
	 * passed.
	 */
	public static TubeDbHelper getInstance(Context context) {
		if (instance == null)
			instance = new TubeDbHelper(context);
		return instance;
	}
		
	public TubeDbHelper(Context context) {
		// Version 1: onUpgrade runs only if this number is raised above the version stored on the
		// device.
		super(context, "tubedb", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			GroupDb.createTable(db);
			SpecialTable.createTable(db);
			LinkTable.createTable(db);
		} catch (Exception e) {
			XwLog.trace(tag, "onCreate exception : " + e.getMessage());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			GroupDb.recreateTable(db, oldVersion, newVersion);
			SpecialTable.upgrade(db, oldVersion, newVersion);
			// SpecialTable and LinkTable drop and recreate their tables here, so their rows are
			// lost on upgrade.
			LinkTable.upgrade(db, oldVersion, newVersion);
		} catch (Exception e) {
			XwLog.trace(tag, "onUpgrad exception : " + e.getMessage());
		}
	}
}
