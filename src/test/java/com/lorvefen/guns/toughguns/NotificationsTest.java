/*
 * Robolectric tests that start the activity, fire the alarms it scheduled and check the
 * notifications those alarms post: their id, channel, text and layout. Posted text is compared
 * only for membership among the strings not1, not2 and not3. A separate group builds
 * MyFirebaseMessagingService on its own and feeds it a new token and RemoteMessages built from raw
 * bundles. Notifications are read from the shadow NotificationManager after the main looper has
 * been idled, so broadcasts delivered there have run.
 */
package com.lorvefen.guns.toughguns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;
import java.util.List;

/** The alarms that the activity set post their notifications, and FCM's messages. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) Launcher.app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Fires the alarm with this request code, as AlarmManager would at its time. */
    private static void fire(int requestCode) {
        // Looks the alarm up by request code and fires it; idling afterwards lets the broadcast
        // reach its receiver and post.
        shadowOf((AlarmManager) Launcher.app().getSystemService(Context.ALARM_SERVICE)).fireAlarm(Launcher.alarm(requestCode));
        ShadowLooper.idleMainLooper();
    }

    private static List<String> texts() {
        Context app = Launcher.app();
        return Arrays.asList(app.getString(R.string.not1), app.getString(R.string.not2), app.getString(R.string.not3));
    }

    @Test
    public void weeklyAndRewardAlarmsPostOnTheirIds() {
        Launcher.start();
        // Alarm 900111 posts under id 900111, but alarm 900114 posts under 900113, so a request
        // code and its notification id do not always match.
        fire(900111);
        Notification weekly = notifications().getNotification(900111);
        assertEquals("gt_channel", weekly.getChannelId());
        assertTrue(texts().contains(weekly.extras.getString(Notification.EXTRA_TEXT)));

        fire(900114);
        Notification reward = notifications().getNotification(900113);
        assertEquals("gt_channel", reward.getChannelId());
        assertTrue(texts().contains(reward.extras.getString(Notification.EXTRA_TEXT)));
        // Only these two are present, so starting the activity posted none that remain, and each
        // alarm posted one.
        assertEquals(2, notifications().size());
    }

    /** Sends the first-open alarm's intent with this layout stored; the alarm itself stays set. */
    private static Notification fireFirstOpen(int notifPosition) throws PendingIntent.CanceledException {
        // The layout is chosen from notifPosition in the RATE_MANAGER_DATA preferences; commit
        // writes it synchronously, so the receiver already sees the new value.
        Launcher.app().getSharedPreferences("RATE_MANAGER_DATA", Context.MODE_PRIVATE).edit().putInt("notifPosition", notifPosition).commit();
        // Sending the operation instead of using fireAlarm lets each call reuse alarm 100031; its
        // notification always has id 100531, so each post replaces the previous one.
        Launcher.alarm(100031).operation.send();
        ShadowLooper.idleMainLooper();
        return notifications().getNotification(100531);
    }

    @Test
    public void firstOpenAlarmPostsInTheStoredLayout() throws Exception {
        Launcher.start();
        // Position 0 gives a big-picture style on wf_channel, 1 a custom view with both version-2
        // layouts, and 2 only the collapsed layout with no expanded view.
        Notification bigPicture = fireFirstOpen(0);
        assertEquals("wf_channel", bigPicture.getChannelId());
        assertNotNull(bigPicture.extras.getParcelable(Notification.EXTRA_PICTURE));
        assertTrue(texts().contains(bigPicture.extras.getString(Notification.EXTRA_TEXT)));

        Notification custom = fireFirstOpen(1);
        assertEquals(R.layout.view_collapsed_notification2, custom.contentView.getLayoutId());
        assertEquals(R.layout.view_expanded_notification2, custom.bigContentView.getLayoutId());

        Notification collapsed = fireFirstOpen(2);
        assertEquals(R.layout.view_collapsed_notification, collapsed.contentView.getLayoutId());
        assertNull(collapsed.bigContentView);
    }

    @Test
    public void anUnknownLayoutPostsNothing() throws Exception {
        Launcher.start();
        // Position 3 matches no layout, so nothing is posted and the lookup for id 100531 gives
        // null.
        assertNull(fireFirstOpen(3));
    }

    @Test
    public void dailyRewardSetsOneAlarmAndPostsOnItsOwnId() {
        UnityPlayerActivity activity = Launcher.start().get();
        // On the first call, with no alarm 100001 pending, SetDailyRewardNotif schedules it.
        activity.SetDailyRewardNotif("");
        assertNotNull(Launcher.alarm(100001));

        // While alarm 100001 is pending, a call leaves it at its time.
        Intent pending = new Intent(activity, NotifReceiver.class).putExtra("notifID", 100001);
        ((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, 1000L,
                PendingIntent.getBroadcast(activity, 100001, pending, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // The test's alarm uses NotifReceiver, request code 100001 and the same flags, so it
        // matches the activity's PendingIntent (extras don't count in that match) and sets its
        // time to 1000; the second call must keep that time.
        activity.SetDailyRewardNotif("");
        assertEquals(1000L, Launcher.alarm(100001).triggerAtTime);

        // Alarm 100001 posts under id 100111, on gt_channel.
        fire(100001);
        assertEquals("gt_channel", notifications().getNotification(100111).getChannelId());
    }

    @Test
    public void aNewTokenIsLogged() {
        // Robolectric builds and creates the service without any activity; onNewToken only logs
        // the token under MyFirebaseMsgService.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onNewToken("token-1");
        assertEquals("Refreshed token: token-1", ShadowLog.getLogsForTag("MyFirebaseMsgService").get(0).msg);
    }

    @Test
    public void aReceivedMessageIsShownAndOpensTheGame() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        Bundle data = new Bundle();
        // A "gcm.n.e" of "1" marks the bundle as carrying a notification payload, so
        // RemoteMessage.getNotification() is not null; title and body fill that payload.
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", "Title");
        data.putString("gcm.n.body", "New guns today");
        service.onMessageReceived(new RemoteMessage(data));

        // The service posts under id 0 on fcm_default_channel, and its content intent opens
        // UnityPlayerActivity.
        Notification shown = notifications().getNotification(0);
        assertEquals("fcm_default_channel", shown.getChannelId());
        assertEquals("New guns today", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(UnityPlayerActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aMessageWithoutNotificationPayloadShowsNothing() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        Bundle data = new Bundle();
        // A data-only message has no notification payload, and nothing is posted.
        data.putString("score", "10");
        service.onMessageReceived(new RemoteMessage(data));
        assertEquals(0, notifications().size());
    }
}
