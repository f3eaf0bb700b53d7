/*
 * Tests for the splash screen's login and version check: the fields sent, the settings stored from
 * the answer, the timed or tapped move to the main screen, error dialogs, forced and optional
 * updates, and a splash advert. launchUntilAnswered waits until the check passes or a new alert
 * dialog appears, and press clicks a button of the latest dialog and then runs the looper. Server
 * settings are changed before each launch because the login answer is built from them.
 */
package com.nornefen.kimyi.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.nornefen.kimyi.R;
import com.nornefen.kimyi.util.AppPrefs;
import com.nornefen.kimyi.util.Prefs;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppTestBase {

    /** A new splash, once it has acted on its login answer. */
    SplashActivity launchUntilAnswered() {
        // The previous dialog is kept so that one left by an earlier launch does not count as this
        // launch's answer; the comparison is by identity.
        AlertDialog before = dialog();
        SplashActivity splash = Host.launch(SplashActivity.class);
        Host.runUntil(() -> splash.versionChecked || dialog() != before);
        return splash;
    }

    AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a button of the latest dialog. */
    void press(int button) {
        dialog().getButton(button).performClick();
        // Idling lets the button's handler and any work it posts run before the test checks the
        // result.
        idle();
    }

    String message(AlertDialog d) {
        return shadowOf(d).getMessage().toString();
    }

    @Test
    public void versionCheckStoresSettingsAndOpensMainAfterThreeSeconds() throws Exception {
        SplashActivity splash = Host.launch(SplashActivity.class);
        Host.runUntil(() -> splash.versionChecked);

        // The first login request carries these fields, and its answer fills the user key, the
        // player URL from val1, the ad interval and the music tab flag.
        Map<String, String> login = server.received("login.php").get(0);
        assertEquals("35", login.get("os_ver"));
        assertTrue(login.containsKey("user_id") && login.containsKey("model") && login.containsKey("lang"));
        assertEquals("B1012", login.get("app_key"));
        assertEquals("u-1001", Prefs.getUserKey(app));
        assertEquals(server.settings.getJSONObject("login").getString("val1"), Prefs.getPlayerUrl(app));
        assertEquals(600000, AppPrefs.getAdInterval(app));
        assertTrue(Prefs.isMusicTabEnabled(app));
        assertFalse(splash.isFinishing());

        // The main screen opens only after 3 s of looper time; before that the splash is not
        // finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tapOnSplashOpensMainOnceChecked() {
        SplashActivity splash = launchUntilAnswered();
        // Once the check has passed, tapping the image opens the main screen without the 3 s wait.
        splash.findViewById(R.id.ivSplash).performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void errorAnswersShowAnErrorDialogWithExit() throws Exception {
        // With no login entry the answer is treated as an error and the network error text is
        // shown.
        server.settings.remove("login");
        SplashActivity splash = launchUntilAnswered();
        assertEquals(app.getString(R.string.err_network), message(dialog()));

        server.reset();
        // A non-zero res_code shows the server's res_msg, and the positive button closes the
        // splash without starting anything.
        server.settings.getJSONObject("login").put("res_code", 7).put("res_msg", "점검 중입니다");
        splash = launchUntilAnswered();
        assertEquals("점검 중입니다", message(dialog()));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void versionBelowMinimumForcesAnUpdate() throws Exception {
        // A min_ver_code of 2 forces the update dialog, and the splash does not move on by itself
        // even after 5 s.
        server.settings.getJSONObject("login").put("min_ver_code", 2).put("app_ver_code", 2);
        SplashActivity splash = launchUntilAnswered();
        assertEquals(app.getString(R.string.low_version_msg), message(dialog()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(splash.isFinishing());

        // The positive button opens the app's store page and finishes, while the negative one only
        // finishes.
        press(DialogInterface.BUTTON_POSITIVE);
        Intent market = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.nornefen.kimyi", market.getDataString());
        assertTrue(splash.isFinishing());

        splash = launchUntilAnswered();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void updateTypeTwoDownloadsTheUpdateForTheInstaller() throws Exception {
        // With update_type 2, market_url points at a file on the test server, which is downloaded
        // and handed to the installer. The saved file keeps the last path segment of the URL and
        // must not be empty.
        String file = server.root() + "img/red.png";
        server.settings.getJSONObject("login").put("min_ver_code", 2).put("update_type", 2).put("market_url", file);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = launchUntilAnswered();
        press(DialogInterface.BUTTON_POSITIVE);
        Host.runUntil(splash::isFinishing);
        Intent install = shadowOf(splash).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        File saved = new File(install.getData().getPath());
        assertEquals("red.png", saved.getName());
        assertTrue(saved.length() > 0);
    }

    @Test
    public void newerVersionAsksOncePerSevenDaysUnlessAllup() throws Exception {
        // A newer app_ver_code with no raised minimum gives an optional dialog, and declining it
        // still opens the main screen after 3 s.
        server.settings.getJSONObject("login").put("app_ver_code", 2);
        SplashActivity splash = launchUntilAnswered();
        AlertDialog first = dialog();
        assertEquals(app.getString(R.string.new_version_msg), message(first));
        press(DialogInterface.BUTTON_NEGATIVE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // A launch right after that shows no new dialog, because the latest one is still the
        // first.
        launchUntilAnswered();
        assertTrue(dialog() == first);

        // Setting the popup time 8 days back puts it past the seven-day gap, so the dialog is
        // shown again.
        Prefs.setUpdatePopupTime(app, System.currentTimeMillis() - 8L * 24 * 3600 * 1000);
        launchUntilAnswered();
        assertTrue(dialog() != first);

        AlertDialog second = dialog();
        // allup 1 asks again even though the previous prompt was just shown.
        server.settings.getJSONObject("login").put("allup", 1);
        launchUntilAnswered();
        assertTrue(dialog() != second);
    }

    @Test
    public void splashInterstitialShowsBeforeMain() throws Exception {
        // With these splash ad settings, the splash finishes on its own, records a last ad time,
        // and then opens the main screen.
        server.settings.getJSONObject("login").put("sp_sptype", 2).put("sp_type", "admob")
                .put("sp_am_pop1", "pop-unit");
        SplashActivity splash = Host.launch(SplashActivity.class);
        Host.runUntil(splash::isFinishing);
        assertTrue(AppPrefs.getLastAdTime(app) > 0);
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
