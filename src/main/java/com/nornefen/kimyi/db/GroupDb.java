/*
 * Keeps the group list in table tb_group inside the database shared through TubeDbHelper.
 * createTable and recreateTable build or rebuild the table and its two indexes. replaceAll clears
 * the table and writes a whole IdTitleList of Group rows, and loadAll reads the rows with smode 1
 * back into a list. Errors are logged through XwLog and not rethrown.
 */
package com.nornefen.kimyi.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nornefen.kimyi.util.AppPrefs;
import com.nornefen.kimyi.xwlib.XwLog;

import java.util.Locale;

public class GroupDb {
	private final static String logTag = "GroupDb";

	public static void createTable(SQLiteDatabase db) {
		String sql = "create table tb_group(gid int primary key, name text, skey text, mtype int, smode int);";
		db.execSQL(sql);
		sql = "create index idx_group1 on tb_group(skey)";
		db.execSQL(sql);
		sql = "create index idx_group2 on tb_group(smode, skey)";
		db.execSQL(sql);
	}

	/**
	 * oldVersion and newVersion are not consulted, so every call drops all groups and recreates
	 * the empty table.
	 */
	public static void recreateTable(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql = "drop table if exists tb_group";
		db.execSQL(sql);
		createTable(db);
	}

	private static void insertGroup(Context ctx, SQLiteDatabase db, Group grp) {
		ContentValues values = new ContentValues();

		try {
			values.put("gid", grp.id);
			values.put("name", grp.title);
			values.put("skey", grp.skey);
			values.put("mtype", grp.mtype);
			values.put("smode", grp.smode);

			// SQLiteDatabase.insert reports failure by returning -1 rather than throwing, so a
			// duplicate gid is skipped without reaching the log.
			db.insert("tb_group", null, values);

		} catch (Exception ex) {
			XwLog.trace(logTag, "DB error : " + ex.getMessage());
		}
	}

	public static void replaceAll(Context ctx, IdTitleList groups) {

		TubeDbHelper helper = TubeDbHelper.getInstance(ctx);
		SQLiteDatabase db = helper.getWritableDatabase();

		try {
			// The delete runs before beginTransaction and commits on its own. Because insertGroup
			// catches its own errors, a failing row does not stop the transaction from being
			// marked successful.
			String sql = String.format(Locale.getDefault(), "delete from %s", "tb_group");
			db.execSQL(sql);

			db.beginTransaction();
			for (int i = 0; i < groups.size(); ++i) {
				Group grp = groups.get(i);

				insertGroup(ctx, db, grp);
			}

			db.setTransactionSuccessful();

		} catch (Exception ex) {
			XwLog.log(ctx, logTag, "reset exception1 : " + ex.getMessage());

		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Column indexes follow the select order in loadAll. If a getter throws, the fields after it
	 * keep whatever values grp already had.
	 */
	private static void readGroupRow(Group grp, Cursor result) {
		try {
			grp.id = result.getInt(0);
			grp.title = result.getString(1);
			grp.skey = result.getString(2);
			grp.mtype = result.getInt(3);
			grp.smode = result.getInt(4);

		} catch (Exception ex) {

		}
	}

	// "gid, name, skey, mtype, smode"
	public static void loadAll(Context ctx, IdTitleList groups) {
		String sql = null;

		// Only rows with smode 1 are read, so sorting by smode has no effect and the result comes
		// back in skey order.
		sql = String.format("select %s from %s where smode=1 order by smode, skey",
				"gid, name, skey, mtype, smode", "tb_group");

		try {
			TubeDbHelper helper = TubeDbHelper.getInstance(ctx);
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor result = db.rawQuery(sql, null);

			AppPrefs.load(ctx);

			// Rows are appended to groups, which is not cleared first.
			while (result.moveToNext()) {
				Group grp = new Group();
				readGroupRow(grp, result);

				groups.add(grp);
			}
			result.close();

		} catch (Exception ex) {
			XwLog.log(ctx, logTag, "getAll exception1 : " + ex.getMessage());
		}
	}
}
