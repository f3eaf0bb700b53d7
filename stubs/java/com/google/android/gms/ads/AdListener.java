/*
 * Stand-in for the ad SDK (not an ad network): the listener of an ad. a() loaded, a(int) failed,
 * b() and d() the SDK's other events, c() the one the app goes on from after a shown ad.
 */
package com.google.android.gms.ads;

public class AdListener {
    public void a() {
    }

    public void a(int errorCode) {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }
}
