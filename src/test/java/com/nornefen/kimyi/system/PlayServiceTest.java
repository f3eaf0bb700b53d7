/*
 * Tests the floating player service by building PlayService with Robolectric and reading its
 * private overlay view and player through reflection. Intents carrying a "CMD" number drive the
 * service. Those commands load, play, pause and stop a video, and each step shows up as the
 * javascript: URL loaded into the player. Other commands show or hide the overlay, set its bars,
 * set its position and size, and switch the active state. That state decides whether dragging the
 * player moves the window.
 */
package com.nornefen.kimyi.system;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.nornefen.kimyi.R;
import com.nornefen.kimyi.activity.AppTestBase;
import com.nornefen.kimyi.activity.MainActivity;
import com.nornefen.kimyi.ui.TubePlayer2;
import com.nornefen.kimyi.util.PlayerPosition;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayServiceTest extends AppTestBase {
    ServiceController<PlayService> controller;
    PlayService service;
    View overlay;
    TubePlayer2 player;

    /**
     * A fresh service is created before each test, so each test starts from the service's initial
     * state.
     */
    @Before
    public void startService() throws Exception {
        controller = Robolectric.buildService(PlayService.class).create();
        service = controller.get();
        overlay = (View) field("playView");
        player = (TubePlayer2) field("player");
    }

    /**
     * Reads a private field of the current service by name, which is how the overlay and player
     * are reached.
     */
    Object field(String name) throws Exception {
        Field f = PlayService.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(service);
    }

    /**
     * Sends one command with its string parameter, then idles so that posted work finishes before
     * the test asserts.
     */
    void command(int cmd, String param1) {
        controller.withIntent(new Intent().putExtra("CMD", cmd).putExtra("EXT_PARAM1", param1)).startCommand(0, 1);
        idle();
    }

    void bounds(int x, int y, int width, int height) {
        PlayerPosition pos = new PlayerPosition();
        pos.x = x;
        pos.y = y;
        pos.width = width;
        pos.height = height;
        // Command 8 carries the bounds as a PlayerPosition extra and, unlike command(), does not
        // idle afterwards.
        controller.withIntent(new Intent().putExtra("CMD", 8).putExtra("EXT_SETPOS", pos)).startCommand(0, 1);
    }

    String lastUrl() {
        return shadowOf(player).getLastLoadedUrl();
    }

    @Test
    public void commandsDriveTheOverlayAndItsPlayer() throws Exception {
        // The overlay starts hidden at alpha 0. The player is marked ready through its bridge
        // before the load command, then command 2 shows the overlay and loads loadYt with the id.
        assertEquals(0f, overlay.getAlpha(), 0);
        bridge(player, "onYtPlayerReady");
        command(2, "vid7");
        assertEquals(1f, overlay.getAlpha(), 0);
        assertEquals("javascript:loadYt('vid7')", lastUrl());
        command(4, null);
        assertEquals("javascript:pauseTube()", lastUrl());
        command(3, null);
        assertEquals("javascript:playTube()", lastUrl());
        command(5, null);
        assertEquals("javascript:stopTube()", lastUrl());
        command(7, null);
        assertEquals(0f, overlay.getAlpha(), 0);
        command(6, null);
        assertEquals(1f, overlay.getAlpha(), 0);

        // The parameter of command 10 selects the bar states: "6" leaves the title bar visible,
        // and "2" leaves the control bar gone. Command 9 sets active only for a value of true in
        // any letter case, so "maybe" leaves it false.
        command(10, "6");
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.vgTitleBar).getVisibility());
        command(10, "2");
        assertEquals(View.GONE, overlay.findViewById(R.id.vgControlBar).getVisibility());
        command(9, "maybe");
        assertFalse(service.active);
        command(9, "TRUE");
        assertTrue(service.active);
    }

    @Test
    public void positionAndSizeCommand() {
        // The position is shifted by the service's offsets, for example x = 40 + offsetX. The
        // width goes to the window, and the height goes to the player's layout.
        bounds(40, 60, 320, 180);
        assertEquals(40 + service.offsetX, service.windowParams.x);
        assertEquals(60 + service.offsetY, service.windowParams.y);
        assertEquals(320, service.windowParams.width);
        assertEquals(180, player.getLayoutParams().height);

        // A width and height of 0 leave the player's height at 180.
        bounds(15, 25, 0, 0);
        assertEquals(15, service.windowParams.x);
        assertEquals(25, service.windowParams.y);
        assertEquals(180, player.getLayoutParams().height);

        // Coordinates of -1 leave the window x at 15, while the new size 640 by 360 goes to the
        // player's layout.
        bounds(-1, -1, 640, 360);
        assertEquals(15, service.windowParams.x);
        assertEquals(640, player.getLayoutParams().width);
        assertEquals(360, player.getLayoutParams().height);
    }

    @Test
    public void buttons() {
        overlay.findViewById(R.id.btnShare).performClick();
        assertEquals("공유", ShadowToast.getTextOfLatestToast());
        overlay.findViewById(R.id.btnMini).performClick();
        LinearLayout.LayoutParams small = (LinearLayout.LayoutParams) player.getLayoutParams();
        assertEquals((int) app.getResources().getDimension(R.dimen.playbox_small_player_width), small.width);
        overlay.findViewById(R.id.btnHome).performClick();
        assertOpensMain();
        overlay.findViewById(R.id.btnClose).performClick();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void draggingMovesTheOverlayOnlyWhileActive() {
        // While inactive, a drag leaves the window where it was. Once active, the same drag moves
        // it by the finger's travel, (150 − 100, 130 − 100) = (50, 30).
        int x = service.windowParams.x, y = service.windowParams.y;
        drag();
        assertEquals(x, service.windowParams.x);

        command(9, "true");
        x = service.windowParams.x;
        y = service.windowParams.y;
        drag();
        assertEquals(x + 50, service.windowParams.x);
        assertEquals(y + 30, service.windowParams.y);

        // a long press opens the main screen while active
        service.longClickListener.onLongClick(player);
        assertOpensMain();
    }

    /** A service starts an activity only in a new task. */
    void assertOpensMain() {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The intent must carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    void drag() {
        // The touch goes down at (100, 100), moves to (150, 130) and lifts there, with event times
        // of 0, 10 and 20 ms.
        player.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 150, 130, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 150, 130, 0));
    }
}
