package com.nornefen.kimyi.ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nornefen.kimyi.util.AppPrefs;
import com.nornefen.kimyi.util.AppUtils;
import com.nornefen.kimyi.xwlib.XwLog;

public class InterstitialAdManager {
    public static final String TAG = "g";

    Context context = null;

    String adUnitId = "";

    InterstitialAd interstitialAd = null;

    // 1 idle, 2 loading, 3 loaded, 4 failed
    int state = 1;

    boolean autoShow = false;

    public interface InterstitialListener {
        public void onAdLoaded();

        /** Fired from c(): the callers go on from here as from a closed ad. */
        public void onAdClosed();

        public void onAdFailed();
    }

    InterstitialListener listener = null;
    
    public InterstitialAdManager() {
    }

    public void init(Context context, String adKey, boolean autoShow) {
        if(adKey.length() < 1)
            return;

        this.context = context;

        interstitialAd = new InterstitialAd(context);
        interstitialAd.a(adKey);
        interstitialAd.a(adListener);


        adUnitId = adKey;
        this.autoShow = autoShow;
        state = 1;
    }

    public void setListener(InterstitialListener listener) {
        this.listener = listener;
    }

    public void load(Context context) {
        if (interstitialAd == null) {
            return;
        }

        if(interstitialAd.a())
            return;

        if( state == 2 ) {
            XwLog.trace(TAG, "prepareAd error~~");
        }

        this.context = context;

        AdRequest req = new AdRequest.Builder().a();

        interstitialAd.a(adListener);
        interstitialAd.a(req);

        state = 2;
    }

    public boolean isLoaded(Context context) {
        if (interstitialAd == null) {
            return false;
        }

        if(state == 3)
            return true;

        return false;
    }

    public boolean show(Context context) {
        if (interstitialAd == null) {
            return false;
        }

        if (isLoaded(context) == false) {
            return false;
        }

        AppPrefs.setAdShownTime(context, AppUtils.getCurrentTime());
        interstitialAd.b();

        return true;
    }

    AdListener adListener = new AdListener() {
        boolean handled = false;

        @Override
        public void b() {
            super.b();
        }

        @Override
        public void a() {
            // AdLoaded
            state = 3;
            if (listener != null) {
                listener.onAdLoaded();
            }
        }

        @Override
        public void c() {
            super.c();

            if(listener != null) {
                listener.onAdClosed();
            }

            if (autoShow) {
                if (state == 3) {
                    load(context);
                }
            }

        }

        @Override
        public void d() {
            super.d();
        }

        @Override
        public void a(int errorCode) {
            state = 4;
            if (listener != null) {
                listener.onAdFailed();
            }
        }
    };
}
