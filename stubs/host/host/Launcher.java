/*
 * The start, with Robolectric as the host: starts the server stand-in and SplashActivity as the
 * launcher would, lets the splash pass its version check and its 3 s, goes on to MainActivity,
 * waits until the first tab lists the server's links, saves screenshots of both screens
 * (target/splash.png, target/main.png) and prints the titles the first tab lists.
 * Run: mvn test -Dtest=Launcher
 */
package host;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.nornefen.kimyi.R;
import com.nornefen.kimyi.activity.MainActivity;
import com.nornefen.kimyi.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {
    @Test
    public void start() throws Exception {
        StubServer.shared();
        SplashActivity splash = Host.launch(SplashActivity.class);
        Host.screenshot(splash, new File("target/splash.png"));
        Host.runUntil(splash::isFinishing);

        MainActivity main = Host.follow(splash, MainActivity.class);
        Fragment firstTab = main.getSupportFragmentManager().getFragments().get(0);
        RecyclerView list = firstTab.getView().findViewById(R.id.rvItem);
        Host.runUntil(() -> list.getChildCount() > 0);
        Host.screenshot(main, new File("target/main.png"));

        System.out.println("First tab:");
        for (int i = 0; i < list.getChildCount(); i++)
            System.out.println("  " + ((TextView) list.getChildAt(i).findViewById(R.id.tvTitle)).getText());
    }
}
