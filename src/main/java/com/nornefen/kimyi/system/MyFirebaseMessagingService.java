/*
 * Turns incoming Firebase messages into a system notification that opens SplashActivity.
 * onMessageReceived keeps only messages with a notification part, a non-null title and a non-empty
 * body. showNotification builds the notification on the channel id from string resources, with the
 * default notification sound. Every notification uses id 0 and request code 0, so a new one
 * replaces the one still showing.
 */
package com.nornefen.kimyi.system;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.nornefen.kimyi.R;
import com.nornefen.kimyi.activity.SplashActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{
    static final String logTag = MyFirebaseMessagingService.class.getSimpleName();

    //Called when message is received.
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(logTag, "From: " + remoteMessage.getFrom());

        // Check if message contains a notification payload.
        RemoteMessage.Notification notification = remoteMessage.getNotification();

        remoteMessage.getData();
        // A data-only message has no notification part and shows nothing.
        if (notification == null) {
            return;
        }

        final String title = notification.getTitle();
        final String body  = notification.getBody();

        // An empty title still shows, but an empty body is dropped below.
        if ((title == null) || (body == null)) {
            return;
        }
        if (body.isEmpty()) {
            return;
        }

        showNotification(title, body);
    }

    private void showNotification(final String title, final String body) {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        //Intent.FLAG_ACTIVITY_CLEAR_TOP : 대상 Activity(SplashActivity)를 호출하면서, 대상 Activity를 포함한 상위 모든 Activity들을 종료한다.

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        String channelId = getResources().getString(R.string.notification_channel_id);
        String channelName = getResources().getString(R.string.notification_channel_name);

        // On Android 8 and later the notification is shown only if a channel with this id exists.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
        notificationBuilder.setSmallIcon(getSmallIcon())
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        // Fixed id 0 means each call replaces the previous notification rather than adding
        // another.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    private int getSmallIcon()
    {
        // Both branches return the launcher mipmap, so the SDK check does not change the result.
        int nVersion = Build.VERSION.SDK_INT;
        if (nVersion >= Build.VERSION_CODES.LOLLIPOP) {
            return R.mipmap.ic_launcher;
        } else {
            return R.mipmap.ic_launcher;
        }
    }
}
