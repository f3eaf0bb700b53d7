/*
 * Stand-in for the ad SDK (not an ad network): a banner view. Loading it shows a plain grey box
 * with its unit id where the ad would be.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    String unitId = "";
    AdSize size = AdSize.BANNER;
    boolean paused = false;


    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public void setAdUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setAdSize(AdSize size) {
        this.size = size;
    }

    public void loadAd(AdRequest request) {
        float dp = getResources().getDisplayMetrics().density;
        setMinHeight((int) (size.height * dp));
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
        setText("AD " + unitId);
    }

    public void resume() {
        paused = false;
    }

    public void pause() {
        paused = true;
    }

    public void destroy() {
        setText("");
    }
}
