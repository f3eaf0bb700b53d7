package com.nornefen.kimyi.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.nornefen.kimyi.R;
import com.nornefen.kimyi.db.TubeDbHelper;
import com.nornefen.kimyi.ui.LinkVertAdapter;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import host.Host;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in its host against the server stand-in, reset for each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public abstract class AppTestBase {
    protected StubServer server;
    protected Application app;

    @Before
    public void resetApp() throws Exception {
        server = StubServer.shared();
        app = RuntimeEnvironment.getApplication();
        // The app keeps one database helper for the process; each test has a new process.
        Field helper = TubeDbHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
        LinkVertAdapter.selectedId = -1;
    }

    /** The splash as the launcher starts it, its version check and 3 s, then the main screen. */
    protected MainActivity startApp() {
        SplashActivity splash = Host.launch(SplashActivity.class);
        Host.runUntil(splash::isFinishing);
        return startMain(splash);
    }

    /** The main screen that from started, once its lists are loaded. */
    protected MainActivity startMain(android.app.Activity from) {
        MainActivity main = Host.follow(from, MainActivity.class);
        Host.runUntil(() -> main.needsRefresh);
        return main;
    }

    /** The list of tab page pos. */
    protected RecyclerView tabList(MainActivity main, int pos) {
        View page = main.tabPages[pos].getView();
        RecyclerView list = page.findViewById(R.id.rvItem);
        return list != null ? list : page.findViewById(R.id.rvVertItem);
    }

    /** The row at pos, laid out as the screen would show it. */
    protected View row(RecyclerView list, int pos) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** The titles a list shows. */
    protected List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            titles.add(((TextView) row(list, i).findViewById(R.id.tvTitle)).getText().toString());
        return titles;
    }

    protected void tapRow(RecyclerView list, int pos) {
        row(list, pos).performClick();
        idle();
    }

    protected void tapFav(RecyclerView list, int pos) {
        row(list, pos).findViewById(R.id.vgFav).performClick();
        idle();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the player page would call on the MyApp bridge. */
    protected void bridge(MainActivity main, String method, Object... args) throws Exception {
        bridge(main.player, method, args);
    }

    protected void bridge(WebView player, String method, Object... args) throws Exception {
        Object bridge = shadowOf(player).getJavascriptInterface("MyApp");
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                m.invoke(bridge, args);
            }
        }
        idle();
    }

    /** Runs each service the app started, as the system would. */
    protected void runStartedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(type.asSubclass(android.app.Service.class), intent).create().startCommand(0, 1);
        }
    }
}
