package com.nornefen.kimyi.util;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;

import com.nornefen.kimyi.R;

import java.io.File;
import java.net.NetworkInterface;
import java.nio.charset.Charset;
import java.util.Locale;

public class AppUtils {
	static final Charset UTF8 = Charset.forName("utf-8");
	static Handler mainHandler = null;

	/**
	 * Prepares what showMessage needs to reach the screen from any thread.
	 */
	public static void init(Context ctx) {
		mainHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Shows a message dialog on the main thread; callable from a background thread.
	 */
	public static void showMessage(final Context ctx, final String title, final String msg) {
		if (mainHandler == null)
			init(ctx);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					new AlertDialog.Builder(ctx).setTitle(title).setMessage(msg)
							.setPositiveButton(android.R.string.ok, null).show();
				} catch (Exception ex) {
				}
			}
		});
	}

	// ---- wire encoding shared with the server: Base64 (URL-safe, no padding) of UTF-8 ----
	public static String encodeParam(String value) {
		if (value == null)
			value = "";
		return Base64.encodeToString(value.getBytes(UTF8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
	}

	public static String encodeKey(String key) {
		return encodeParam(key);
	}

	/**
	 * Returns "" for a key that is not in the wire encoding.
	 */
	public static String decodeKey(String encoded) {
		try {
			return new String(Base64.decode(encoded, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP), UTF8);
		} catch (Exception ex) {
			return "";
		}
	}

	// ---- times (milliseconds since the epoch) ----
	public static long now() {
		return System.currentTimeMillis();
	}

	public static long getCurrentTime() {
		return System.currentTimeMillis();
	}

	public static boolean isTimePassed(long now, long last, long ms) {
		return now - last >= ms;
	}

	/**
	 * True once ms have passed since time; a time never set counts from the app's first run.
	 */
	public static boolean isExpired(Context ctx, long time, long ms) {
		long since = (time > 0) ? time : Prefs.getFirstRunTime(ctx);
		return isTimePassed(now(), since, ms);
	}

	// ---- app and device ----
	public static int getVersionCode(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException ex) {
			return 0;
		}
	}

	public static int getOsVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getLanguage(Context ctx) {
		return Locale.getDefault().getLanguage();
	}

	public static String getCountry(Context ctx) {
		return Locale.getDefault().getCountry();
	}

	public static String getDeviceId(Context ctx) {
		String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		return (id == null) ? "" : id;
	}

	/**
	 * The Wi-Fi interface's hardware address, or "" where it can't be read.
	 */
	public static String getMacAddress(Context ctx) {
		try {
			byte[] mac = NetworkInterface.getByName("wlan0").getHardwareAddress();
			StringBuilder sb = new StringBuilder();
			for (byte b : mac)
				sb.append(String.format("%s%02X", sb.length() > 0 ? ":" : "", b));
			return sb.toString();
		} catch (Exception ex) {
			return "";
		}
	}

	/**
	 * The player page needs WebView's setMediaPlaybackRequiresUserGesture (API 17).
	 */
	public static boolean isSupportedDevice(Context ctx) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
	}

	public static boolean isNetworkAvailable(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = (cm == null) ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isPackageInstalled(Context ctx, String pkg) {
		try {
			ctx.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException ex) {
			return false;
		}
	}

	public static int getScreenWidth(Context ctx) {
		return ctx.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context ctx) {
		return ctx.getResources().getDisplayMetrics().heightPixels;
	}

	// ---- files and text ----
	public static String getFilePath(Context ctx, String name) {
		return ctx.getFilesDir().getAbsolutePath() + "/" + name;
	}

	public static void deleteFile(String path) {
		new File(path).delete();
	}

	/**
	 * A stored text with null read as "" and surrounding blanks dropped.
	 */
	public static String normalize(String text) {
		return (text == null) ? "" : text.trim();
	}

	/**
	 * The server's sponsor names: "admob" is 2, "layer" 6, anything else 1 (no ads).
	 */
	public static int toSponsorType(String name) {
		if ("admob".equalsIgnoreCase(name))
			return 2;
		if ("layer".equalsIgnoreCase(name))
			return 6;
		return 1;
	}

	// ---- intents ----
	public static void openUrl(Context ctx, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		start(ctx, intent);
	}

	public static void openMarket(Context ctx, String url) {
		openUrl(ctx, url);
	}

	/**
	 * Sends the app's share text to KakaoTalk, or opens its market page when it is not installed.
	 */
	public static void openKakao(Context ctx) {
		String kakao = "com.kakao.talk";
		if (!isPackageInstalled(ctx, kakao)) {
			openMarket(ctx, "market://details?id=" + kakao);
			return;
		}
		Intent intent = shareIntent(ctx);
		intent.setPackage(kakao);
		start(ctx, intent);
	}

	public static void shareText(Context ctx) {
		start(ctx, Intent.createChooser(shareIntent(ctx), ctx.getString(R.string.share_title)));
	}

	static Intent shareIntent(Context ctx) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, ctx.getString(R.string.app_name) + "\nmarket://details?id=" + ctx.getPackageName());
		return intent;
	}

	static void start(Context ctx, Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			ctx.startActivity(intent);
		} catch (ActivityNotFoundException ex) {
		}
	}
}
