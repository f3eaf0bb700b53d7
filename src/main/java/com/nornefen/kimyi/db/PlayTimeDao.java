/*
 * Keeps the last play time per id in its own database, tb_play, which is separate from
 * TubeDbHelper. getPlayTime and recordPlay open a new PlayDbHelper on each call and close it
 * afterward. recordPlay checks whether a row exists, then updates it or inserts one. playedToday
 * reads the stored value as epoch milliseconds and compares calendar dates.
 */
package com.nornefen.kimyi.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Calendar;
import java.util.Locale;

public class PlayTimeDao {
	public static class PlayDbHelper extends SQLiteOpenHelper {
		public PlayDbHelper(Context context) {
			super(context, "tb_play", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// play_time defaults to 0, which playedToday treats as never played.
			db.execSQL("create table tb_play(id int primary key, play_time integer default 0);");
			db.execSQL("create index idx1 on tb_play(play_time)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
			db.execSQL("drop table if exists tb_play");
			onCreate(db);
		}
	}

	/**
	 * Returns 0 when no row matches or the query throws, so callers cannot tell a missing row from
	 * a stored 0.
	 */
	public static long queryPlayTime(Context con, SQLiteDatabase db, int videoId) {
		long playTime = 0;
		String delQuery = String.format(Locale.US, "select play_time from %s where id=%d", 
				"tb_play", videoId);
		try {
			Cursor c = db.rawQuery(delQuery, null);
			if (c.moveToFirst()) {
				playTime = c.getLong(0);
			} 
			c.close();
		} catch (Exception e) {
			return 0;
		}
		return playTime;
	}
	
	public static boolean playedToday(Context con, int videoId) {
		long playTime = PlayTimeDao.getPlayTime(con, videoId);
		// A value of zero or below means no usable record, so the date check is skipped.
		if (playTime <= 0) return false;

		Calendar now = Calendar.getInstance();
		Calendar pc = Calendar.getInstance();
		pc.setTimeInMillis(playTime);

		// Compares year, month and day in the default time zone: a play at 23:59 yesterday against
		// now at 00:01 differs in DATE and gives false.
		return now.get(Calendar.YEAR) == pc.get(Calendar.YEAR) &&
				now.get(Calendar.MONTH) == pc.get(Calendar.MONTH) &&
				now.get(Calendar.DATE) == pc.get(Calendar.DATE);
	}

	/**
	 * Tests only that a row exists; the value read is discarded, and any error counts as no
	 * record.
	 */
	public static boolean hasPlayRecord(Context con, SQLiteDatabase db, int aid) {
		String delQuery = String.format(Locale.US, "select play_time from %s where id=%d", 
				"tb_play", aid);
		try {
			Cursor c = db.rawQuery(delQuery, null);
			boolean found = false;
			if (c.moveToFirst()) {
				c.getLong(0);
				found = true;
			} 
			c.close();
			return found;
		} catch (Exception e) {
		}
		return false;
	}

	public static long getPlayTime(Context con, int aid) {
		PlayDbHelper dbh = new PlayDbHelper(con);
		SQLiteDatabase db = dbh.getReadableDatabase();
		long rc = queryPlayTime(con, db, aid);

		try {
			db.close();
			dbh.close();
		} catch (Exception e) {}

		return rc;
	}

	private static void updatePlayTime(Context con, SQLiteDatabase db, int aid, long ts) {
		String query = String.format(Locale.US, "update %s set play_time=%d where id=%d",
				"tb_play", ts, aid);
		try {
			db.execSQL(query);
		} catch (Exception e) {}
	}

	private static void insertPlayTime(Context con, SQLiteDatabase db, int aid, long ts) {
		String query = String.format(Locale.US, "insert into %s(id, play_time) values(%d, %d)",
				"tb_play", aid, ts);
		try {
			db.execSQL(query);
		} catch (Exception e) {}
	}

	/**
	 * Uses check-then-write instead of a single upsert, so the id primary key never sees a
	 * duplicate insert from this path.
	 */
	public static void recordPlay(Context con, int aid, long ts) {
		PlayDbHelper dbh = new PlayDbHelper(con);
		SQLiteDatabase db = dbh.getWritableDatabase();
		if (hasPlayRecord(con, db, aid)) {
			updatePlayTime(con, db, aid, ts);
		} else {
			insertPlayTime(con, db, aid, ts);
		}
		try {
			db.close();
			dbh.close();
		} catch (Exception e) {}
	}
}
