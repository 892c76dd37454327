/*
 * Shows a notification with one of three random texts in a layout picked by a stored setting, then
 * reports the display to Flurry. onReceive reads "notifPosition" from the "RATE_MANAGER_DATA"
 * preferences. 0 selects getNotification (big picture), 1 selects getNotification2 (custom
 * expanded and collapsed views), 2 selects getNotification3 (custom collapsed view), and any other
 * value ends the broadcast with nothing shown. The builder helpers read the mContext and
 * notifManager fields that onReceive sets, so they must run after it. callFlurry logs the event on
 * a background thread, tagged with the same layout setting.
 */
package com.lorvefen.guns.toughguns;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.flurry.android.FlurryAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class NotifReceiver2 extends BroadcastReceiver {

    private NotificationManager notifManager;
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        String[] notifsStr = {mContext.getResources().getString(R.string.not1),
                mContext.getResources().getString(R.string.not2),
                mContext.getResources().getString(R.string.not3)};
        String notifStr = notifsStr[0];

        // a is 0 to 2, which is always in range for notifsStr. It is reused as the "not_id" extra
        // and as the Flurry "id", so both identify the text that was shown.
        int a = new Random().nextInt(3);
        try {
            notifStr = notifsStr[a];
        } catch (Throwable e) {}

        Intent notifyIntent = new Intent(context, UnityPlayerActivity.class);
        notifyIntent.putExtra("not_id", a);
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With request code 0 and FLAG_UPDATE_CURRENT, a PendingIntent left from an earlier
        // notification is reused but its extras are replaced, so a tap delivers the latest
        // "not_id". FLAG_ONE_SHOT lets it be used once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                notifyIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT
                        | PendingIntent.FLAG_IMMUTABLE);

        if (notifManager == null) {
            notifManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        Notification notification;
        NotificationCompat.Builder builder;
        // This is -1 when the preference was never written, which takes the early return below.
        int type = getNotifType();

        // Any throwable while building, such as a failing resource lookup, ends the broadcast with
        // no notification and no Flurry event.
        try {
            if (type == 0) {
                builder = getNotification(context, "wf_channel", notifStr, "WF channel", "default_notif_img", pendingIntent);
            } else if (type == 1) {
                builder = getNotification2(context, "wf_channel", notifStr, "WF channel", "default_notif_img", pendingIntent);
            } else if (type == 2) {
                builder = getNotification3(context, "wf_channel", notifStr, "WF channel", pendingIntent);
            } else {
                return;
            }
        } catch (Throwable e) { return; }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        builder.setSound(defaultSoundUri);
        notification = builder.build();

        mContext.getSharedPreferences(mContext.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE);

        // The fixed ID means each new notification from this receiver replaces the previous one
        // instead of stacking.
        notifManager.notify(100531, notification);

        // The analytics fields are the current local time in 12-hour form, e.g. "09:05 PM", and
        // the language and country codes of the system configuration's locale rather than the
        // app's.
        String time = new SimpleDateFormat("hh:mm a").format(Calendar.getInstance().getTime());
        String lang = Resources.getSystem().getConfiguration().locale.getLanguage();
        String country = Resources.getSystem().getConfiguration().locale.getCountry();
        Map<String, String> map = new HashMap<>();
        map.put("language", lang);
        map.put("country", country);
        map.put("notif", notifStr);
        map.put("time", time);
        map.put("id", a + "");
        // Flurry gets the language, country, text, time and text index, plus a "type" added by
        // callFlurry.
        callFlurry("notificationShow1h30min", map);
    }

    /**
     * Builds the big-picture variant. The drawable named by iconName becomes the expanded picture,
     * and notif_icon becomes the large icon in both the collapsed and expanded states. The title
     * is app_name and the body is the chosen text. On Android 8.0 and later the builder is tied to
     * channel_id, which is created if missing; older versions get the same settings without a
     * channel.
     */
    public NotificationCompat.Builder getNotification(Context context, String channel_id, final String text, String channelName, String iconName, PendingIntent pendingIntent) {

        int iconId = mContext.getResources().getIdentifier(iconName, "drawable", mContext.getPackageName());
        final Bitmap bottom_img = BitmapFactory.decodeResource(mContext.getResources(), iconId);
        Bitmap top_img = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.notif_icon);

        RemoteViews Big_notification = new RemoteViews(mContext.getPackageName(), R.layout.view_collapsed_notification2);
        Big_notification.setTextViewText(R.id.content_text, text);
        final String timeStr = DateUtils.formatDateTime(mContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME);
        // The header uses company_name here, unlike getNotification3, which shows app_name.
        String nameApp = mContext.getResources().getString(R.string.company_name);
        final SpannableString ss = new SpannableString(nameApp + "   " + timeStr);
        int color = mContext.getResources().getColor(R.color.notif_color);

        // The first span styles the company name. The second runs from the end of the name to the
        // end of the string, covering the three spaces and the time. With a 5-letter name and
        // "9:30 PM", the string is 15 characters and the spans cover 0 to 5 and 5 to 15.
        ss.setSpan(new TextAppearanceSpan(mContext, R.style.notif2Style, color), 0, nameApp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new TextAppearanceSpan(mContext, R.style.TextAppearance_Compat_Notification_Time), nameApp.length(), nameApp.length() + timeStr.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Big_notification.setTextViewText(R.id.content_title, ss);
        Big_notification.setImageViewResource(R.id.big_icon, iconId);

        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel =
                    notifManager.getNotificationChannel(channel_id);
            if (channel == null) {
                // All three builders share "wf_channel" and ask for the same importance.
                // Whichever builder runs first creates the channel, because later create calls do
                // not change it.
                channel = new NotificationChannel(channel_id, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                channel.enableVibration(true);
                notifManager.createNotificationChannel(channel);
            }
            // setLargeIcon and bigLargeIcon both take top_img, so the small round image stays the
            // same when the notification is expanded.
            builder = new NotificationCompat.Builder(context, channel_id)
                    .setChannelId(channel_id)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.iconotif)
                    .setTicker(text)
                    .setLargeIcon(top_img)
                    .setStyle(new NotificationCompat.BigPictureStyle()
                            .bigPicture(bottom_img)
                            .bigLargeIcon(top_img)
                    ).setColor(ContextCompat.getColor(context, R.color.notif_color))
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentText(text)
                    .setContentIntent(pendingIntent)
                    .setVibrate(new long[]{100, 100, 100, 200, 100, 500})
                    .setLights(Color.RED, 500, 500);
        } else {
            builder = new NotificationCompat.Builder(context, channel_id).setAutoCancel(true)
                    .setSmallIcon(R.drawable.iconotif)
                    .setTicker(text)
                    .setLargeIcon(top_img)
                    .setStyle(new NotificationCompat.BigPictureStyle()
                            .bigPicture(bottom_img)
                            .bigLargeIcon(top_img)
                    ).setColor(ContextCompat.getColor(context, R.color.notif_color))
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentText(text)
                    .setContentIntent(pendingIntent)
                    .setVibrate(new long[]{100, 100, 100, 200, 100, 500})
                    .setLights(Color.RED, 500, 500);
        }
        return builder;
    }

    /**
     * Takes the same inputs as getNotification but uses custom layouts. On Android 8.0 and later,
     * view_expanded_notification2 is the expanded view and view_collapsed_notification2 the
     * collapsed one, each showing the text and the named drawable in big_icon.
     */
    public NotificationCompat.Builder getNotification2(Context context, String channel_id, final String text, String channelName, String iconName, PendingIntent pendingIntent) {

        int iconId = mContext.getResources().getIdentifier(iconName, "drawable", mContext.getPackageName());
        final Bitmap bottom_img = BitmapFactory.decodeResource(mContext.getResources(), iconId);
        Bitmap top_img = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.notif_icon);

        RemoteViews Big_notification2 = new RemoteViews(mContext.getPackageName(), R.layout.view_expanded_notification2);
        Big_notification2.setTextViewText(R.id.content_text, text);
        final String timeStr = DateUtils.formatDateTime(mContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME);
        String nameApp = mContext.getResources().getString(R.string.company_name);
        final SpannableString ss = new SpannableString(nameApp + "   " + timeStr);
        int color = mContext.getResources().getColor(R.color.notif_color);

        ss.setSpan(new TextAppearanceSpan(mContext, R.style.notif2Style, color), 0, nameApp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new TextAppearanceSpan(mContext, R.style.TextAppearance_Compat_Notification_Time), nameApp.length(), nameApp.length() + timeStr.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Big_notification2.setImageViewResource(R.id.big_icon, iconId);

        RemoteViews Small_notification2 = new RemoteViews(mContext.getPackageName(), R.layout.view_collapsed_notification2);
        Small_notification2.setTextViewText(R.id.content_text, text);
        Small_notification2.setImageViewResource(R.id.big_icon, iconId);

        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel =
                    notifManager.getNotificationChannel(channel_id);
            if (channel == null) {
                channel = new NotificationChannel(channel_id, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                channel.enableVibration(true);
                notifManager.createNotificationChannel(channel);
            }
            builder = new NotificationCompat.Builder(context, channel_id)
                    .setChannelId(channel_id)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.iconotif)
                    .setTicker(text)
                    .setCustomBigContentView(Big_notification2)
                    .setCustomContentView(Small_notification2)
                    .setColor(ContextCompat.getColor(context, R.color.notif_color))
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentText(text)
                    .setContentIntent(pendingIntent)
                    .setVibrate(new long[]{100, 100, 100, 200, 100, 500})
                    .setLights(Color.RED, 500, 500);
        } else {
            // Below Android 8.0 only the collapsed layout is set, and it is used as the expanded
            // view. No content title is set.
            builder = new NotificationCompat.Builder(context, channel_id).setAutoCancel(true)
                    .setSmallIcon(R.drawable.iconotif)
                    .setTicker(text)
                    .setCustomBigContentView(Small_notification2)
                    .setColor(ContextCompat.getColor(context, R.color.notif_color))
                    .setContentText(text)
                    .setContentIntent(pendingIntent)
                    .setVibrate(new long[]{100, 100, 100, 200, 100, 500})
                    .setLights(Color.RED, 500, 500);
        }
        return builder;
    }

    /**
     * Returns the stored layout choice, 0 to 2 for the three builders, or -1 when the
     * "notifPosition" key is absent. Both onReceive and callFlurry rely on it.
     */
    private int getNotifType() {
        SharedPreferences prefs = mContext.getSharedPreferences("RATE_MANAGER_DATA", Context.MODE_PRIVATE);
        if (prefs != null) {
            return prefs.getInt("notifPosition", -1);
        }
        return -1;
    }

    /**
     * This is the lightest variant: only the view_collapsed_notification layout, with the text and
     * app_name as its title, and no images or expanded view. Channel handling matches the other
     * two builders.
     */
    public NotificationCompat.Builder getNotification3(Context context, String channel_id, final String text, String channelName, PendingIntent pendingIntent) {

        RemoteViews Small_notification = new RemoteViews(mContext.getPackageName(), R.layout.view_collapsed_notification);
        Small_notification.setTextViewText(R.id.content_text, text);
        final String timeStr = DateUtils.formatDateTime(mContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME);
        String nameApp = mContext.getResources().getString(R.string.app_name);
        Small_notification.setTextViewText(R.id.content_title, nameApp);

        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel =
                    notifManager.getNotificationChannel(channel_id);
            if (channel == null) {
                channel = new NotificationChannel(channel_id, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                channel.enableVibration(true);
                notifManager.createNotificationChannel(channel);
            }
            builder = new NotificationCompat.Builder(context, channel_id)
                    .setChannelId(channel_id)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.iconotif)
                    .setTicker(text)
                    .setCustomContentView(Small_notification)
                    .setColor(ContextCompat.getColor(context, R.color.notif_color))
                    .setContentText(text)
                    .setContentIntent(pendingIntent)
                    .setVibrate(new long[]{100, 100, 100, 200, 100, 500})
                    .setLights(Color.RED, 500, 500);
        } else {
            builder = new NotificationCompat.Builder(context, channel_id).setAutoCancel(true)
                    .setSmallIcon(R.drawable.iconotif)
                    .setTicker(text)
                    .setCustomContentView(Small_notification)
                    .setColor(ContextCompat.getColor(context, R.color.notif_color))
                    .setContentText(text)
                    .setContentIntent(pendingIntent)
                    .setVibrate(new long[]{100, 100, 100, 200, 100, 500})
                    .setLights(Color.RED, 500, 500);
        }
        return builder;
    }

    /**
     * Runs the Flurry call on AsyncTask's shared serial executor, off the broadcast thread. params
     * is changed on that thread, so a caller must not touch the map after passing it.
     */
    public void callFlurry(String eventName, Map<String, String> params) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Re-reads the setting and maps 0, 1 and 2 to "ex", "yt" and "hl". For any other
                // value the event is not logged at all.
                int type = getNotifType();
                if (type == 0) {
                    params.put("type", "ex");
                } else if (type == 1) {
                    params.put("type", "yt");
                } else if (type == 2) {
                    params.put("type", "hl");
                } else {
                    return;
                }
                // This line is reached only after a "type" entry was added, so every logged event
                // carries the layout tag.
                FlurryAgent.logEvent(eventName, params);
                Log.e("NotificationTest749", "Show: " + eventName);
            }
        });
    }

}
