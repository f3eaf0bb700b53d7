/*
 * Tests that start the app against the test server and check how the fetched link list is parsed,
 * stored and shared out over the main tabs. The helpers turn link arrays and shown rows into id
 * lists, so each assertion checks both which links appear and in what order. The first test also
 * relaunches the activity to check that a later start sends the stored key and reads the list
 * back. The remaining tests cover the parser's version and group filters, and how the tab buttons
 * map to pager pages.
 */
package com.nornefen.kimyi.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.nornefen.kimyi.R;
import com.nornefen.kimyi.db.LinkTable;
import com.nornefen.kimyi.db.TbLink;
import com.nornefen.kimyi.db.TbLinkArray;
import com.nornefen.kimyi.fragment.FavFragment;
import com.nornefen.kimyi.util.Prefs;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MainListTest extends AppTestBase {

    /**
     * Keeps iteration order, so comparing with Arrays.asList checks order as well as membership.
     */
    static List<Integer> ids(TbLinkArray links) {
        List<Integer> ids = new ArrayList<>();
        for (TbLink l : links)
            ids.add(l.id);
        return ids;
    }

    /** The ids of the links a list shows, found by their titles. */
    List<Integer> shown(MainActivity main, RecyclerView list) {
        // Each shown title is matched against every link in allLinks, so a title shared by two
        // links adds both ids, and a title missing from allLinks adds none; the result can
        // therefore be longer or shorter than the row count.
        List<Integer> ids = new ArrayList<>();
        for (String title : titles(list))
            for (TbLink l : main.allLinks)
                if (l.title.equals(title))
                    ids.add(l.id);
        return ids;
    }

    @Test
    public void listIsFetchedStoredAndFillsTheTabs() throws Exception {
        // The expectations below rest on the server's default settings and list as they stand for
        // a fresh app.
        MainActivity main = startApp();

        assertEquals("새 노래가 올라왔습니다.",
                app.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("server_message", ""));
        // a first start of this version asks for the whole list
        assertEquals("", server.received("get_list2.php").get(0).get("update_key"));
        // 106 needs app version 3, 401 is in a group for version 5 and up
        List<Integer> all = Arrays.asList(901, 902, 101, 102, 103, 104, 201, 202, 301, 105, 107);
        // The expected order is the server list minus the two filtered entries, and loading the
        // table back must give the same order.
        assertEquals(all, ids(main.allLinks));
        TbLinkArray stored = new TbLinkArray();
        LinkTable.loadAll(app, stored);
        assertEquals(all, ids(stored));
        // The user key is replaced by the list's ukey; the parse test below shows ukey 'k'
        // becoming the key 'k'.
        assertEquals("list-20261216", Prefs.getUserKey(app));
        assertEquals("발라드", main.allLinks.findById(101).genre);

        // Home shows 902 before 901, the reverse of allLinks, so a tab applies its own ordering
        // rather than the fetch order.
        assertEquals(Arrays.asList(101, 102, 103, 201), shown(main, tabList(main, 0)));
        assertEquals(Arrays.asList(902, 901, 104, 202), shown(main, tabList(main, 1)));
        // special and ad rows have no star and no time
        assertEquals(View.GONE, row(tabList(main, 1), 0).findViewById(R.id.vgFav).getVisibility());
        assertEquals(View.GONE, row(tabList(main, 1), 1).findViewById(R.id.tvTime).getVisibility());
        // Row 2 is the ordinary link 104, which keeps its star.
        assertEquals(View.VISIBLE, row(tabList(main, 1), 2).findViewById(R.id.vgFav).getVisibility());
        // Tab 2 lists genres rather than links, so it is checked through its ListView adapter
        // count.
        assertEquals(Arrays.asList(301), ids(main.group3Links));
        ListView genres = main.tabPages[2].getView().findViewById(R.id.lvItem);
        assertEquals(2, genres.getAdapter().getCount());
        // Nothing has been starred yet, so the Fav tab starts empty.
        assertEquals(0, shown(main, tabList(main, 3)).size());
        // Any shown dialog holding ivLoading counts as a loading dialog; exactly one must have
        // been shown, and it must be closed by now.
        int waits = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.ivLoading) != null) {
                assertFalse(d.isShowing());
                waits++;
            }
        }
        assertEquals(1, waits);

        // the stored key is the list's: the next start reads the list back from tubedb
        MainActivity again = Host.launch(MainActivity.class);
        Host.runUntil(() -> again.needsRefresh);
        // The second list request carries the key stored by the first start instead of an empty
        // one.
        assertEquals("list-20261216", server.received("get_list2.php").get(1).get("update_key"));
        assertEquals(all, ids(again.allLinks));
        assertEquals(Arrays.asList(101, 102, 103, 201), shown(again, tabList(again, 0)));
    }

    @Test
    public void failedUpdateLeavesTheTabsAndTellsTheUser() throws Exception {
        List<Integer> stored = ids(startApp().allLinks);
        // A list holding only ukey must fail to parse, which drives the error path on the next
        // launch.
        server.list = new JSONObject().put("ukey", "broken");
        MainActivity main = Host.launch(MainActivity.class);
        Host.runUntil(() -> main.needsRefresh);
        // After the failure Home shows no rows, even though allLinks below still holds the stored
        // list.
        assertEquals(0, shown(main, tabList(main, 0)).size());
        // the stored list is kept, and read back
        assertEquals(stored, ids(main.allLinks));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.msg_receive_error),
                org.robolectric.Shadows.shadowOf(error).getMessage().toString());
    }

    @Test
    public void parseKeepsItemsInsideTheirVersionsAndGroups() throws Exception {
        MainActivity main = startApp();
        // Keys are unquoted and strings single-quoted, so the parser must accept lenient JSON.
        // Only group 1 (min 1, max 1) survives, and group 2 is dropped by its min of 2. Link 12
        // fails its own min of 2, 13 sits in the dropped group 2 and 14 names a group 9 that is
        // absent, which leaves only 11.
        String json = "{ukey:'k', spc:[],"
                + "grp:[{id:1,name:'a',skey:'a',mtype:1,smode:1,min:1,max:1},"
                + "     {id:2,name:'b',skey:'b',mtype:1,smode:1,min:2,max:0}],"
                + "list:[" + link(11, 1, 0, 1) + "," + link(12, 1, 2, 0) + "," + link(13, 2, 0, 0) + ","
                + link(14, 9, 0, 0) + "]}";
        assertTrue(main.parseRadioList(json));
        assertEquals(1, main.groups.size());
        assertEquals(Arrays.asList(11), ids(main.allLinks));
        assertEquals("k", Prefs.getUserKey(app));
    }

    /**
     * Builds a minimal link entry; only id, group and version bounds vary, and every entry has the
     * same title.
     */
    static String link(int id, int grp, int min, int max) {
        return "{id:" + id + ",grp:" + grp + ",ld:1,icon:'',title:'T',mtype:1,ptype:1,stype:1,link:'v',"
                + "time:'',score:1,min:" + min + ",max:" + max + ",cmode:1}";
    }

    @Test
    public void tabButtonsSwitchPagesAndHighlight() throws Exception {
        MainActivity main = startApp();
        Button tab1 = main.findViewById(R.id.btnTab1);
        assertEquals(app.getString(R.string.tab_hit), tab1.getText().toString());
        assertEquals(app.getString(R.string.tab_home), ((Button) main.findViewById(R.id.btnTab2)).getText().toString());
        // With the default login there are four pages.
        assertEquals(4, main.pager.getAdapter().getCount());

        // The third button selects page index 2 and takes the selected text colour, which the
        // first button then lacks.
        main.findViewById(R.id.btnTab3).performClick();
        idle();
        assertEquals(2, main.pager.getCurrentItem());
        int sel = app.getResources().getColor(R.color.main_tab_text_sel);
        assertEquals(sel, ((Button) main.findViewById(R.id.btnTab3)).getCurrentTextColor());
        assertTrue(sel != tab1.getCurrentTextColor());

        // A login group of 0 hides the third tab and leaves three pages, so the fourth button now
        // maps to page 2, which is the Fav page.
        server.settings.getJSONObject("login").put("group", 0);
        main = startApp();
        assertEquals(3, main.pager.getAdapter().getCount());
        assertEquals(View.GONE, main.findViewById(R.id.btnTab3).getVisibility());
        main.findViewById(R.id.btnTab4).performClick();
        idle();
        assertEquals(2, main.pager.getCurrentItem());
        assertTrue(main.tabPages[2] instanceof FavFragment);
    }
}
