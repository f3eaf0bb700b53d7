/*
 * Creates a standard-size AdMob banner inside a given container and forwards lifecycle calls to
 * it. Only load sets adView, so pause, resume and destroy do nothing until a banner has been
 * created.
 */
package com.nornefen.kimyi.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.nornefen.kimyi.xwlib.XwLog;

public class AdBanner {
    public static final String TAG = "AdBanner";

    public String adUnitId = "";

    AdView adView = null;

    public void load(Context context, ViewGroup bannerContainer, String key) {
        // An empty unit key hides the container and returns early, leaving adView null so that no
        // banner exists.
        if(key.length() < 1) {
            bannerContainer.setVisibility(View.GONE);
            return;
        }

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);

        AdView bannerView = new AdView(context);
        bannerView.setAdUnitId(key);
        bannerView.setAdSize(AdSize.BANNER);

        bannerContainer.addView(bannerView, params);

        AdRequest.Builder builder = new AdRequest.Builder();

        // The public adUnitId field is not used as the unit id. When it is non-empty it is
        // registered as a test device on the request, while the unit id comes from key.
        if(! adUnitId.isEmpty())
            builder.addTestDevice(adUnitId);

        AdRequest req = builder.build();

        bannerView.loadAd(req);

        adView = bannerView;

    }

    public void pause() {
        if( adView != null ) {
            // Exceptions from pause are logged under TAG, whereas resume and destroy swallow
            // theirs without logging.
            try {
                adView.pause();
            }
            catch( Exception ex) {
                XwLog.trace(TAG, "XwAdmobBanner.onPause() exception : " + ex.getMessage());
            }
        }
    }

    public void resume() {
        if( adView != null ) {
            try {
                adView.resume();
            }
            catch( Exception ex) {
            }
        }
    }

    public void destroy() {
        if (adView != null) {
            try {
                adView.destroy();
            }
            catch( Exception ex) {
            }
        }
    }

    public AdView getView() {
        return adView;
    }
}
