/*
 * Hosts a floating overlay window holding a player view with a title bar and a control bar, and
 * drives it through integer commands sent in start intents. onCreate builds the window, attaches
 * it to the WindowManager, and parks it hidden at 0,0 with size 300x200. onStartCommand reads the
 * "CMD" extra and hands off to handleCommand, which loads or controls the player, shows or hides
 * it, moves or resizes it, toggles the active flag, or switches mode. windowParams is the shared
 * window geometry, written by setBounds, setPosition, applyMode and touch dragging.
 * offsetX/offsetY are measured once from the window's real screen location. Dragging and
 * long-press only act while active is true.
 */
package com.nornefen.kimyi.system;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nornefen.kimyi.R;
import com.nornefen.kimyi.activity.MainActivity;
import com.nornefen.kimyi.util.AppUtils;
import com.nornefen.kimyi.util.PlayerPosition;
import com.nornefen.kimyi.util.Prefs;
import com.nornefen.kimyi.ui.TubePlayer2;

/*
 * Service Commands(CMD)
 * 0 : Non-Command
 *
 * 2 : Load Video
 * 3 : Play
 * 4 : Pause
 * 5 : Stop
 * 6 : Show
 * 7 : Hide
 * 8 : Set position and/or size
 * 9 : Active
 * 10: Mode
 */
public class PlayService extends Service {
    static final String TAG = PlayService.class.getSimpleName();

    //run, stop
    boolean active = false;

    /**
     * Last bounds applied by setBounds or applyMode; applyMode updates x, y and width but leaves
     * height as it was.
     */
    private PlayerPosition position = new PlayerPosition();

    private WindowManager windowManager;

    /**
     * Shared overlay geometry that every move or resize edits before calling updateViewLayout.
     */
    WindowManager.LayoutParams windowParams;

    private View playView;
    private ViewGroup titleBar;
    private ViewGroup controlBar;
    private LinearLayout containerLayout;
    private TubePlayer2 player;
    private ViewGroup.LayoutParams playerLayoutParams;

    //레이아웃 보이는 상태를 임의로 바꾸기
    boolean shown = false;

    /**
     * When true, the next setBounds reads the window's on-screen location, stores its negation in
     * offsetX/offsetY, and clears the flag, so the offset is measured only once.
     */
    boolean offsetPending = true;
    /**
     * Added to requested coordinates in setBounds, and to the vertical gap in mode 6 of applyMode.
     */
    int offsetX = 0, offsetY = 0;

    /**
     * Mode 2 is the small centered player and mode 6 is full width with both bars. Other values
     * keep whatever playerWidth/playerHeight were last computed.
     */
    int mode = 0;

    /**
     * Drag state: the raw touch point and window position at ACTION_DOWN, plus the last position
     * written, so MOVE only relayouts when the integer position changes.
     */
    boolean dragging = false;
    float touchStartX = 0, touchStartY = 0;
    int windowStartX = 0, windowStartY = 0;
    int lastX = 0, lastY = 0;

    int extraInt1 = 0, extraInt2 = 0;
    /**
     * Player size for the current mode, filled by updateSize and by applyMode.
     */
    int playerWidth = 0, playerHeight = 0;

    @Override
    public void onCreate() {
        super.onCreate();

        initView();
    }

    void initView() {
        //Service의 WM 가져오기
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // layout inflater
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because it becomes the root of the overlay window added below.
        playView = inflater.inflate(R.layout.play_view, null);
        containerLayout = (LinearLayout) playView.findViewById(R.id.vgContainer);

        titleBar = (RelativeLayout) playView.findViewById(R.id.vgTitleBar);
        controlBar = (RelativeLayout) playView.findViewById(R.id.vgControlBar);

        Button btnHome = (Button)playView.findViewById(R.id.btnHome);
        btnHome.setOnClickListener(clickListener);
        Button btnMini = (Button)playView.findViewById(R.id.btnMini);
        btnMini.setOnClickListener(clickListener);
        Button btnClose = (Button)playView.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(clickListener);
        Button btnShare = (Button)playView.findViewById(R.id.btnShare);
        btnShare.setOnClickListener(clickListener);
        Button btnPrev = (Button)playView.findViewById(R.id.btnPrev);
        btnPrev.setOnClickListener(clickListener);
        Button btnNext = (Button)playView.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(clickListener);
        Button btnPlay = (Button)playView.findViewById(R.id.btnPlay);
        btnPlay.setOnClickListener(clickListener);
        Button btnSave = (Button)playView.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(clickListener);

        player = new TubePlayer2(this);
        playerLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // LinearLayout converts these plain params into LinearLayout.LayoutParams when the view is
        // added, which is why setBounds, setSize and applyMode can cast player.getLayoutParams().
        containerLayout.addView(player, playerLayoutParams);
        // layoutParams
        windowParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                // 레이어 포맷이며 팝업 형태에 맞는 적당한 포맷
                PixelFormat.TRANSLUCENT
        );
        // LEFT|TOP gravity makes windowParams.x/y offsets from the screen's top-left corner.
        windowParams.gravity = Gravity.LEFT | Gravity.TOP;
        // The window must be attached here, before setBounds and hide call updateViewLayout on it.
        windowManager.addView(playView, windowParams);

