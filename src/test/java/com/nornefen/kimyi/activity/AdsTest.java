package com.nornefen.kimyi.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nornefen.kimyi.R;
import com.nornefen.kimyi.util.AppPrefs;
import com.nornefen.kimyi.util.Prefs;

import org.json.JSONObject;
import org.junit.Test;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdsTest extends AppTestBase {

    JSONObject login() throws Exception {
        return server.settings.getJSONObject("login").put("sp_type", "admob");
    }

    @Test
    public void bannerShowsUntilALinkPlays() throws Exception {
        login().put("sp_am_ban1", "ban-unit");
        Prefs.setNoticeHidden(app, true);
        MainActivity main = startApp();
        ViewGroup banner = main.findViewById(R.id.llBanner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("AD ban-unit", ((TextView) banner.getChildAt(0)).getText().toString());

        bridge(main, "onYtPlayerReady");
        tapRow(tabList(main, 0), 0);
        // Playing a link takes the banner away: it is hidden and emptied.
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void interstitialAtStartOnlyWhenDue() throws Exception {
        login().put("sp_am_pop1", "pop-unit");
        startApp();
        long shown = AppPrefs.getLastAdTime(app);
        assertTrue(shown > 0);

        // Moves the recorded time back one second and starts again; a time left unchanged
        // afterwards means the second start showed no interstitial.
        AppPrefs.setAdShownTime(app, shown - 1000);
        MainActivity again = Host.launch(MainActivity.class);
        Host.runUntil(() -> again.needsRefresh);
        assertEquals(shown - 1000, AppPrefs.getLastAdTime(app));
    }

    @Test
    public void playAdComesBeforeThePlayWhenDue() throws Exception {
        login().put("sp_am_pop2", "play-unit");
        Prefs.setNoticeHidden(app, true);
        MainActivity main = startApp();
        bridge(main, "onYtPlayerReady");
        // No full-screen ad time is recorded before the first play.
        assertEquals(0, AppPrefs.getLastAdTime(app));

        tapRow(tabList(main, 0), 0);
        long shown = AppPrefs.getLastAdTime(app);
        assertTrue(shown > 0);
        assertEquals("javascript:loadYt('vid101')", shadowOf(main.player).getLastLoadedUrl());

        // A second play right after the ad leaves the time unchanged and still loads its video.
        tapRow(tabList(main, 0), 1);
        assertEquals(shown, AppPrefs.getLastAdTime(app));
        assertEquals("javascript:loadYt('vid102')", shadowOf(main.player).getLastLoadedUrl());
    }
}
