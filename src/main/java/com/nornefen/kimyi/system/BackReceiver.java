/*
 * When the user unlocks the device, decides from times stored in Prefs whether to start
 * BackService for a heartbeat. The heartbeat is skipped if a request went out less than 12 hours
 * ago or a healthy reply came less than 1 hour ago. A stored time of 0 counts as never and does
 * not block.
 */
package com.nornefen.kimyi.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nornefen.kimyi.util.AppUtils;
import com.nornefen.kimyi.util.Prefs;
import com.nornefen.kimyi.xwlib.XwLog;

public class BackReceiver extends BroadcastReceiver
{
    private static final String logTag = BackReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Only ACTION_USER_PRESENT is handled, and other broadcasts are ignored.
        if (action.equals(Intent.ACTION_USER_PRESENT))
        {
            checkHeartbeat(context);
        }
    }

    void checkHeartbeat(final Context context) {
        XwLog.debug(logTag, "checkHeartbeat()");
        final long nowTime = AppUtils.getCurrentTime();

        final long lastHealthyResponseTime = Prefs.getLastHealthyResponseTime(context);
        final long lastHeartbeatRequestTime = Prefs.getLastHeartbeatRequestTime(context);
        final long lastHeartbeatResponseTime = Prefs.getLastHeartbeatResponseTime(context);

        if (lastHeartbeatRequestTime > 0) {
            final long interval1 = nowTime - lastHeartbeatRequestTime;
            // 12 * 60 * 60 * 1000 = 43,200,000 ms. If the last request was 3 hours ago, the method
            // returns here without checking the healthy time.
            if ((interval1 < (12 * 60 * 60 * 1000))) {//12시간
                return;
            }
        }

        if (lastHealthyResponseTime > 0) {
            final long interval2 = nowTime - lastHealthyResponseTime;
            // 60 * 60 * 1000 = 3,600,000 ms.
            if ((interval2 < (60 * 60 * 1000))) {//1시간
                //1시간 내에는 다시 요청하지 않음.
                return;
            }
        }

        XwLog.debug(logTag, "checkHeartbeat() : start service");
        // Starts with empty params; BackService's heartbeat writes the request time and health
        // state back to Prefs.
        BackService.start(context, BackService.CMD_HEARTBEAT);



    }


}
