/*
 * Starts the activity through Launcher and checks what a start leaves behind: the Unity view and
 * first message, the stored notification type, six alarms, the registered receivers and a counted
 * session. Without an installer set, these starts run with AdMob off. Other tests check a second
 * start, starts from a notification intent, and that lifecycle, focus, configuration, key and
 * touch events are passed on to Unity in order. The helpers at the end count or look up recorded
 * Unity calls and log lines.
 */
package com.lorvefen.guns.toughguns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.lorvefen.guns.toughguns.ads.AdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.util.Calendar;
import java.util.List;

/** The start, a start from a notification, and the lifecycle and input reaching Unity. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** The README's start command runs this test; it prints what the start did. */
    @Test
    public void launcherStartsTheActivity() {
        ActivityController<UnityPlayerActivity> controller = Launcher.start();
        UnityPlayerActivity activity = controller.get();

        ViewGroup forUnity = activity.findViewById(R.id.for_unity);
        // The Unity view is the first child of for_unity; the banner, when there is one, goes
        // after it.
        assertSame(activity.mUnityPlayer.getView(), forUnity.getChildAt(0));
        assertTrue(Launcher.unity().contains("UnitySendMessage _LNG.SetLanguage(local_en)"));

        // The stored type must fall in 0 to 2, so the test accepts any of those three values.
        int notifType = activity.getSharedPreferences("RATE_MANAGER_DATA", Context.MODE_PRIVATE).getInt("notifPosition", -1);
        assertTrue(notifType >= 0 && notifType <= 2);

        List<ShadowAlarmManager.ScheduledAlarm> alarms = Launcher.alarms();
        // The six alarms are 100031, the two weekly ones 900111 and 900112, and 900113 through
        // 900115.
        assertEquals(6, alarms.size());
        assertEquals(NotifReceiver2.class.getName(), shadowOf(Launcher.alarm(100031).operation).getSavedIntent().getComponent().getClassName());
        for (int code : new int[]{900111, 900112}) {
            ShadowAlarmManager.ScheduledAlarm weekly = Launcher.alarm(code);
            // 604800000 ms is 7 × 24 × 3600 × 1000, that is, one week.
            assertEquals(604800000, weekly.interval);
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(weekly.triggerAtTime);
            // 900111 fires on Wednesday and 900112 on Saturday, both at 13 h local time.
            assertEquals(code == 900111 ? Calendar.WEDNESDAY : Calendar.SATURDAY, at.get(Calendar.DAY_OF_WEEK));
            assertEquals(13, at.get(Calendar.HOUR_OF_DAY));
        }
        for (int code = 900113; code <= 900115; code++)
            assertEquals("rew", shadowOf(Launcher.alarm(code).operation).getSavedIntent().getStringExtra("notifType"));

        // No installer: no AdMob ads. The receivers are registered, and a session is counted.
        assertEquals(0, AdManager.CreateAdmobAds);
        // Exactly one receiver for each action, for the home key and for connectivity.
        assertEquals(1, shadowOf(Launcher.app()).getReceiversForIntent(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)).size());
        assertEquals(1, shadowOf(Launcher.app()).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).size());
        // One start counts one session, which is still below the two that RateManager needs before
        // it asks for a rating.
        assertEquals(1, activity.getSharedPreferences("RATE_MANAGER_DATA", Context.MODE_PRIVATE).getInt("sessionCount", 0));

        System.out.println("Started " + activity.getComponentName().getClassName() + " from the launcher intent");
        for (String call : Launcher.unity()) System.out.println("  to Unity: " + call);
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Prints each alarm with its request code, time, whether it repeats, its target
            // receiver and its notifType when there is one.
            System.out.println("  alarm " + shadowOf(alarm.operation).getRequestCode() + " at " + new java.util.Date(alarm.triggerAtTime)
                    + (alarm.interval > 0 ? ", weekly" : "") + " -> " + intent.getComponent().getShortClassName()
                    + (intent.hasExtra("notifType") ? " (" + intent.getStringExtra("notifType") + ")" : ""));
        }
        System.out.println("  notification type stored: " + notifType);
    }

    @Test
    public void aSecondStartKeepsTheNotificationTypeAndSetsNoFirstOpenAlarm() {
        Launcher.start();
        SharedPreferences prefs = Launcher.app().getSharedPreferences("RATE_MANAGER_DATA", Context.MODE_PRIVATE);
        int notifType = prefs.getInt("notifPosition", -1);
        ((AlarmManager) Launcher.app().getSystemService(Context.ALARM_SERVICE)).cancel(Launcher.alarm(100031).operation);

        Launcher.start();
        // The second start keeps the stored notification type and does not set alarm 100031 again.
        assertEquals(notifType, prefs.getInt("notifPosition", -1));
        assertNull(Launcher.alarm(100031));
    }

    @Test
    public void openedFromANotificationLogsTheClick() {
        Launcher.start(UnityPlayerActivity.class, new Intent(Launcher.launchIntent()).putExtra("not_id", 2));
        // A not_id of 2 logs a click, and the next test shows that 3 logs none.
        assertTrue(logged("NotificationTest749", "Click: notificationClick1h30min"));
    }

    @Test
    public void anUnknownNotificationIdLogsNoClick() {
        Launcher.start(UnityPlayerActivity.class, new Intent(Launcher.launchIntent()).putExtra("not_id", 3));
        assertFalse(logged("NotificationTest749", "Click: notificationClick1h30min"));
    }

    @Test
    public void lifecycleAndInputReachUnity() {
        ActivityController<UnityPlayerActivity> controller = Launcher.start();
        UnityPlayerActivity activity = controller.get();
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;

        // Pause, resume and a switch to landscape, each of which should be passed on to Unity.
        controller.pause().resume().configurationChange(landscape);
        controller.windowFocusChanged(false);
        KeyEvent volume = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        activity.dispatchKeyEvent(volume);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        activity.onTouchEvent(touch);
        controller.pause().stop().destroy();

        List<String> unity = Launcher.unity();
        // The last pause comes from the final teardown and must come before quit.
        int paused = unity.lastIndexOf("pause");
        // A resume recorded after the first pause shows that the pause and resume pair reached
        // Unity.
        assertTrue(unity.indexOf("pause") < unity.lastIndexOf("resume"));
        assertTrue(unity.contains("configurationChanged " + Configuration.ORIENTATION_LANDSCAPE));
        assertTrue(unity.contains("windowFocusChanged false"));
        assertTrue(unity.contains("injectEvent " + volume));
        // Two key events were sent, the volume key and the back key, and exactly two key
        // injections are expected.
        assertEquals(2, count(unity, "injectEvent KeyEvent"));
        assertTrue(unity.contains("injectEvent " + touch));
        assertTrue(paused < unity.indexOf("quit"));
    }

    /**
     * Counts the calls that start with the given prefix.
     */
    private static int count(List<String> calls, String prefix) {
        int n = 0;
        for (String call : calls) if (call.startsWith(prefix)) n++;
        return n;
    }

    /**
     * True when any line logged under the tag equals msg exactly.
     */
    private static boolean logged(String tag, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) if (item.msg.equals(msg)) return true;
        return false;
    }
}
