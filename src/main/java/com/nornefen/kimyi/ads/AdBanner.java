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
    public static final String TAG = "f";

    public String adUnitId = "";

    AdView adView = null;

    public void load(Context context, ViewGroup bannerContainer, String key) {
        if(key.length() < 1) {
            bannerContainer.setVisibility(View.GONE);
            return;
        }

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);

        AdView bannerView = new AdView(context);
        bannerView.a(key);
        bannerView.a(AdSize.a);

        bannerContainer.addView(bannerView, params);

        AdRequest.Builder builder = new AdRequest.Builder();

        if(! adUnitId.isEmpty())
            builder.b(adUnitId);

        AdRequest req = builder.a();

        bannerView.a(req);

        adView = bannerView;

    }

    public void pause() {
        if( adView != null ) {
            try {
                adView.c();
            }
            catch( Exception ex) {
                XwLog.trace(TAG, "XwAdmobBanner.onPause() exception : " + ex.getMessage());
            }
        }
    }

    public void resume() {
        if( adView != null ) {
            try {
                adView.b();
            }
            catch( Exception ex) {
            }
        }
    }

    public void destroy() {
        if (adView != null) {
            try {
                adView.e();
            }
            catch( Exception ex) {
            }
        }
    }

    public AdView getView() {
        return adView;
    }
}
