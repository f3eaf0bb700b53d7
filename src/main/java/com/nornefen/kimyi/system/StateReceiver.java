/*
 * Passes a "favorite changed" event inside the app to a single listener. sendFavoriteChange
 * broadcasts a link id and a flag, limited to this package. A registered instance unpacks them in
 * onReceive and calls the listener, if one is set. register must be called before events are
 * delivered, and unregister when done.
 */
package com.nornefen.kimyi.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public class StateReceiver extends BroadcastReceiver {
    public static final String TAG = "StateReceiver";

    /**
     * Holds a single listener, replaced on each setListener call; when it is null, events are
     * dropped.
     */
    FavoriteListener listener = null;

    public interface FavoriteListener {
        void onFavoriteChanged(int linkId, boolean isFavorite);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Missing extras default to link id 0 and false. Any exception, including one thrown by
        // the listener, is swallowed.
        try {
            if (action.equals("com.nornefen.kimyi.FAV_CHANGED")) {
                if (listener != null) {
                    int linkId = intent.getIntExtra("LINK_ID", 0);
                    boolean isFavorite = intent.getBooleanExtra("FAVORITE", false);
                    listener.onFavoriteChanged(linkId, isFavorite);
                }
            }
        } catch (Exception e) {
            
        }
    }

    public void setListener(FavoriteListener listener) {
        this.listener = listener;
    }

    public void register(Context context) {
        IntentFilter filter = new IntentFilter("com.nornefen.kimyi.FAV_CHANGED");
        // On Android 13 and later, RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this
        // app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
    }

    public void unregister(Context context) {
        // Unregistering a receiver that is not registered throws, which is swallowed here, so
        // repeated calls do no harm.
        try {
            context.unregisterReceiver(this);
        } catch (Exception e) {

        }
    }

    public static void sendFavoriteChange(Context context, int linkId, boolean isFavorite) {
        Intent intent = new Intent("com.nornefen.kimyi.FAV_CHANGED");
        intent.putExtra("LINK_ID", linkId);
        intent.putExtra("FAVORITE", isFavorite);
        // Restricts delivery to receivers inside this app.
        intent.setPackage(context.getPackageName());

        context.sendBroadcast(intent);
    }
}
