/*
 * Stores SpecialItem rows in the tb_spc table of the shared TubeDbHelper database. replaceAll
 * deletes every row and then inserts the given list inside a transaction. loadAll reads all rows
 * ordered by sp_type, then home_rk ascending, into the caller's list. Upgrades drop and rebuild
 * the table empty.
 */
package com.nornefen.kimyi.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nornefen.kimyi.util.AppPrefs;
import com.nornefen.kimyi.xwlib.XwLog;

import java.util.Locale;

public class SpecialTable {
	private final static String tag = "SpecialTable";

	public static void createTable(SQLiteDatabase db) {
		db.execSQL("create table tb_spc(id int primary key, aid int, link int, sp_type int, home_rk int);");
		db.execSQL("create index idx_spc1 on tb_spc(aid)");
		// This index matches loadAll's ordering by sp_type, then home_rk ascending.
		db.execSQL("create index idx_spc2 on tb_spc(sp_type, home_rk asc)");
	}

	public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		db.execSQL("drop table if exists tb_spc");
		createTable(db);
	}

	private static void insertSpecial(Context con, SQLiteDatabase db, SpecialItem al) {
		ContentValues cv = new ContentValues();
		try {
			cv.put("id", al.id);
			cv.put("aid", al.aid);
			cv.put("link", al.link);
			cv.put("sp_type", al.spType);
			cv.put("home_rk", al.homeRank);
			// A failed insert is logged and skipped so the remaining items are still written.
			db.insert("tb_spc", null, cv);
		} catch (Exception e) {
			XwLog.trace(tag, "DB error : " + e.getMessage());
		}
	}

	public static void replaceAll(Context con, SpecialItemList list) {
		SQLiteDatabase db = TubeDbHelper.getInstance(con).getWritableDatabase();
		try {
			// The delete runs before beginTransaction and is not rolled back if the inserts fail.
			String delQuery = String.format(Locale.getDefault(), "delete from %s", "tb_spc");
			db.execSQL(delQuery);
			db.beginTransaction();
			for ( int i = 0; i < list.size(); i++) {
				insertSpecial(con, db, list.get(i));
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			XwLog.log(con, tag, "reset exception1 : " + e.getMessage());
		} finally {
			// Commits only if setTransactionSuccessful was reached; otherwise the inserts are
			// rolled back.
			db.endTransaction();
		}
	}

	/**
	 * Exceptions are swallowed, so any field not yet read keeps its constructor default, such as
	 * spType 1.
	 */
	private static void fillSpecial(SpecialItem rd, Cursor c) {
		try {
			rd.id = c.getInt(0);
			rd.aid = c.getInt(1);
			rd.link = c.getInt(2);
			rd.spType = c.getInt(3);
			rd.homeRank = c.getInt(4);
		} catch (Exception ex) {
		}
	}

	/**
	 * Appends to the given list without clearing it; on error, rows read so far stay in the list.
	 */
	public static void loadAll(Context con, SpecialItemList list) {
		String query = String.format("select %s from %s order by sp_type, home_rk", 
				"id, aid, link, sp_type, home_rk",
				"tb_spc");

		try {
			SQLiteDatabase db = TubeDbHelper.getInstance(con).getReadableDatabase();
			Cursor c = db.rawQuery(query, null);
			AppPrefs.getMode(con);

			while (c.moveToNext()) {
				SpecialItem rd = new SpecialItem();
				fillSpecial(rd, c);
				list.add(rd);
			}
			c.close();
		} catch (Exception e) {
			XwLog.log(con, tag, "getAll exception1 : " + e.getMessage());
		}
	}
}
