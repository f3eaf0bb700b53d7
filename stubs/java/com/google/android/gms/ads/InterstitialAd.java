/*
 * Stand-in for the ad SDK (not an ad network): a full-screen ad. A load answers loaded, and a
 * show answers c() (the point the app goes on from), each posted to the main thread as the SDK
 * does.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    final Handler handler = new Handler(Looper.getMainLooper());
    String unitId = "";
    AdListener listener = null;
    boolean loading = false;
    boolean loaded = false;

    public InterstitialAd(Context context) {
    }

    public void a(String unitId) {
        this.unitId = unitId;
    }

    public void a(AdListener listener) {
        this.listener = listener;
    }

    /** True while a load is under way. */
    public boolean a() {
        return loading;
    }

    public void a(AdRequest request) {
        loading = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                loaded = true;
                if (listener != null)
                    listener.a();
            }
        });
    }

    public void b() {
        if (!loaded)
            return;
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.c();
            }
        });
    }
}
