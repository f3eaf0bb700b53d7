/*
 * Stand-in for the ad SDK (not an ad network): the SDK's start with the app id.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static String appId = "";

    public static void initialize(Context context, String appId) {
        MobileAds.appId = appId;
    }
}