        player.setClickable(true);
        // The touch listener returns false while active, so the view's own handling, including
        // long-press detection, still runs after it.
        player.setOnTouchListener(touchListener);
        player.setOnLongClickListener(longClickListener);

        // Initial bounds are applied without the screen offset; the offset is calculated on the next setBounds
        offsetPending = false;
        // Places the player at (0,0) with size 300x200, without touching the offset.
        setBounds(0, 0, 300, 200);
        // Starts invisible through alpha 0; the window itself stays attached.
        hide();
        // Re-armed so the first setBounds from a command measures the offset.
        offsetPending = true;

        String url = Prefs.getPlayerUrl(this);
        player.setupPlayer(this,url);

        int[] posPlayer = new int[2];
        playView.getLocationOnScreen(posPlayer);

        int px = posPlayer[0];
        int py = posPlayer[1];
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is controlled only through start intents.
        return null;
    }

    @Override
    public void onDestroy() {
        // The null check lets teardown run once: stop loading, blank the content, detach the
        // overlay, then destroy the player.
        if (player != null) {
            player.stopLoading();
            player.loadData("", "text/html", "utf-8");
            windowManager.removeView(playView);
            player.destroy();
            player = null;
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // A missing CMD extra defaults to 0, which means no command.
            int cmd = intent.getIntExtra("CMD", 0);
            if (cmd != 0) {
                handleCommand(cmd,
                    intent.getStringExtra("EXT_PARAM1"),
                    intent.getStringExtra("EXT_PARAM2"),
                        intent);
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * param1 depends on the command: the value passed to loadVideo for 2, "true"/"false" for 9,
     * and an integer string for 10.
     */
    private void handleCommand(int cmd, String param1, String param2, Intent intent) {
        if (cmd == 2) {
            // Loading a video also makes a hidden window visible first.
            if (!shown) show();

            player.loadVideo(param1);
        } else if (cmd == 6) {
            show();
        } else if (cmd == 7) {
            hide();
        } else if (cmd == 3) {
            int[] playerPos = new int[2];
            player.getLocationOnScreen(playerPos);
            player.play();
        } else if (cmd == 4) {
            player.pauseVideo();
        } else if (cmd == 5) {
            player.stop();
        } else if (cmd == 8) {
            //update position / size
            PlayerPosition pos = (PlayerPosition) intent.getSerializableExtra("EXT_SETPOS");
            // A negative coordinate means no position and a non-positive dimension means no size.
            // For example, x=-1, y=-1, w=640, h=360 only resizes, while x=0 is still a valid
            // position.
            boolean hasPos = pos.x >= 0 && pos.y >= 0;
            boolean hasSize = pos.width > 0 && pos.height > 0;
            // Only setBounds records position and applies the offset; setPosition and setSize
            // write raw values and leave position alone.
            if (hasPos && hasSize) setBounds(pos.x, pos.y, pos.width, pos.height);
            else {
                if (hasPos) setPosition(pos.x, pos.y);
                if (hasSize) setSize(pos.width, pos.height);
            }
        } else if (cmd == 9) {
            setActiveFlag(param1, param2, intent);
        } else if (cmd == 10) {
            // A param1 that is not a number makes parseInt throw NumberFormatException.
            this.setMode(Integer.parseInt(param1));
        }
    }

    /**
     * Mode 2 reads its size from dimension resources. Mode 6 uses the full screen width at 16:9,
     * so a width of 1080 gives a height of 607. Other modes leave the previous values untouched.
     */
    void updateSize() {
        switch(mode) {
        case 2:
            playerWidth = (int)getResources().getDimension(R.dimen.playbox_small_player_width);
            playerHeight = (int)getResources().getDimension(R.dimen.playbox_small_player_height);
            break;
        case 6:
            playerWidth = AppUtils.getScreenWidth(this);
            playerHeight = heightForWidth(playerWidth);
            break;
        }
    }

    /**
     * Updates only the mode field and bar visibility through applyModeChange. Resizing and
     * recentering happen in applyMode, on activation or minimize.
     */
    void setMode(int newMode) {
        if (mode == newMode) return;
        applyModeChange(mode, newMode);
    }

    /**
     * activeState must be "true" or "false", in any case; any other string is ignored. Switching
     * to active re-applies the current mode. Switching to inactive leaves the layout in place but
     * disables dragging and long-press.
     */
    void setActiveFlag(String activeState, String param2, Intent intent) {
        boolean newActive;
        if (activeState.equalsIgnoreCase("true")) {
            newActive = true;
        } else if (activeState.equalsIgnoreCase("false")) {
            newActive = false;
        } else return;

        if (active == newActive) return;
        active = newActive;

        if (newActive) {
            applyMode(mode);
        }
    }

    void applyMode(int mode) {
        // Assigned before updateSize, which switches on the field rather than on the parameter.
        this.mode = mode;
        updateSize();

        int oldWidth = player.getWidth();
        int oldHeight = player.getHeight();

        // Full-width layout, centered vertically together with both bar heights. Example: screen
        // height 1920, player height 607, title and control bars 100 each gives gap (1920-807)/2 =
        // 556, so y = offsetY + 556.
        if (mode == 6) {
            titleBar.setVisibility(View.VISIBLE);
            controlBar.setVisibility(View.VISIBLE);

            playerWidth = AppUtils.getScreenWidth(this);
            playerHeight = heightForWidth(playerWidth);
            AppUtils.getScreenWidth(this);
            int screenHeight = AppUtils.getScreenHeight(this);
            int plGap = (screenHeight - (playerHeight + (int) getResources().getDimension(R.dimen.playbox_titlebar_height) + (int) getResources().getDimension(R.dimen.playbox_controlbar_height))) / 2;
            int newPosY = offsetY + plGap;

            windowParams.x = 0;
            windowParams.y = newPosY;
            windowManager.updateViewLayout(playView, windowParams);

            // The player size is applied to the view, and the window width is matched to it; the
            // window height stays wrap-content.
            LinearLayout.LayoutParams parms = (LinearLayout.LayoutParams) player.getLayoutParams();
            parms.width = playerWidth;
            parms.height = playerHeight;
            player.setLayoutParams(parms);
            windowParams.width = parms.width;
            windowManager.updateViewLayout(playView, windowParams);

            position.x = 0;
            position.y = newPosY;
            position.width = playerWidth;
        } else {
            // Bars are hidden and the window is centered without adding the offset. Example: a
            // 400x225 player on a 1080x1920 screen gives x = 340, y = 847.
            titleBar.setVisibility(View.GONE);
            controlBar.setVisibility(View.GONE);

            int sw = AppUtils.getScreenWidth(this);
            int sh = AppUtils.getScreenHeight(this);
            int px = (sw - playerWidth) / 2;
            int py = (sh - playerHeight) / 2;

            LinearLayout.LayoutParams parms = (LinearLayout.LayoutParams) player.getLayoutParams();
            parms.width = playerWidth;
            parms.height = playerHeight;
            player.setLayoutParams(parms);

            windowParams.x = px;
            windowParams.y = py;
            windowParams.width = parms.width;
            windowManager.updateViewLayout(playView, windowParams);

            position.x = px;
            position.y = py;
            position.width = playerWidth;
        }
    }

    /**
     * Changes only bar visibility. Entering mode 6 always shows both bars. Leaving mode 6 or mode
     * 0 for any other mode hides them. Leaving mode 1 for a non-6 mode, or moving between other
     * modes such as 2 to 3, leaves them as they are.
     */
    void applyModeChange(int lastMode, int newMode) {
        mode = newMode;

        if (lastMode == 1) {
            if (newMode == 6) {
                titleBar.setVisibility(View.VISIBLE);
                controlBar.setVisibility(View.VISIBLE);
            }
        } else {
            if (newMode == 6) {
                titleBar.setVisibility(View.VISIBLE);
                controlBar.setVisibility(View.VISIBLE);
            } else {
                if (lastMode == 6 || lastMode == 0) {
                    titleBar.setVisibility(View.GONE);
                    controlBar.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * x2 and y2 are the width and height, not a second corner. The window gets the requested
     * position plus the offset, while position keeps the unoffset values. Example: if the view
     * first measured at screen (0,72), offsetY is -72, and a request of y=200 puts windowParams.y
     * at 128.
     */
    void setBounds(int x1, int y1, int x2, int y2) {
        LinearLayout.LayoutParams parms = (LinearLayout.LayoutParams) player.getLayoutParams();

        int width, height;
        width = x2;
        height = y2;

        //get Offset(offsetPending)
        if (offsetPending) {
            int[] actualPos = new int[2];
            playView.getLocationOnScreen(actualPos);
            offsetX = -actualPos[0];
            offsetY = -actualPos[1];
            offsetPending = false;
        }

        int px = x1;
        int py = y1;

        parms.width = x2;
        parms.height = y2;

        player.setLayoutParams(parms);

        windowParams.x = px + offsetX;
        windowParams.y = py + offsetY;
        // Only the width is forced; the height stays wrap-content and follows the content.
        windowParams.width = width;
        windowManager.updateViewLayout(playView, windowParams);

        position.x = x1;
        position.y = y1;
        position.width = x2;
        position.height = y2;
    }

    /**
     * Writes raw coordinates without the offset and leaves position unchanged.
     */
    void setPosition(int x, int y) {
        windowParams.x = x;
        windowParams.y = y;
        windowManager.updateViewLayout(playView, windowParams);
    }

    /**
     * Resizes only the player; the window keeps its current windowParams width.
     */
    void setSize(int width, int height) {
        LinearLayout.LayoutParams parms = (LinearLayout.LayoutParams) player.getLayoutParams();
        parms.width = width;
        parms.height = height;
        player.setLayoutParams(parms);

        windowManager.updateViewLayout(playView, windowParams);
    }

    /**
     * Visibility is toggled only through alpha, so the window keeps its bounds. The shown flag
     * lets the load command know whether to reveal the window.
     */
    void show() {
        playView.setAlpha(1);
        windowManager.updateViewLayout(playView, windowParams);
        shown = true;
    }

    void hide() {
        playView.setAlpha(0);
        windowManager.updateViewLayout(playView, windowParams);
        shown = false;
    }

    // 16:9 aspect ratio
    int heightForWidth(int width) {
        // Integer division truncates, so 1080 becomes 607.
        return width * 9 / 16;
    }

    void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK is required when a service context starts an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    void minimize() {
        // Unlike setMode, this resizes and recenters the window and hides both bars.
        applyMode(2);
    }

    void close() {
        // Stopping the service runs onDestroy, which removes the overlay.
        this.stopSelf();
    }

    void share() {
        // The share, previous, next, play and save actions each only show a toast.
        Toast.makeText(this, "공유", Toast.LENGTH_LONG).show();
    }

    void previous() {
        Toast.makeText(this, "이전", Toast.LENGTH_LONG).show();
    }
    void next() {
        Toast.makeText(this, "다음", Toast.LENGTH_LONG).show();
    }
    void play() {
        Toast.makeText(this, "재생", Toast.LENGTH_LONG).show();
    }
    void save() {
        Toast.makeText(this, "절약", Toast.LENGTH_LONG).show();
    }

    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // While inactive, every event is consumed, which blocks both dragging and long-press.
            if (!PlayService.this.active) return true;

            int action = event.getAction();

            switch (action) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;

                touchStartX = event.getRawX();
                touchStartY = event.getRawY();
                windowStartX = windowParams.x;
                windowStartY = windowParams.y;
                lastX = windowParams.x;
                lastY = windowParams.y;

                Log.d(TAG, "onTouch : DOWN");
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                }

                Log.d(TAG, "onTouch : UP");
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Raw coordinates are screen-relative, so they are unaffected by the moving
                    // window. Example: a touch down at (500,800) with the window at (100,200),
                    // then a move to (530,760), places the window at (130,160).
                    float diffX = event.getRawX() - touchStartX;
                    float diffY = event.getRawY() - touchStartY;
                    int newPosX = (int) (windowStartX + diffX);
                    int newPosY = (int) (windowStartY + diffY);

                    // Skips relayout when the truncated position has not changed.
                    if (newPosX != lastX || newPosY != lastY) {
                        Log.d(TAG, "onTouch : MOVE getX=" + event.getX() + ", getY=" + event.getY() + ", NewPos x=" + newPosX + ", y=" + newPosY);

                        windowParams.x = newPosX;
                        windowParams.y = newPosY;
                        lastX = newPosX;
                        lastY = newPosY;
                        windowManager.updateViewLayout(playView, windowParams);
                    }
                }
                break;
            }
            return false;
        }
    };

    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // The long press opens the main activity only while active; returning false leaves the
            // event unconsumed.
            if (PlayService.this.active) {
                Intent intent = new Intent(PlayService.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            return false;
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches each title-bar and control-bar button by its view id.
            switch (v.getId()) {
            case R.id.btnHome:
                openMainActivity();
                break;
            case R.id.btnMini:
                minimize();
                break;
            case R.id.btnClose:
                close();
                break;
            case R.id.btnShare:
                share();
                break;
            case R.id.btnPrev:
                previous();
                break;
            case R.id.btnNext:
                next();
                break;
            case R.id.btnPlay:
                play();
                break;
            case R.id.btnSave:
                save();
                break;
            }
        }
    };
}
