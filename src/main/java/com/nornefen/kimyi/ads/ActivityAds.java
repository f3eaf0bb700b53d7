/*
 * Relays an activity's resume, pause and destroy events to a banner helper. Each relay does
 * nothing while the banner field is null, and none of them reads the Activity argument.
 */
package com.nornefen.kimyi.ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.InterstitialAd;
import com.nornefen.kimyi.util.AppPrefs;

public class ActivityAds {
	InterstitialAd interstitial = null;
    BannerHelper banner;

    public ActivityAds(Context ctx) {
        int nCropId = AppPrefs.getCropId(ctx);
        AppPrefs.getAppKey(ctx);

        if(nCropId == 1)
            return;
    }

    public void resume(Activity a) {
        if( banner != null ) {
            banner.resume();
        }
    }

    public void pause(Activity a) {
        if( banner != null ) {
            banner.pause();
        }
    }

    public void destroy(Activity a) {
        if( banner != null ) {
            banner.destroy();
        }
    }

}
