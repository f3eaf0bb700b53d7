/*
 * Tests for playback: the notice before the first play, rows that cannot play, the sliding panel
 * and its controls, next and previous, and counting a minute of play. The player view's last
 * loaded URL records every command sent to the page, and bridge imitates callbacks coming from the
 * page. readyApp sends the ready callback first, because a row tapped before it only shows a
 * toast. settle and idleFor drive the panel animation and the main looper clock, which the timed
 * behaviour depends on.
 */
package com.nornefen.kimyi.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nornefen.kimyi.R;
import com.nornefen.kimyi.db.PlayTimeDao;
import com.nornefen.kimyi.ui.LinkVertAdapter;
import com.nornefen.kimyi.util.Prefs;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayTest extends AppTestBase {

    /**
     * Each command to the player is a javascript: URL, so the last one loaded is the last command
     * sent.
     */
    String lastUrl(MainActivity main) {
        return shadowOf(main.player).getLastLoadedUrl();
    }

    /**
     * Rows play only after this ready callback; without it a tap shows player_not_ready.
     */
    MainActivity readyApp() throws Exception {
        MainActivity main = startApp();
        bridge(main, "onYtPlayerReady");
        return main;
    }

    /** Draws frames until the panel has slid to state. */
    void settle(MainActivity main, PanelState state) {
        // runUntil repeats the lambda, and each pass steps the slide once with computeScroll until
        // the panel reaches the wanted state.
        Host.runUntil(() -> {
            main.slidingPanel.computeScroll();
            return main.slidingPanel.getPanelState() == state;
        });
    }

    /**
     * Moves the main looper clock forward by ms and runs every delayed task that falls due in that
     * time.
     */
    void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void tappingARowAsksForTheNoticeThenPlays() throws Exception {
        MainActivity main = readyApp();
        // The URL before the tap is kept so that the test can show the tap loaded nothing while
        // the notice is up.
        String page = lastUrl(main);
        tapRow(tabList(main, 0), 0);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals(page, lastUrl(main));

        // Checking hide and then OK plays the tapped row, and the choice is stored so that the
        // notice is not shown again.
        notice.findViewById(R.id.chkHide).performClick();
        notice.findViewById(R.id.btnOK).performClick();
        idle();
        assertEquals("javascript:loadYt('vid101')", lastUrl(main));
        assertEquals("Blue Night 첫사랑", ((TextView) main.findViewById(R.id.tvPlayBoxTitle)).getText().toString());
        // selectedId is static on the adapter, and the matching entry in currentLinks is flagged
        // as selected too.
        assertEquals(101, LinkVertAdapter.selectedId);
        assertTrue(main.currentLinks.get(0).selected);
        // the Hit list plays numbered in the player panel
        assertEquals("2", ((TextView) row(main.recyclerView, 1).findViewById(R.id.tvNo)).getText().toString());

        // accepted with "hide": the next row plays at once
        tapRow(tabList(main, 0), 1);
        // The latest dialog is still the first notice, so no new one was shown.
        assertEquals(notice, ShadowDialog.getLatestDialog());
        assertEquals("javascript:loadYt('vid102')", lastUrl(main));
        assertEquals(102, LinkVertAdapter.selectedId);
    }

    @Test
    public void rowsThatCannotPlayDoNotPlay() throws Exception {
        // The notice is hidden but the player is not ready, so the tap gives only a toast.
        Prefs.setNoticeHidden(app, true);
        MainActivity main = startApp();
        String page = lastUrl(main);
        tapRow(tabList(main, 0), 0);
        assertEquals(app.getString(R.string.player_not_ready), ShadowToast.getTextOfLatestToast());
        assertEquals(page, lastUrl(main));

        bridge(main, "onYtPlayerReady");
        // Home row 1 opens the link of entry 11 in the server list as a new activity instead of
        // loading it in the player.
        tapRow(tabList(main, 1), 1);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(server.list.getJSONArray("list").getJSONObject(11).getString("link"), opened.getDataString());
        assertEquals(page, lastUrl(main));

        // With no active network, a tap loads nothing.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
        tapRow(tabList(main, 0), 0);
        assertEquals(page, lastUrl(main));
    }

    @Test
    public void panelAndControls() throws Exception {
        Prefs.setNoticeHidden(app, true);
        MainActivity main = readyApp();
        // With nothing played yet, tapping the play box only shows a toast and leaves the panel
        // collapsed.
        main.findViewById(R.id.llPlayBox).performClick();
        assertEquals(app.getString(R.string.init_song_title), ShadowToast.getTextOfLatestToast());
        assertEquals(PanelState.COLLAPSED, main.slidingPanel.getPanelState());

        // Once a row has played, the same tap expands the panel; layoutMode is 2 when expanded and
        // 1 when collapsed.
        tapRow(tabList(main, 0), 0);
        main.findViewById(R.id.llPlayBox).performClick();
        settle(main, PanelState.EXPANDED);
        assertEquals(2, main.layoutMode);

        // controls show on touch and hide 3 s after release
        main.player.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.VISIBLE, main.playerControl.getVisibility());
        main.player.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        // The controls are still visible 2 s after release and hidden by 4 s, which brackets the
        // hide delay.
        idleFor(2000);
        assertEquals(View.VISIBLE, main.playerControl.getVisibility());
        idleFor(2000);
        assertEquals(View.INVISIBLE, main.playerControl.getVisibility());

        // time, duration, play and pause
        bridge(main, "onYtPlayerStateChange", 1, 245, 65);
        assertEquals("04:05", ((TextView) main.findViewById(R.id.tvDuration)).getText().toString());
        assertEquals("01:05", ((TextView) main.findViewById(R.id.tvCurPos)).getText().toString());
        main.findViewById(R.id.btnControlPlay).performClick();
        assertEquals("javascript:pauseTube()", lastUrl(main));
        bridge(main, "onYtPlayerStateChange", 2, 245, 70);
        main.findViewById(R.id.vgPlayboxPlay).performClick();
        assertEquals("javascript:playTube()", lastUrl(main));

        Locale.setDefault(new Locale("ar", "EG"));   // a locale whose digits are not ASCII
        // The seek command must carry ASCII digits even under the Arabic locale, so the URL is not
        // built with locale number formatting.
        SeekBar seek = main.findViewById(R.id.sbPos);
        seek.setProgress(100);
        shadowOf(seek).getOnSeekBarChangeListener().onStartTrackingTouch(seek);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        assertEquals("javascript:seekTube(100)", lastUrl(main));

        // fullscreen, then Back leaves it, then Back collapses the panel
        main.findViewById(R.id.btnControlMax).performClick();
        assertTrue(main.fullscreen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        main.onBackPressed();
        assertFalse(main.fullscreen);
        assertEquals(View.VISIBLE, main.recyclerView.getVisibility());
        main.onBackPressed();
        settle(main, PanelState.COLLAPSED);
        assertEquals(1, main.layoutMode);

        main.findViewById(R.id.llPlayBox).performClick();
        settle(main, PanelState.EXPANDED);
        // The hide button collapses the expanded panel in the same way as Back.
        main.findViewById(R.id.btnControlHide).performClick();
        settle(main, PanelState.COLLAPSED);
    }

    @Test
    public void nextAndPreviousSkipSpecialRowsAndWrap() throws Exception {
        Prefs.setNoticeHidden(app, true);
        MainActivity main = readyApp();
        // Home: 902 (98), 901 (99), 104, 202
        tapRow(tabList(main, 1), 2);
        assertEquals("javascript:loadYt('vid104')", lastUrl(main));
        assertEquals("", ((TextView) row(main.recyclerView, 2).findViewById(R.id.tvNo)).getText().toString());
        main.findViewById(R.id.btnControlNext).performClick();
        assertEquals("javascript:loadYt('vid202')", lastUrl(main));
        main.findViewById(R.id.btnControlNext).performClick();
        assertEquals("javascript:loadYt('vid104')", lastUrl(main));
        main.findViewById(R.id.btnControlPrev).performClick();
        assertEquals("javascript:loadYt('vid202')", lastUrl(main));

        // the end of a video plays the next one
        bridge(main, "onYtPlayerStateChange", 0, 245, 245);
        // State 0 plays the next link, which is 104 after 202.
        assertEquals("javascript:loadYt('vid104')", lastUrl(main));
    }

    @Test
    public void aMinuteOfPlayCountsOncePerDay() throws Exception {
        Prefs.setNoticeHidden(app, true);
        MainActivity main = readyApp();
        // A play recorded under a different id must not make 101 look played today.
        PlayTimeDao.recordPlay(app, 9001, System.currentTimeMillis());   // 101's ld, not its id
        tapRow(tabList(main, 0), 0);
        // State 1 starts timing. lastPlayTime is pushed back 30 s and a 1 s tick runs, which is
        // under a minute, so nothing is counted or recorded.
        bridge(main, "onYtPlayerStateChange", 1, 245, 0);
        main.lastPlayTime -= 30000;
        idleFor(1000);
        assertNull(shadowOf(app).peekNextStartedService());
        assertEquals(0, PlayTimeDao.getPlayTime(app, 101));
        // Another 31 s makes more than 60 s in total, so the next tick records the play and
        // reports type "3" for id 101.
        main.lastPlayTime -= 31000;
        idleFor(1000);
        assertTrue(PlayTimeDao.playedToday(app, 101));
        runStartedServices();
        Host.runUntil(() -> !server.received("link_hit.php").isEmpty());
        assertEquals("101", server.received("link_hit.php").get(0).get("id"));
        assertEquals("3", server.received("link_hit.php").get(0).get("type"));

        // played again today: not counted again
        tapRow(tabList(main, 0), 1);
        tapRow(tabList(main, 0), 0);
        bridge(main, "onYtPlayerStateChange", 1, 245, 0);
        main.lastPlayTime -= 61000;
        idleFor(1000);
        assertNull(shadowOf(app).peekNextStartedService());

        // a play recorded yesterday counts again
        PlayTimeDao.recordPlay(app, 102, System.currentTimeMillis() - 24L * 3600 * 1000);
        tapRow(tabList(main, 0), 1);
        bridge(main, "onYtPlayerStateChange", 1, 245, 0);
        main.lastPlayTime -= 61000;
        idleFor(1000);
        Intent hit = shadowOf(app).getNextStartedService();
        assertEquals("102 3", hit.getStringExtra("PARAM1") + " " + hit.getStringExtra("PARAM2"));

        // a locale whose digits are not ASCII records the play too
        Locale.setDefault(new Locale("ar", "EG"));
        // Row 2 is link 103, whose play must be recorded under that locale.
        tapRow(tabList(main, 0), 2);
        bridge(main, "onYtPlayerStateChange", 1, 245, 0);
        main.lastPlayTime -= 61000;
        idleFor(1000);
        assertTrue(PlayTimeDao.playedToday(app, 103));
    }
}
