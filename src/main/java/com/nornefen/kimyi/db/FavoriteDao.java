/*
 * Keeps a per-link favorite flag in its own SQLite database, with one row per link id and the flag
 * stored as 1 for favorite and 2 for not. setFavorite opens a writable database, checks whether a
 * row exists for the link, updates or inserts it, then closes the database. loadFavorites opens a
 * readable database and copies the stored flag into every TbLink of a list. The private helpers
 * take an already open database and swallow SQL errors, so a failed query reads as "no row" or
 * "not favorite".
 */
package com.nornefen.kimyi.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Locale;

public class FavoriteDao {

	public FavoriteDao() {

	}
	/**
	 * True as soon as the query returns a first row. Any exception, such as a missing table, also
	 * yields false, which sends setFavorite down the insert path.
	 */
	private static boolean hasFavoriteRow(Context ctx, SQLiteDatabase db, int linkId) {
		String sql = String.format(Locale.US, "select favorite from %s where link_id=%d",
				FavoriteDbHelper.TABLE_NAME, linkId);
		boolean hasRow = false;

		try {
			Cursor result = db.rawQuery(sql, null);
			if (result.moveToFirst() == true) {
				hasRow = true;
			} else {
				hasRow = false;
			}
			result.close();
		} catch (Exception ex) {
			hasRow = false;
		}

		return hasRow;
	}

	public static boolean isFavorite(Context ctx, SQLiteDatabase db, int linkId) {
		String sql = String.format(Locale.US, "select favorite from %s where link_id=%d",
				FavoriteDbHelper.TABLE_NAME, linkId);
		boolean favorite = false;
		// 2 is the stored value for "not favorite" and stays in place when no row exists, so a
		// link that was never saved reads as false.
		int favValue = 2;

		try {
			Cursor result = db.rawQuery(sql, null);
			if (result.moveToFirst() == true) {
				favValue = result.getInt(0);
			}
			result.close();
		} catch (Exception ex) {
			favorite = false;
		}

		// Only a stored 1 counts as favorite; 2, 0 or any other value gives false.
		if (favValue == 1) {
			favorite = true;
		}

		return favorite;
	}

	private static void updateFavorite(Context ctx, SQLiteDatabase db, int linkId, boolean fav) {
		String sql = String.format(Locale.US, "update %s set favorite=%d where link_id=%d",
				FavoriteDbHelper.TABLE_NAME, (fav ? 1 : 2), linkId);

		try {
			db.execSQL(sql);

		} catch (Exception ex) {
		}
	}

	private static void insertFavorite(Context ctx, SQLiteDatabase db, int linkId, boolean fav) {
		// A new row gets fav_type 1, an empty link, ord 100 and both send fields 0, with favorite
		// encoded as 1 or 2 exactly as in updateFavorite.
		String sql = String.format(Locale.US, "insert into %s(link_id, fav_type, link, ord, favorite, favorite_send, play_send_time) " +
				"values(%d, %d, '%s', %d, %d, %d, %d)",
				FavoriteDbHelper.TABLE_NAME, linkId, 1, "", 100, (fav ? 1 : 2), 0, 0);

		try {
			db.execSQL(sql);

		} catch (Exception ex) {
		}
	}

	public static void setFavorite(Context ctx, int linkId, boolean fav) {
		FavoriteDbHelper helper = new FavoriteDbHelper(ctx);
		SQLiteDatabase db = helper.getWritableDatabase();

		// Existence decides between update and insert, so a second call for the same link id
		// updates the row that the first call inserted.
		if (hasFavoriteRow(ctx, db, linkId)) {
			updateFavorite(ctx, db, linkId, fav);
		} else {
			insertFavorite(ctx, db, linkId, fav);
		}

		try {
			db.close();
			helper.close();

		} catch (Exception ex) {
		}
	}

	public static void loadFavorites(Context ctx, TbLinkArray links) {
		FavoriteDbHelper helper = new FavoriteDbHelper(ctx);
		SQLiteDatabase db = helper.getReadableDatabase();

		// Each link runs one query on the same open database, and links without a row get false.
		for (int i = 0; i < links.size(); ++i) {
			TbLink tb = links.get(i);

			tb.favorite = isFavorite(ctx, db, tb.id);
		}

		try {
			db.close();
			helper.close();

		} catch (Exception ex) {
		}
	}
	
	/**
	 * The database file is named after the table, "tb_fav", at schema version 1.
	 */
	public static class FavoriteDbHelper extends SQLiteOpenHelper {
		private static final int DATABASE_VERSION = 1;
		private static final String TABLE_NAME = "tb_fav";

		public FavoriteDbHelper(Context context) {
			super(context, TABLE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			String sql = "create table " + TABLE_NAME + "(id integer primary key, "
					+ "link_id int, fav_type int, link text, ord int, favorite integer," +
					"favorite_send integer default 0, play_send_time integer default 0);";

			db.execSQL(sql);

			sql = "create index fav_idx1 on " + TABLE_NAME + "(favorite, ord)";
			db.execSQL(sql);

			sql = "create index fav_idx2 on " + TABLE_NAME + "(link_id)";
			db.execSQL(sql);

			sql = "create index fav_idx3 on " + TABLE_NAME + "(link)";
			db.execSQL(sql);

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade drops every stored favorite and rebuilds the empty table and its three
			// indexes.
			String sql = "drop table if exists " + TABLE_NAME;
			db.execSQL(sql);

			onCreate(db);
		}
	}
}
