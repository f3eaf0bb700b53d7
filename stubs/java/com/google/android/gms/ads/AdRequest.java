/*
 * Stand-in for the ad SDK (not an ad network): an ad request, built by AdRequest.Builder.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public final String testDevice;

    AdRequest(String testDevice) {
        this.testDevice = testDevice;
    }

    public static class Builder {
        String testDevice = "";

        public Builder addTestDevice(String device) {
            testDevice = device;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(testDevice);
        }
    }
}
