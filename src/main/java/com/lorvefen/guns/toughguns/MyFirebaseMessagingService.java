/*
 * Turns incoming Firebase Cloud Messaging pushes into system notifications and receives token
 * refreshes. onMessageReceived passes only the notification body to sendNotification.
 * sendNotification builds a notification that opens UnityPlayerActivity, makes sure the
 * "fcm_default_channel" channel exists on Android 8.0 and later, and posts it. onNewToken logs
 * each refreshed token and hands it to sendRegistrationToServer.
 */
package com.lorvefen.guns.toughguns;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    private NotificationManager notifManager;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Messages without a notification payload, such as data-only messages, are dropped here.
        // The sender's title is not read, because sendNotification uses the fixed title "FCM
        // Message".
        if (remoteMessage.getNotification() != null) {
            sendNotification(remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(String s) {
        Log.d(TAG, "Refreshed token: " + s);
        sendRegistrationToServer(s);
    }

    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, UnityPlayerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_IMMUTABLE gives one unchanging PendingIntent. When a tap
        // launches it, FLAG_ACTIVITY_CLEAR_TOP removes any activities stacked above an existing
        // UnityPlayerActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "fcm_default_channel")
                        .setSmallIcon(R.drawable.iconotif)
                        .setContentTitle("FCM Message")
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The builder names "fcm_default_channel", so on Android 8.0 and later that channel must
        // exist before notify. Creating it again on each message leaves an existing channel's
        // importance unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Since android Oreo notification channel is needed.
            NotificationChannel channel = new NotificationChannel("fcm_default_channel",
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed ID 0 means each new message replaces the notification from the previous one
        // instead of stacking.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    private void sendRegistrationToServer(String token) {}
}
