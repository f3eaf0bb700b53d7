/*
 * A WebView subclass whose ReadyHandler calls ReadyListener.onReady when it handles a message with
 * what 1. That delivery happens on the thread whose Looper was current when the view was built.
 * Touch events pass straight to WebView's own handling.
 */
package com.nornefen.kimyi.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class TubePlayer extends WebView {
    private static final String TAG = "TubePlayer";
    public interface ReadyListener {
        public void onReady();
    }
    ReadyHandler handler;
    ReadyListener listener;

    private void initHandler(Context context) {
        // The no-argument Handler constructor binds to the current thread's Looper, so this view
        // has to be constructed on a thread with a Looper, such as the UI thread.
        handler = new ReadyHandler();
    }
    public TubePlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHandler(context);
    }

    public TubePlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHandler(context);
    }

    class ReadyHandler extends Handler {
        public void handleMessage(Message msg) {
            // Other what values are ignored, and so is message 1 when no listener is set.
            if (msg.what == 1 && listener != null)
                listener.onReady();
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        hasFocus();
        return super.onTouchEvent(event);
    }
}
