/*
 * Builds and posts a local notification when a scheduled broadcast arrives, choosing its text from
 * the "notifType" extra. "rew" and any unrecognised type pick one of three string resources at
 * random and log a Flurry event, while "first_open" uses the first string. onReceive then ensures
 * the "gt_channel" channel on Android 8.0 and later and builds a notification that opens
 * UnityPlayerActivity. It posts that notification under an ID chosen from the type and the
 * "notifID" extra, so a later notification of the same kind replaces the earlier one.
 */
package com.lorvefen.guns.toughguns;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.flurry.android.FlurryAgent;

import java.util.Random;

public class NotifReceiver extends BroadcastReceiver {

    private NotificationManager notifManager;
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        Log.e("ALARM - NotifReceiver", "OK!");

        int notifID = intent.getIntExtra("notifID", 0);
        // Prefixing with "" turns a missing extra into the text "null". A broadcast without
        // notifType therefore never throws on equalsIgnoreCase and falls into the final else
        // branch.
        String notifType = "" + intent.getStringExtra("notifType");
        Log.e("ALARM - notifType", notifType);

        // This is the starting text, and each branch below overwrites it.
        String notifStr = context.getResources().getString(R.string.not1);
        if (notifType.equalsIgnoreCase("rew")) {
            // nextInt(3) yields 0 to 2, so a is 1 to 3 and one of cases 1, 2 or 3 is taken, each
            // with about equal chance.
            int a = new Random().nextInt(3) + 1;
            switch (a) {
                case 1:
                    notifStr = mContext.getResources().getString(R.string.not1);
                    break;
                case 2:
                    notifStr = mContext.getResources().getString(R.string.not2);
                    break;
                case 3:
                    notifStr = mContext.getResources().getString(R.string.not3);
                    break;
                default:
                    notifStr = mContext.getResources().getString(R.string.not1);
                    break;
            }
            FlurryAgent.logEvent("notifDaily");
        }
        else if (notifType.equalsIgnoreCase("first_open")) {
            notifStr = mContext.getResources().getString(R.string.not1);
        }
        else {
            int a = new Random().nextInt(3) + 1;
            switch (a) {
                case 1:
                    notifStr = mContext.getResources().getString(R.string.not1);
                    break;
                case 2:
                    notifStr = mContext.getResources().getString(R.string.not2);
                    break;
                case 3:
                    notifStr = mContext.getResources().getString(R.string.not3);
                    break;
                default:
                    notifStr = mContext.getResources().getString(R.string.not1);
                    break;
            }
            // This event name differs from the "rew" branch, so the two paths are counted
            // separately in analytics.
            FlurryAgent.logEvent("notifWedSuterday");
        }
        Log.e("ALARM - NotifReceiver", notifStr);
        final String CHANNEL_ID = "gt_channel";


        Intent notifyIntent = new Intent(context, UnityPlayerActivity.class);
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification from this receiver
        // share one PendingIntent, and FLAG_ONE_SHOT lets it fire once. SINGLE_TOP with CLEAR_TOP
        // hands the intent to an existing UnityPlayerActivity on top rather than stacking a new
        // one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                notifyIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT
                        | PendingIntent.FLAG_IMMUTABLE);

        Notification notification;

        if (notifManager == null) {
            notifManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        final NotificationCompat.Builder builder;
        // Only on Android 8.0 and later is the channel looked up, and it is created with vibration
        // on if absent. The vibrate pattern alternates wait and vibrate: wait 100 ms, buzz 100,
        // pause 100, buzz 200, pause 100, buzz 500. The light flashes red 500 ms on, 500 ms off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel =
                    notifManager.getNotificationChannel(CHANNEL_ID);
            if (channel == null) {
                channel = new NotificationChannel(CHANNEL_ID, "GT channel", NotificationManager.IMPORTANCE_DEFAULT);
                channel.enableVibration(true);
                notifManager.createNotificationChannel(channel);
            }
            builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setChannelId(CHANNEL_ID)
                    .setAutoCancel(true)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setTicker(notifStr)
                    .setContentTitle(mContext.getResources().getString(R.string.app_name))
                    .setContentText(notifStr)
                    .setContentIntent(pendingIntent)
                    .setVibrate(new long[]{100, 100, 100, 200, 100, 500})
                    .setLights(Color.RED, 500, 500);
        } else {
            builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setAutoCancel(true)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setTicker(notifStr)
                    .setContentTitle(mContext.getResources().getString(R.string.app_name))
                    .setContentText(notifStr)
                    .setContentIntent(pendingIntent)
                    .setVibrate(new long[]{100, 100, 100, 200, 100, 500})
                    .setLights(Color.RED, 500, 500);
        }
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        builder.setSound(defaultSoundUri);
        notification = builder.build();

        // "rew" posts under UnityPlayerActivity._notifID_rew. Otherwise a notifID of 100001 maps
        // to 100111, and any other value, including the default 0 for a missing extra, maps to
        // UnityPlayerActivity._notifID1. Posting with an ID already shown replaces that
        // notification.
        if (notifType.equalsIgnoreCase("rew")) {
            notifManager.notify(UnityPlayerActivity._notifID_rew, notification);
        }
        else {
            if (notifID == 100001)
                notifManager.notify(100111, notification);
            else
                notifManager.notify(UnityPlayerActivity._notifID1, notification);
        }
    }
}
