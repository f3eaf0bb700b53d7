/*
 * Guards lifecycle calls on a package-private AdView. Each method does nothing while the view is
 * null and swallows any exception the view throws. No method in this class assigns the view.
 */
package com.nornefen.kimyi.ads;

import com.google.android.gms.ads.AdView;

public class BannerHelper {
    public static final String TAG = BannerHelper.class.getSimpleName();

    AdView adView;

    public void pause() {
        if( adView != null ) {
            try { adView.pause(); } catch( Exception ex ) { }
        }
    }

    public void resume() {
        if( adView != null ) {
            try { adView.resume(); } catch( Exception ex ) { }
        }
    }

    public void destroy() {
        if( adView != null ) {
            try { adView.destroy(); } catch( Exception ex ) { }
        }
    }

}
