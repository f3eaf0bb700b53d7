/*
 * Stand-in for Firebase (no push server): the service the SDK starts with a received message.
 * A start's extras "from", "title" and "body" become a RemoteMessage for onMessageReceived; one
 * with neither title nor body is a data-only message, with no notification part.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            RemoteMessage.Notification notification = !intent.hasExtra("title") && !intent.hasExtra("body") ? null
                    : new RemoteMessage.Notification(intent.getStringExtra("title"), intent.getStringExtra("body"));
            onMessageReceived(new RemoteMessage(intent.getStringExtra("from"), null, notification));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
