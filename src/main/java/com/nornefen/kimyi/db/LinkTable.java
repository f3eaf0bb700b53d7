/*
 * Stores link rows in the tb_link table of the shared TubeDbHelper database. replaceAll swaps the
 * whole table for a new list, one insertLink call per item. loadAll and getLink select the same
 * eleven columns in a fixed order and hand each row to fillLink, which depends on that order. When
 * the app mode is 2, loadAll keeps only rows whose cmode is 1.
 */
package com.nornefen.kimyi.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.nornefen.kimyi.util.AppPrefs;
import com.nornefen.kimyi.util.AppUtils;
import com.nornefen.kimyi.xwlib.XwLog;

import java.util.Locale;

public class LinkTable {
	private final static String tag = "LinkTable";

	public static void createTable(SQLiteDatabase db) {
		db.execSQL("create table tb_link(aid int primary key, grp int, lid int, icon text, title text," +
						" ptype int, stype int, link text, time text, score int, cmode int);");
		// Score-descending indexes serve the "order by score desc" reads, both overall and within
		// a grp.
		db.execSQL("create index idx_link1 on tb_link(score desc)");
		db.execSQL("create index idx_link2 on tb_link(grp, score desc)");
	}

	public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		// Upgrade keeps no rows: the table is dropped and rebuilt empty, whatever the old and new
		// versions are.
		db.execSQL("drop table if exists tb_link");
		createTable(db);
	}

	private static void insertLink(Context con, SQLiteDatabase db, TbLink al) {
		ContentValues cv = new ContentValues();
		try {
			cv.put("aid", al.id);
			cv.put("grp", al.grp);
			cv.put("lid", al.linkId);
			cv.put("icon", al.icon);
			cv.put("title", al.title);
			cv.put("ptype", al.ptype);
			cv.put("stype", al.stype);
			cv.put("link", al.link);
			cv.put("time", al.time);
			cv.put("score", al.score);
			cv.put("cmode", al.cmode);
			// Errors are logged here and not rethrown, so one bad row is skipped rather than
			// aborting replaceAll's transaction.
			db.insert("tb_link", null, cv);
		} catch (Exception e) {
			XwLog.trace(tag, "DB error : " + e.getMessage());
		}
	}

	public static void replaceAll(Context con, TbLinkArray list) {
		SQLiteDatabase db = TubeDbHelper.getInstance(con).getWritableDatabase();
		try {
			// The delete runs before beginTransaction, so it is not part of the insert transaction
			// below.
			String delQuery = String.format(Locale.getDefault(), "delete from %s", "tb_link");
			db.execSQL(delQuery);
			// All inserts share one transaction; setTransactionSuccessful is reached only if
			// nothing escapes the loop, and endTransaction in finally then commits or rolls back.
			db.beginTransaction();
			for ( int i = 0; i < list.size(); i++) {
				insertLink(con, db, list.get(i));
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			XwLog.log(con, tag, "resetRadio exception1 : " + e.getMessage());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Column indexes 0 to 10 must match the select list order used by loadAll and getLink.
	 */
	private static void fillLink(TbLink rd, Cursor c) {
		try {
			rd.id = c.getInt(0);
			rd.grp = c.getInt(1);
			rd.linkId = c.getInt(2);
			rd.icon = c.getString(3);
			rd.title = c.getString(4);
			rd.ptype = c.getInt(5);
			rd.stype = c.getInt(6);
			rd.link = c.getString(7);
			rd.time = c.getString(8);
			rd.score = c.getInt(9);
			rd.cmode = c.getInt(10);
			rd.icon = AppUtils.normalize(rd.icon);
			rd.link = AppUtils.normalize(rd.link);
			// If title is null this throws after the earlier fields are set; the exception is
			// logged and the partly filled object is still returned to the caller.
			rd.lowerTitle = rd.title.toLowerCase();
		} catch (Exception ex) {
			Log.e(tag, "exception : " + ex.getMessage());
		}
	}

	public static void loadAll(Context con, TbLinkArray list) {
		String query = String.format("select %s from %s order by score desc", 
				"aid, grp, lid, icon, title, ptype, stype, link, time, score, cmode", 
				"tb_link");

		try {
			SQLiteDatabase db = TubeDbHelper.getInstance(con).getReadableDatabase();
			Cursor c = db.rawQuery(query, null);
			// The mode is read once before the loop, so every row in this load uses the same
			// filter.
			int mode = AppPrefs.getMode(con);
			boolean proVersion = false;
			if (mode == 2)
				proVersion = true;

			while (c.moveToNext()) {
				TbLink rd = new TbLink();
				fillLink(rd, c);
				// in mode 2 only links with cmode 1 are listed
				if (proVersion == true && proVersion == true) {
					if (rd.cmode != 1)
						continue;
				}
				list.add(rd);
			}
			c.close();
		} catch (Exception e) {
			Log.e(tag, "exception : " + e.getMessage());
		}
	}

	public static TbLink getLink(Context con, final int aid) {
		TbLink rd = null;
		// Locale.US keeps the formatted aid in ASCII digits so the SQL stays valid in any default
		// locale.
		String query = String.format(Locale.US, "select %s from %s where aid=%d", 
				"aid, grp, lid, icon, title, ptype, stype, link, time, score, cmode",
				"tb_link",
				aid);
		try {
			SQLiteDatabase db = TubeDbHelper.getInstance(con).getReadableDatabase();
			Cursor c = db.rawQuery(query, null);
			if (c.moveToNext()) {
				rd = new TbLink();
				fillLink(rd, c);
			}
			c.close();
		} catch (Exception e) {
			Log.e(tag, "exception : " + e.getMessage());
		}
		// Null when no row has this aid or the query fails.
		return rd;
	}
}
