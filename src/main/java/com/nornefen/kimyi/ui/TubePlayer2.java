/*
 * Hosts a web page player inside a WebView and drives it in both directions. setupPlayer turns on
 * JavaScript, exposes an AppBridge to the page as MyApp and loads pageUrl. The page calls the
 * bridge to report readiness, state, position, duration and errors; those reports update the
 * fields here and are forwarded to the PlayerListener. Commands travel the other way as
 * javascript: URLs that call loadYt, playTube, stopTube, pauseTube and seekTube in the page.
 * loadVideo works only after the page has reported ready, and EventDispatcher lets a listener
 * receive the bridge callbacks on its own Handler thread.
 */
package com.nornefen.kimyi.ui;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.Locale;

public class TubePlayer2 extends WebView {
    private static final String TAG = TubePlayer2.class.getSimpleName();
    String videoId = "";
    String pageUrl = "";
    /**
     * Duration, position and state hold the last values the page reported, unconverted; state uses
     * the page's codes as named in onYtPlayerStateChange.
     */
    int duration = 0;
    int position = 0;
    int state = 0;
    /**
     * Cleared whenever setupPlayer starts a page load and set when the page calls onYtPlayerReady;
     * loadVideo does nothing while it is false.
     */
    boolean ready = false;
    PlayerListener listener;
    PlayerReadyHandler handler;
    /**
     * Set by loadVideo and cleared the next time the page reports state 1.
     */
    boolean pendingPlay = false;

    public TubePlayer2(Context context) {
        super(context);
        createHandler(context);
    }

    public TubePlayer2(Context context, AttributeSet attrs) {
        super(context, attrs);
        createHandler(context);
    }

