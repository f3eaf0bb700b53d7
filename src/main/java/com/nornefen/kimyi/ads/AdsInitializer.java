/*
 * Starts the Mobile Ads SDK with the AdMob app id read from preferences. It skips this when the
 * stored crop id is 1 or the app id is empty.
 */
package com.nornefen.kimyi.ads;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.nornefen.kimyi.util.AppPrefs;

public class AdsInitializer {
    public static void initialize(Context ctx) {
        int cropId = AppPrefs.getCropId(ctx);
        String appKey = AppPrefs.getAdmobAppId(ctx);
        if(cropId == 1) {
            return;
        }

        if(appKey.isEmpty())
            return;

        MobileAds.initialize(ctx, appKey);
    }

}
