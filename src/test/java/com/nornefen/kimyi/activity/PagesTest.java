/*
 * Tests for the pages that sit over the main list: the favourite star, the genre popup, the search
 * popup and the settings popup. A star change is checked in the favourite database, in the link
 * arrays, on the Fav tab and in every other visible list, and also in the hit reports sent to the
 * server. The popups are reached through buttons or list rows and become main.currentPage; popup
 * idles first so the newly added fragment has a view before it is read.
 */
package com.nornefen.kimyi.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nornefen.kimyi.R;
import com.nornefen.kimyi.db.FavoriteDao;
import com.nornefen.kimyi.db.TbLink;
import com.nornefen.kimyi.fragment.GenrePopupFragment;
import com.nornefen.kimyi.fragment.SearchPopupFragment;
import com.nornefen.kimyi.fragment.SetupPopupFragment;
import com.nornefen.kimyi.util.Prefs;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PagesTest extends AppTestBase {

    /**
     * Opens its own helper and closes it after one query, so the check sees what was written to
     * the database rather than the in-memory favorite flags.
     */
    boolean isFav(int id) {
        FavoriteDao.FavoriteDbHelper helper = new FavoriteDao.FavoriteDbHelper(app);
        boolean fav = FavoriteDao.isFavorite(app, helper.getReadableDatabase(), id);
        helper.close();
        return fav;
    }

    /**
     * Idling runs the pending fragment transaction; without it currentPage may not have a view
     * yet.
     */
    View popup(MainActivity main) {
        idle();
        return main.currentPage.getView();
    }


    @Test
    public void starStoresBroadcastsAndUpdatesEveryList() throws Exception {
        // The notice is hidden so that a tapped row plays at once instead of opening the notice
        // dialog.
        Prefs.setNoticeHidden(app, true);
        MainActivity main = startApp();
        bridge(main, "onYtPlayerReady");
        tapRow(tabList(main, 1), 2);           // plays 104 from Home: the player list is Home's
        tapFav(tabList(main, 1), 2);

        // One tap must update the database, both link arrays, the Fav tab and the star drawable of
        // the tapped row.
        assertTrue(isFav(104));
        assertTrue(main.allLinks.findById(104).favorite);
        assertTrue(main.currentLinks.findById(104).favorite);
        assertEquals(Arrays.asList("밤하늘 댄스"), titles(tabList(main, 3)));
        // Drawables are compared by constant state because each getDrawable call returns a new
        // instance.
        assertEquals(app.getResources().getDrawable(R.drawable.icon_fav_on).getConstantState(),
                row(tabList(main, 1), 2).findViewById(R.id.tvFav).getBackground().getConstantState());
        // The hit report goes through a started service; once it runs, the server sees type "1"
        // for a star turned on.
        runStartedServices();
        Host.runUntil(() -> server.received("link_hit.php").size() == 1);
        assertEquals("1", server.received("link_hit.php").get(0).get("type"));

        // the same state again starts no second hit
        main.onLinkStateChanged(104, true);
        // No service is queued, so an unchanged state sends nothing.
        assertNull(shadowOf(app).peekNextStartedService());

        // off from the Fav tab, with the genre popup open
        main.playSourceLink(2, "댄스");
        RecyclerView inPopup = popup(main).findViewById(R.id.rvItem);
        // Unstarring from the Fav tab empties it and must also turn off the star in the popup's
        // list. That row is found by title because the popup orders its rows differently, and the
        // server then gets type "2".
        tapFav(tabList(main, 3), 0);
        assertEquals(0, tabList(main, 3).getAdapter().getItemCount());
        assertFalse(isFav(104));
        assertEquals(app.getResources().getDrawable(R.drawable.icon_fav_off).getConstantState(),
                row(inPopup, titles(inPopup).indexOf("밤하늘 댄스")).findViewById(R.id.tvFav).getBackground().getConstantState());
        runStartedServices();
        Host.runUntil(() -> server.received("link_hit.php").size() == 2);
        assertEquals("2", server.received("link_hit.php").get(1).get("type"));

        // on again where the locale's digits are not ASCII
        Locale.setDefault(new Locale("ar", "EG"));
        // Starring must still reach the database and the Fav tab under that locale.
        tapFav(tabList(main, 1), 2);
        assertTrue(isFav(104));
        assertEquals(Arrays.asList("밤하늘 댄스"), titles(tabList(main, 3)));
    }

    @Test
    public void genreRowOpensItsLinksWhichPlay() throws Exception {
        Prefs.setNoticeHidden(app, true);
        MainActivity main = startApp();
        bridge(main, "onYtPlayerReady");
        // Tab page 2 is the genre list, and clicking its first row opens a GenrePopupFragment
        // titled with that row's genre.
        ListView genres = main.tabPages[2].getView().findViewById(R.id.lvItem);
        genres.performItemClick(genres.getAdapter().getView(0, null, genres), 0, 0);
        GenrePopupFragment popup = (GenrePopupFragment) main.currentPage;
        View page = popup(main);
        assertEquals("발라드", ((TextView) page.findViewById(R.id.tvGenreTitle)).getText().toString());
        RecyclerView list = page.findViewById(R.id.rvItem);
        assertEquals(Arrays.asList("오늘의 추천 Blue 앱", "Blue Night 첫사랑", "비 오는 날의 발라드", "새벽 세 시"), titles(list));

        // Row 2 of the popup is link 102, so the row index counts the popup's leading row too.
        tapRow(list, 2);
        assertEquals("javascript:loadYt('vid102')", shadowOf(main.player).getLastLoadedUrl());
        // Back clears currentPage at once, but the fragment leaves the manager only after the main
        // looper has run for a further second.
        main.onBackPressed();
        assertNull(main.currentPage);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(main.getSupportFragmentManager().getFragments().contains(popup));
    }

    @Test
    public void searchListsMatchingTitlesAndPlays() throws Exception {
        Prefs.setNoticeHidden(app, true);
        MainActivity main = startApp();
        bridge(main, "onYtPlayerReady");
        // With two starred rows, the Fav tab has as many rows as the search below finds, so the
        // last check must tell the lists apart by content.
        tapFav(tabList(main, 1), 2);
        tapFav(tabList(main, 1), 3);           // the Fav tab holds as many rows as the search finds
        main.findViewById(R.id.btnSearch).performClick();
        assertTrue(main.currentPage instanceof SearchPopupFragment);
        View page = popup(main);
        EditText query = page.findViewById(R.id.etSearch);
        RecyclerView list = page.findViewById(R.id.rvItem);

        // The query "BLUE" matches titles containing "Blue", so matching ignores case.
        query.setText("BLUE");
        page.findViewById(R.id.btnSearch).performClick();
        assertEquals(Arrays.asList("Blue Night 첫사랑", "고향의 봄 Blue"), titles(list));

        tapRow(list, 1);
        // Row 1 of the results is link 202.
        assertEquals("javascript:loadYt('vid202')", shadowOf(main.player).getLastLoadedUrl());
        main.onBackPressed();
        assertNull(main.currentPage);
        // the search results are not the Fav tab's list
        tapRow(tabList(main, 3), 0);
        // The control title shows the Fav tab's first row, which proves that the player's list
        // switched away from the search results.
        assertEquals(titles(tabList(main, 3)).get(0), main.controlTitle.getText().toString());
    }

    @Test
    public void emptyOrRepeatedQueryDoesNothing() throws Exception {
        MainActivity main = startApp();
        main.findViewById(R.id.btnSearch).performClick();
        View page = popup(main);
        EditText query = page.findViewById(R.id.etSearch);
        RecyclerView list = page.findViewById(R.id.rvItem);

        query.setText("night");
        // The keyboard's search action runs the same search as the button, with one match for
        // "night".
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(1, main.recentLinks.size());
        // The hand-added marker shows whether a later search rebuilt recentLinks. "Night" differs
        // from the last query only in case and leaves the size at 2, and an empty query leaves it
        // too.
        TbLink other = new TbLink();
        other.title = "marker";
        main.recentLinks.add(other);

        query.setText("Night");
        page.findViewById(R.id.btnSearch).performClick();
        assertEquals(2, main.recentLinks.size());
        query.setText("");
        page.findViewById(R.id.btnSearch).performClick();
        assertEquals(2, main.recentLinks.size());

        // A new query does replace the results.
        query.setText("댄스");
        page.findViewById(R.id.btnSearch).performClick();
        assertEquals(Arrays.asList("밤하늘 댄스"), titles(list));
    }

    @Test
    public void settingsPopupSharesRatesAndGoesBack() throws Exception {
        MainActivity main = startApp();
        // The drawer button opens the settings popup as the current page.
        main.findViewById(R.id.btnDrawer).performClick();
        assertTrue(main.currentPage instanceof SetupPopupFragment);
        View page = popup(main);

        // Rating opens the store page for the app's own package. Share wraps an intent in a
        // chooser, and the inner intent's text contains that same store link.
        page.findViewById(R.id.vRating).performClick();
        assertEquals("market://details?id=com.nornefen.kimyi", shadowOf(main).getNextStartedActivity().getDataString());
        page.findViewById(R.id.vShare).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .contains("market://details?id=com.nornefen.kimyi"));
        // The third row opens the store page of a different package.
        page.findViewById(R.id.vKakao).performClick();
        assertEquals("market://details?id=com.kakao.talk", shadowOf(main).getNextStartedActivity().getDataString());

        // The popup's back button closes it and clears currentPage.
        page.findViewById(R.id.btnBack).performClick();
        assertNull(main.currentPage);
    }
}
