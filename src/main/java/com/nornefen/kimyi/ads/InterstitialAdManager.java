/*
 * Loads and shows AdMob interstitials for one unit id and reports load, close and failure to an
 * optional listener. Callers run init, then load, then show once isLoaded is true. An empty key in
 * init leaves interstitialAd null, so load does nothing and isLoaded and show return false. The
 * shared state field moves to loading in load and to loaded or failed in the SDK callbacks. With
 * autoShow set, a closed ad starts the next load.
 */
package com.nornefen.kimyi.ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nornefen.kimyi.util.AppPrefs;
import com.nornefen.kimyi.util.AppUtils;
import com.nornefen.kimyi.xwlib.XwLog;

public class InterstitialAdManager {
    public static final String TAG = "InterstitialAdManager";

    Context context = null;

    String adUnitId = "";

    InterstitialAd interstitialAd = null;

    // 1 idle, 2 loading, 3 loaded, 4 failed
    int state = 1;

    boolean autoShow = false;

    public interface InterstitialListener {
        public void onAdLoaded();

        /** Fired from onAdClosed: the callers go on from here as from a closed ad. */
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
        interstitialAd.setAdUnitId(adKey);
        interstitialAd.setAdListener(adListener);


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

        if(interstitialAd.isLoading())
            return;

        // A load that starts while state still says loading, but while the SDK reports no load in
        // progress, is only logged; the request still goes ahead.
        if( state == 2 ) {
            XwLog.trace(TAG, "prepareAd error~~");
        }

        this.context = context;

        AdRequest req = new AdRequest.Builder().build();

        interstitialAd.setAdListener(adListener);
        interstitialAd.loadAd(req);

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

        // The show time is saved in preferences before the ad is shown. State is left unchanged,
        // so it stays 3 until the next load sets it to 2.
        AppPrefs.setAdShownTime(context, AppUtils.getCurrentTime());
        interstitialAd.show();

        return true;
    }

    /**
     * This listener is created as a field initializer, so it already exists when init attaches it
     * to the interstitial.
     */
    AdListener adListener = new AdListener() {
        boolean handled = false;

        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }

        @Override
        public void onAdLoaded() {
            state = 3;
            if (listener != null) {
                listener.onAdLoaded();
            }
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();

            if(listener != null) {
                listener.onAdClosed();
            }

            // Because show leaves state at 3, every closed ad with autoShow set starts a new load
            // straight away.
            if (autoShow) {
                if (state == 3) {
                    load(context);
                }
            }

        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            state = 4;
            if (listener != null) {
                listener.onAdFailed();
            }
        }
    };
}
