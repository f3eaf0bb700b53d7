package com.nornefen.kimyi.activity;

import android.app.Dialog;
import android.view.View;

import com.nornefen.kimyi.R;
import com.nornefen.kimyi.dialog.ExitDialog;
import com.nornefen.kimyi.dialog.ReviewDialog;
import com.nornefen.kimyi.util.Prefs;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExitTest extends AppTestBase {

    /**
     * Returns the dialog the back press opened, after running the main looper so that the dialog
     * is shown.
     */
    Dialog back(MainActivity main) {
        main.onBackPressed();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    static final long DAY = 24L * 3600 * 1000;

    @Test
    public void backClosesThePopupThenAsksToExit() throws Exception {
        MainActivity main = startApp();
        main.findViewById(R.id.btnSearch).performClick();
        idle();
        // The first back press only closes the search page.
        main.onBackPressed();
        assertNull(main.currentPage);

        Dialog exit = back(main);
        assertTrue(exit instanceof ExitDialog);
        assertEquals(View.VISIBLE, exit.findViewById(R.id.btnOK).getVisibility());
        tap(exit, R.id.btnCancel);
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());

        exit = back(main);
        tap(exit, R.id.btnOK);
        assertTrue(main.isFinishing());
    }

    @Test
    public void exitDialogShowsTheHouseAdOfItsGroup() throws Exception {
        // Gives the exit dialog the house-ad group exit1 and sets sp_ext to admob so that house
        // ads load.
        server.settings.getJSONObject("login").put("sp_po_gkey1", "exit1").put("sp_ext", "admob");
        MainActivity main = startApp();
        Dialog exit = back(main);
        // Waits until the OK button is visible before reading the request that the ad load sent.
        Host.runUntil(() -> exit.findViewById(R.id.btnOK).getVisibility() == View.VISIBLE);
        assertEquals("exit1", server.received("get_ad.php").get(0).get("grp"));
        assertEquals(View.VISIBLE, exit.findViewById(R.id.liAd).getVisibility());

        tap(exit, R.id.ivImage);
        assertEquals(server.root() + "promo.html", shadowOf(main).getNextStartedActivity().getDataString());
        Host.runUntil(() -> !server.received("ad_hit.php").isEmpty());
        Map<String, String> hit = server.received("ad_hit.php").get(0);
        assertEquals("11", hit.get("ad_seq"));
        assertEquals("2", hit.get("action"));
    }

    @Test
    public void reviewIsAskedSevenDaysAfterTheLastTime() throws Exception {
        MainActivity main = startApp();
        // Six days since the first run is under the seven-day limit, so back shows the exit
        // dialog.
        Prefs.setFirstRunTime(app, System.currentTimeMillis() - 6 * DAY);
        Dialog exit = back(main);
        assertTrue(exit instanceof ExitDialog);
        tap(exit, R.id.btnCancel);

        // Eight days passes the limit, so back shows the review dialog.
        Prefs.setFirstRunTime(app, System.currentTimeMillis() - 8 * DAY);
        Dialog review = back(main);
        assertTrue(review instanceof ReviewDialog);
        tap(review, R.id.btnClose);
        assertFalse(main.isFinishing());
        // just asked: the exit dialog again
        assertTrue(back(main) instanceof ExitDialog);
    }

    @Test
    public void reviewDialogAnswers() throws Exception {
        MainActivity main = startApp();
        // With review_request_time eight days old, back shows the review dialog. Review opens the
        // market page, marks the review done and keeps the app open.
        Prefs.setReviewRequestTime(app, System.currentTimeMillis() - 8 * DAY);
        tap(back(main), R.id.btnReview);
        assertEquals("market://details?id=com.nornefen.kimyi", shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(Prefs.isReviewDone(app));
        assertFalse(main.isFinishing());
        assertTrue(back(main) instanceof ExitDialog);

        Prefs.setReviewDone(app, false);
        Prefs.setReviewRequestTime(app, System.currentTimeMillis() - 8 * DAY);
        // No thanks also marks the review done, but it closes the app.
        tap(back(main), R.id.btnNoThank);
        assertTrue(Prefs.isReviewDone(app));
        assertTrue(main.isFinishing());

        main = startApp();
        Prefs.setReviewDone(app, false);
        Prefs.setReviewRequestTime(app, System.currentTimeMillis() - 8 * DAY);
        // OK closes the app without marking the review done.
        tap(back(main), R.id.btnOK);
        assertFalse(Prefs.isReviewDone(app));
        assertTrue(main.isFinishing());
    }
}
