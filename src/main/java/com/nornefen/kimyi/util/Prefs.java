/*
 * Stores the login answer's flags and URLs together with the app's own bookkeeping (saved version,
 * update-popup and review times, notice state, heartbeat times) in the "prefs" preferences file.
 * Unlike AppPrefs, it looks the file up on every call instead of caching it. Each setter writes
 * one key through a typed put overload with apply, and each getter returns a fixed default when
 * the key is absent: "", 0, 0L or false. Times are milliseconds since the epoch, the unit
 * AppUtils.isExpired compares.
 */
package com.nornefen.kimyi.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings: what the login answer gives, and what the app keeps of its own use.
 */
public class Prefs {
	/**
	 * Looked up on each call, so no load step or cached handle is needed before any getter or
	 * setter.
	 */
	static SharedPreferences prefs(Context ctx) {
		return ctx.getSharedPreferences("prefs", Context.MODE_PRIVATE);
	}

	static void put(Context ctx, String key, String value) {
		prefs(ctx).edit().putString(key, value).apply();
	}

	static void put(Context ctx, String key, int value) {
		prefs(ctx).edit().putInt(key, value).apply();
	}

	static void put(Context ctx, String key, long value) {
		prefs(ctx).edit().putLong(key, value).apply();
	}

	/**
	 * There is one overload per stored type; a key must be read with the getter of the type it was
	 * written with, or SharedPreferences throws ClassCastException.
	 */
	static void put(Context ctx, String key, boolean value) {
		prefs(ctx).edit().putBoolean(key, value).apply();
	}

	// login answer
	public static void setUserKey(Context ctx, String v) { put(ctx, "user_key", v); }
	/**
	 * "" until the login answer stores a key.
	 */
	public static String getUserKey(Context ctx) { return prefs(ctx).getString("user_key", ""); }
	/** The user key, sent as get_list2's update_key. */
	public static String getUpdateUrl(Context ctx) { return getUserKey(ctx); }
	public static void setAppVersionCode(Context ctx, int v) { put(ctx, "app_ver_code", v); }
	public static void setAppVersionName(Context ctx, String v) { put(ctx, "app_ver_name", v); }
	public static void setMarketUrl(Context ctx, String v) { put(ctx, "market_url", v); }
	public static String getMarketUrl(Context ctx) { return prefs(ctx).getString("market_url", ""); }
	/**
	 * Returns the stored market URL; no separate review key exists.
	 */
	public static String getReviewUrl(Context ctx) { return getMarketUrl(ctx); }
	public static void setUserType(Context ctx, int v) { put(ctx, "utype", v); }
	public static void setUpdateType(Context ctx, int v) { put(ctx, "update_type", v); }
	public static int getUpdateType(Context ctx) { return prefs(ctx).getInt("update_type", 0); }
	public static void setGroup(Context ctx, boolean v) { put(ctx, "group", v); }
	/** The login's "group": the Genre tab (4 tabs) and the numbered Hit list. */
	public static boolean isMusicTabEnabled(Context ctx) { return prefs(ctx).getBoolean("group", false); }
	public static void setHitSend(Context ctx, boolean v) { put(ctx, "hit_send", v); }
	public static void setReview(Context ctx, boolean v) { put(ctx, "review", v); }
	/**
	 * false until the login answer sets it.
	 */
	public static boolean isReviewEnabled(Context ctx) { return prefs(ctx).getBoolean("review", false); }
	public static void setVal1(Context ctx, String v) { put(ctx, "val1", v); }
	/** The player page, the login's "val1". */
	public static String getPlayerUrl(Context ctx) { return prefs(ctx).getString("val1", ""); }
	public static void setDpMode(Context ctx, int v) { put(ctx, "dpmode", v); }

	// version and update popup
	public static void setSavedVersion(Context ctx, int v) { put(ctx, "saved_version", v); }
	public static int getSavedVersion(Context ctx) { return prefs(ctx).getInt("saved_version", 0); }
	public static void setPopupVersionCode(Context ctx, int v) { put(ctx, "popup_version", v); }
	public static int getPopupVersionCode(Context ctx) { return prefs(ctx).getInt("popup_version", 0); }
	public static void setUpdatePopupTime(Context ctx, long v) { put(ctx, "update_popup_time", v); }
	public static long getUpdatePopupTime(Context ctx) { return prefs(ctx).getLong("update_popup_time", 0); }
	public static void setFirstRunTime(Context ctx, long v) { put(ctx, "first_run_time", v); }
	/**
	 * 0 until the first run is recorded. AppUtils.isExpired measures from this time when the time
	 * it is given is 0 or less, and ExitTest moves it back six and eight days to land on either
	 * side of the review threshold.
	 */
	public static long getFirstRunTime(Context ctx) { return prefs(ctx).getLong("first_run_time", 0); }

	// review
	public static void setReviewDone(Context ctx, boolean v) { put(ctx, "review_done", v); }
	public static boolean isReviewDone(Context ctx) { return prefs(ctx).getBoolean("review_done", false); }
	public static void setReviewRequestTime(Context ctx, long v) { put(ctx, "review_request_time", v); }
	/**
	 * 0 means the review was never requested, so a check through isExpired counts from
	 * first_run_time instead.
	 */
	public static long getReviewRequestTime(Context ctx) { return prefs(ctx).getLong("review_request_time", 0); }

	// notice before playing
	public static void setNoticeHidden(Context ctx, boolean v) { put(ctx, "notice_hidden", v); }
	/**
	 * Reads the notice_hidden key that setNoticeHidden writes; the tests set it to true before
	 * tapping rows that start playback.
	 */
	public static boolean isNoticeAccepted(Context ctx) { return prefs(ctx).getBoolean("notice_hidden", false); }
	public static void setNoticeCount(Context ctx, int v) { put(ctx, "notice_count", v); }
	public static int getNoticeCount(Context ctx) { return prefs(ctx).getInt("notice_count", 0); }

	// lists and player
	public static void setServerMessage(Context ctx, String v) { put(ctx, "server_message", v); }
	public static void setLastPlayId(Context ctx, int v) { put(ctx, "last_play_id", v); }
	public static boolean isAltLayout(Context ctx) { return prefs(ctx).getBoolean("alt_layout", false); }
	public static boolean isShowGenre(Context ctx) { return prefs(ctx).getBoolean("show_genre", false); }

	// heartbeat
	public static void setLastHeartbeatRequestTime(Context ctx, long v) { put(ctx, "hb_request_time", v); }
	/**
	 * Request, response and last healthy response times of the heartbeat, each 0 until first
	 * written.
	 */
	public static long getLastHeartbeatRequestTime(Context ctx) { return prefs(ctx).getLong("hb_request_time", 0); }
	public static long getLastHeartbeatResponseTime(Context ctx) { return prefs(ctx).getLong("hb_response_time", 0); }
	public static void setHeartbeatHealthy(Context ctx, boolean v) { put(ctx, "hb_healthy", v); }
	public static void setLastHealthyResponseTime(Context ctx, long v) { put(ctx, "hb_healthy_time", v); }
	public static long getLastHealthyResponseTime(Context ctx) { return prefs(ctx).getLong("hb_healthy_time", 0); }
}
