/*
 * Holds ad options: banner and interstitial flags that are both true by default, a unit id and an
 * ad listener.
 */
package com.nornefen.kimyi.ads;

import com.google.android.gms.ads.AdListener;

public class AdSettings {
	public static final String TAG = "AdSettings";

	public boolean bannerEnabled = true;
	public boolean interstitialEnabled = true;
	public String adUnitId = "";

    AdListener listener = null;
}