    public TubePlayer2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        createHandler(context);
    }

    private void createHandler(Context context) {
        // Built with the no-argument Handler constructor, so ready notices are delivered on the
        // Looper of the thread constructing the view.
        handler = new PlayerReadyHandler();
    }

    public void setupPlayer(Context context, String pageUrl) {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false); // allow audio to auto play
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Plugin support is requested only below API 18, and the autoplay rule is applied again
        // from API 17 up.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
            settings.setPluginState(WebSettings.PluginState.ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            settings.setMediaPlaybackRequiresUserGesture(false);
        // Caching is off, so every load fetches the page from the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        setWebChromeClient(new WebChromeClient());
        this.pageUrl = pageUrl;
        setPadding(0, 0, 0, 0);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setActivated(true);
        // The bridge is registered before loadUrl so the page can find MyApp when its scripts run.
        addJavascriptInterface(new AppBridge(), "MyApp");
        loadUrl(this.pageUrl);
        // ready turns false for the new page; it becomes true only when that page's
        // onYtPlayerReady comes through the bridge.
        ready = false;
    }

    /**
     * Runs on the Looper of the thread that built the view, so onReady comes on that thread.
     */
    class PlayerReadyHandler extends Handler {
        public void handleMessage(Message msg) {
            if (msg.what == 1 && listener != null)
                listener.onReady();
        }
    }

    public int getState() {
        // Returns the raw state code last reported by the page, 0 before any report.
        return state;
    }

    class AppBridge {
        @JavascriptInterface
        public void onYtPlayerStateChange(int state, int duration, int position) {
            String stateName = "";
            // The code is stored before it is named, so getState and isPlaying reflect the page at
            // once, including codes that have no label.
            TubePlayer2.this.state = state;
            switch (state) {
                case -1:
                    stateName = "ERROR";
                    break;
                case 0:
                    stateName = "ENDED";
                    break;
                case 1:
                    stateName = "PLAYING";
                    break;
                case 2:
                    stateName = "PAUSED";
                    break;
                case 3:
                    stateName = "BUFFERING";
                    break;
                // Code 4 and any other unlisted value fall to the default and log an empty label.
                case 5:
                    stateName = "CUED";
                    break;
                default:
                    stateName = "";
            }
            // The first PLAYING report after loadVideo settles the pending request.
            if (state == 1 && pendingPlay) {
                pendingPlay = false;
            }
            Log.d(TAG, "onYtPlayerStateChange : " + stateName);
            if (listener != null)
                listener.onStateChange(state, duration, position);
        }

        @JavascriptInterface
        public void onYtPlayerReady() {
            Log.d(TAG, "onYtPlayerReady");
            ready = true;
            // The listener hears onReady once, when PlayerReadyHandler handles message 1.
            handler.sendEmptyMessage(1);
        }

        @JavascriptInterface
        public void onYtPlayerError(String err) {
            Log.d(TAG, "onYtPlayerError : " + err);
            if (listener != null)
                listener.onError(err);
        }

        /**
         * Does the same update as onYtPosition but also logs; the page may call either one.
         */
        @JavascriptInterface
        public void getCurrentTime(int curTime) {
            Log.d(TAG, "setCurrentTime : " + curTime);
            position = curTime;
            if (listener != null)
                listener.onPosition(curTime);
        }

        @JavascriptInterface
        public void onYtPosition(int curTime) {
            position = curTime;
            if (listener != null)
                listener.onPosition(curTime);
        }

        /**
         * Same effect as onYtDuration; both store the value and forward it to the listener.
         */
        @JavascriptInterface
        public void getDuration(int duration) {
            Log.d(TAG, "setDuration : " + duration);
            TubePlayer2.this.duration = duration;
            if (listener != null)
                listener.onDuration(duration);
        }

        @JavascriptInterface
        public void onYtDuration(int duration) {
            Log.d(TAG, "setDuration : " + duration);
            TubePlayer2.this.duration = duration;
            if (listener != null)
                listener.onDuration(duration);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void loadVideo(String id) {
        Log.d(TAG, "loadYt()");
        // Before the page reports ready, the request is dropped, not queued.
        if (!ready) return;
        try {
            setActivated(true);
            // Example: id abc123 sends javascript:loadYt('abc123') to the page.
            loadUrl(String.format("javascript:loadYt('%s')", id));
            // loadUrl only queues the script, so pendingPlay marks a load whose PLAYING report has
            // not yet arrived.
            pendingPlay = true;
        } catch (Exception ex) {
            Log.e(TAG, "loadYoutube() exception : " + ex.getMessage());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void play() {
        Log.d(TAG, "playTube()");
        try {
            setActivated(true);
            loadUrl("javascript:playTube()");
        } catch (Exception ex) {
            Log.e(TAG, "playTube() exception : " + ex.getMessage());
        }
    }

    public void stop() {
        Log.d("Tube", "stopTube()");
        try {
            setActivated(true);
            loadUrl("javascript:stopTube()");
        } catch (Exception ex) {
            Log.e(TAG, "stopTube() exception : " + ex.getMessage());
        }
    }

    public void pauseVideo() {
        Log.d(TAG, "pauseTube()");
        try {
            setActivated(true);
            loadUrl("javascript:pauseTube()");
        } catch (Exception ex) {
            Log.e(TAG, "pauseTube() exception : " + ex.getMessage());
        }
    }

    public void seekTo(int posMsec) {
        Log.d(TAG, "seekTube()");
        try {
            // Locale.US keeps the digits ASCII whatever the device locale; 90000 gives
            // javascript:seekTube(90000). The number is passed unchanged, so the page decides its
            // unit.
            String cmd = String.format(Locale.US, "javascript:seekTube(%d)", posMsec);
            setActivated(true);
            loadUrl(cmd);
        } catch (Exception ex) {
            Log.e(TAG, "pauseTube() exception : " + ex.getMessage());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        hasFocus();
        return super.onTouchEvent(event);
    }

    public boolean isPlaying() {
        // Code 1 is the PLAYING state named in onYtPlayerStateChange.
        return state == 1;
    }

    public void pause() {
        // Sends the same pauseTube command as pauseVideo.
        pauseVideo();
    }

    public interface PlayerListener {
        public void onStateChange(int state, int duration, int position);
        public void onReady();
        public void onError(String desc);
        public void onPosition(int position);
        public void onDuration(int duration);
    }

    /**
     * Turns each PlayerListener call into a Message sent to this Handler: what 1 carries state,
     * duration and position, 2 is ready, 3 carries the error text, 4 the position and 5 the
     * duration, with values in a Bundle. handleMessage then calls the matching dispatch method on
     * the Handler's Looper thread. The dispatch methods do nothing here; they are meant to be
     * overridden.
     */
    public static class EventDispatcher extends Handler
            implements PlayerListener {
        @Override
        public void onStateChange(int state, int duration, int position) {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putInt("state", state);
            bundle.putInt("duration", duration);
            bundle.putInt("position", position);
            msg.what = 1;
            msg.setData(bundle);
            sendMessage(msg);
        }

        @Override
        public void onReady() {
            Message msg = new Message();
            msg.what = 2;
            sendMessage(msg);
        }

        @Override
        public void onError(String desc) {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("msg", desc);
            msg.what = 3;
            msg.setData(bundle);
            sendMessage(msg);
        }

        @Override
        public void onPosition(int position) {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            msg.what = 4;
            msg.setData(bundle);
            sendMessage(msg);
        }

        @Override
        public void onDuration(int duration) {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putInt("duration", duration);
            msg.what = 5;
            msg.setData(bundle);
            sendMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            // A ready message carries no bundle, and getData then returns an empty one; unknown
            // what codes fall through with no call.
            Bundle bundle = msg.getData();
            if (msg.what == 1)
                dispatchState(bundle.getInt("state"), bundle.getInt("duration"), bundle.getInt("position"));
            else if (msg.what == 2)
                dispatchReady();
            else if (msg.what == 3)
                dispatchError(bundle.getString("msg"));
            else if (msg.what == 4)
                dispatchPosition(bundle.getInt("position"));
            else if (msg.what == 5)
                dispatchDuration(bundle.getInt("duration"));
        }

        public void dispatchState(int state, int duration, int position) {
        }

        public void dispatchReady() {
        }

        public void dispatchError(String msg) {
        }

        public void dispatchPosition(int position) {
        }

        public void dispatchDuration(int duration) {
        }
    }
}
