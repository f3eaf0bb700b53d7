/*
 * Keeps the login answer's ad and list values and the last full-screen ad time in the "app_prefs"
 * preferences file, holding one SharedPreferences for the current application context. Every
 * getter and setter goes through prefs(), which calls load first, so callers need no separate
 * setup call. Each setter writes one key with apply, and each getter falls back to a fixed default
 * when the key is absent.
 */
package com.nornefen.kimyi.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stored ad and list settings from the login answer, and the time the last full-screen ad showed.
 */
public class AppPrefs {
	/**
	 * The open preferences and the application context they came from; load reopens them whenever
	 * the application context changes, so a handle from an earlier context is never reused.
	 */
	static SharedPreferences cached = null;
	static Context owner = null;

	/**
	 * Opens the settings once per application; later calls reuse them.
	 */
	public static void load(Context ctx) {
		Context app = ctx.getApplicationContext();
		if (cached == null || owner != app) {
			cached = app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
			owner = app;
		}
	}

	static SharedPreferences prefs(Context ctx) {
		load(ctx);
		return cached;
	}

	/**
	 * apply updates the in-memory values at once and writes to disk in the background, so a getter
	 * called right after a setter already sees the new value.
	 */
	static void put(Context ctx, String key, String value) {
		prefs(ctx).edit().putString(key, value).apply();
	}

	static void put(Context ctx, String key, int value) {
		prefs(ctx).edit().putInt(key, value).apply();
	}

	static String getString(Context ctx, String key) {
		return prefs(ctx).getString(key, "");
	}

	// sponsor types: 1 no ads, 2 AdMob, 6 layer (AppUtils.toSponsorType)
	public static void setSponsorType(Context ctx, int v) { put(ctx, "sp_type", v); }
	/**
	 * Defaults to 1, the no-ads type, when the login never stored one.
	 */
	public static int getAdType(Context ctx) { return prefs(ctx).getInt("sp_type", 1); }
	/** The extra sponsor type; 1 means no house ads in the exit dialog. */
	public static void setSponsorExtType(Context ctx, int v) { put(ctx, "sp_ext", v); }
	/**
	 * Reads the sp_ext value that setSponsorExtType stores, 0 when unset.
	 */
	public static int getAdsDisabled(Context ctx) { return prefs(ctx).getInt("sp_ext", 0); }
	public static void setSponsorLoadType(Context ctx, int v) { put(ctx, "sp_sptype", v); }
	public static void setRMode(Context ctx, int v) { put(ctx, "rmode", v); }
	public static int getMode(Context ctx) { return prefs(ctx).getInt("rmode", 0); }
	/** Milliseconds between full-screen ads. */
	public static void setPopupInterval(Context ctx, int v) { put(ctx, "sp_pitv", v); }
	/**
	 * The sp_pitv interval in milliseconds, 0 when unset.
	 */
	public static int getAdInterval(Context ctx) { return prefs(ctx).getInt("sp_pitv", 0); }

	// ad units
	public static void setAmId(Context ctx, String v) { put(ctx, "sp_am_id", v); }
	public static String getAdmobAppId(Context ctx) { return getString(ctx, "sp_am_id"); }
	public static void setAmBanner1(Context ctx, String v) { put(ctx, "sp_am_ban1", v); }
	public static String getBannerUnitId(Context ctx) { return getString(ctx, "sp_am_ban1"); }
	public static void setAmBanner2(Context ctx, String v) { put(ctx, "sp_am_ban2", v); }
	public static void setAmPopup1(Context ctx, String v) { put(ctx, "sp_am_pop1", v); }
	public static String getInterstitialUnitId(Context ctx) { return getString(ctx, "sp_am_pop1"); }
	public static void setAmPopup2(Context ctx, String v) { put(ctx, "sp_am_pop2", v); }
	public static String getPlayAdUnitId(Context ctx) { return getString(ctx, "sp_am_pop2"); }
	public static void setAmNative1(Context ctx, String v) { put(ctx, "sp_am_nat1", v); }
	public static void setAmNative2(Context ctx, String v) { put(ctx, "sp_am_nat2", v); }
	public static void setAnPopup1(Context ctx, String v) { put(ctx, "sp_an_pop1", v); }
	public static void setAnPopup2(Context ctx, String v) { put(ctx, "sp_an_pop2", v); }
	public static void setBaGroupKey1(Context ctx, String v) { put(ctx, "sp_ba_gkey1", v); }
	/** The house-ad group of the exit dialog. */
	public static void setPoGroupKey1(Context ctx, String v) { put(ctx, "sp_po_gkey1", v); }
	/**
	 * Reads the exit dialog's house-ad group; ExitTest shows it sent as the grp of get_ad.php.
	 */
	public static String getAdsId(Context ctx) { return getString(ctx, "sp_po_gkey1"); }
	public static String getLayerUnitId(Context ctx) { return getString(ctx, "layer_unit"); }
	public static String getAppKey(Context ctx) { return getString(ctx, "app_key"); }
	public static int getCropId(Context ctx) { return prefs(ctx).getInt("crop_id", 0); }
	public static int getExitType(Context ctx) { return prefs(ctx).getInt("exit_type", 0); }

	// the time the last full-screen ad showed
	public static void setAdShownTime(Context ctx, long v) { prefs(ctx).edit().putLong("last_ad_time", v).apply(); }
	/**
	 * 0 until a full-screen ad has shown; AdsTest checks this value before the first play.
	 */
	public static long getLastAdTime(Context ctx) { return prefs(ctx).getLong("last_ad_time", 0); }
}
