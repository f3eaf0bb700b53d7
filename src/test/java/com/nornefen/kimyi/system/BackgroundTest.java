/*
 * Tests the app's background work under Robolectric, using the app, the stub server and the idle
 * and service-running helpers from AppTestBase. An unlock broadcast may start BackService with a
 * heartbeat command, depending on the request and health times kept in Prefs. The heartbeat then
 * posts to the server, and the answer updates those times and the "hb_healthy" flag. The other
 * tests cover push handling: a push message becomes a notification that opens SplashActivity, and
 * a token refresh is posted to reg_fcm.php.
 */
package com.nornefen.kimyi.system;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.nornefen.kimyi.activity.AppTestBase;
import com.nornefen.kimyi.activity.SplashActivity;
import com.nornefen.kimyi.util.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BackgroundTest extends AppTestBase {
    /**
     * One hour in milliseconds, 3,600,000. The L keeps products such as 13 * HOUR in long
     * arithmetic.
     */
    static final long HOUR = 3600L * 1000;

    /**
     * Idling after the broadcast lets the receiver run, so any service it starts is already queued
     * when the caller checks.
     */
    void unlock() {
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle();
    }

    @Test
    public void unlockSendsAHeartbeatAndStoresItsHealth() throws Exception {
        unlock();
        runStartedServices();
        // runUntil advances the main looper until the answer has stored a healthy time, because
        // the request completes asynchronously.
        Host.runUntil(() -> Prefs.getLastHealthyResponseTime(app) > 0);
        Map<String, String> beat = server.received("heartbeat.php").get(0);
        assertEquals("B1012", beat.get("app_key"));
        // The test expects the healthy time to equal the heartbeat's request time, not the time
        // the answer arrived.
        assertEquals(Prefs.getLastHeartbeatRequestTime(app), Prefs.getLastHealthyResponseTime(app));
        assertTrue(app.getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("hb_healthy", false));

        // an error answer: asked, not healthy
        server.settings.put("app_key", "other");
        // Clearing the request time passes the 12-hour wait, and moving the health time back two
        // hours passes the one-hour wait, so the next unlock sends again; the changed app_key
        // makes the server answer res_code 1.
        long healthy = Prefs.getLastHealthyResponseTime(app);
        Prefs.setLastHeartbeatRequestTime(app, 0);
        Prefs.setLastHealthyResponseTime(app, healthy - 2 * HOUR);
        unlock();
        runStartedServices();
        // A nonzero request time shows that the heartbeat went out. The health time must stay
        // where it was set, and the flag may turn false only later, so the test waits for it
        // separately.
        Host.runUntil(() -> Prefs.getLastHeartbeatRequestTime(app) > 0);
        assertEquals(healthy - 2 * HOUR, Prefs.getLastHealthyResponseTime(app));
        Host.runUntil(() -> !app.getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("hb_healthy", true));
    }

    @Test
    public void heartbeatWaitsTwelveHoursAfterAskingAndAnHourAfterHealth() {
        long now = System.currentTimeMillis();
        // Case one: the last request was 11 hours ago, under 12, so no service starts.
        Prefs.setLastHeartbeatRequestTime(app, now - 11 * HOUR);
        unlock();
        assertNull(shadowOf(app).getNextStartedService());

        // Case two: 13 hours since asking passes, but the last health was 30 minutes ago. Case
        // three, at 2 hours, finally starts the heartbeat command.
        Prefs.setLastHeartbeatRequestTime(app, now - 13 * HOUR);
        Prefs.setLastHealthyResponseTime(app, now - HOUR / 2);
        unlock();
        assertNull(shadowOf(app).getNextStartedService());

        Prefs.setLastHealthyResponseTime(app, now - 2 * HOUR);
        unlock();
        assertEquals(BackService.CMD_HEARTBEAT, shadowOf(app).getNextStartedService().getIntExtra("CMD", 0));
    }

    /**
     * Starts the messaging service with the message as extras and returns the notification with id
     * 0, or null if none was posted.
     */
    Notification push(String title, String body) {
        Intent message = new Intent().putExtra("from", "sender");
        if (title != null)
            message.putExtra("title", title);
        if (body != null)
            message.putExtra("body", body);
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(0);
    }

    @Test
    public void pushMessageBecomesANotificationThatOpensTheSplash() {
        // An empty body, a missing title, or neither part gives no notification; only a title with
        // a body does.
        assertNull(push("제목", ""));
        assertNull(push(null, "내용"));
        assertNull(push(null, null));   // data only

        Notification shown = push("새 노래", "이번 주 인기곡");
        assertEquals("새 노래", shadowOf(shown).getContentTitle().toString());
        assertEquals("이번 주 인기곡", shadowOf(shown).getContentText().toString());
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void refreshedTokenIsPostedWithTheCommonFields() {
        Prefs.setUserKey(app, "u-7");
        // In the stub the refresh runs on a worker thread, so the test polls until the server has
        // logged the post. The server decodes app_key and user_key before the test compares them.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        Host.runUntil(() -> !server.received("reg_fcm.php").isEmpty());
        Map<String, String> reg = server.received("reg_fcm.php").get(0);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), reg.get("token"));
        assertEquals("u-7", reg.get("user_key"));
        assertEquals("B1012", reg.get("app_key"));
        assertEquals("1", reg.get("version"));
        assertFalse(reg.get("token").isEmpty());
    }
}
