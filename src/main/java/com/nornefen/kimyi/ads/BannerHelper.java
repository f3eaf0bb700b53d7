package com.nornefen.kimyi.ads;

import com.google.android.gms.ads.AdView;

public class BannerHelper {
    public static final String TAG = AdSettings.class.getSimpleName();

    AdView adView;

    public void pause() {
        if( adView != null ) {
            try { adView.c(); } catch( Exception ex ) { }
        }
    }

    public void resume() {
        if( adView != null ) {
            try { adView.b(); } catch( Exception ex ) { }
        }
    }

    public void destroy() {
        if( adView != null ) {
            try { adView.e(); } catch( Exception ex ) { }
        }
    }

}
