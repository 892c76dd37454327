/*
 * Static helpers shared by the tests: they build UnityPlayerActivity through Robolectric from the
 * app's own launch intent, and read back what it did from the current test's Application. Unity
 * messages come from the "UnityPlayer" log tag, and scheduled alarms from the shadow AlarmManager,
 * looked up by their PendingIntent request codes. setOnline writes the connectivity state that the
 * ad stubs read through getActiveNetworkInfo when they decide between an ad and a failure.
 */
package com.lorvefen.guns.toughguns;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Starts the app as Android's launcher does, and reads what it did. */
public class Launcher {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static Intent launchIntent() {
        // The launch intent gives the activity the same intent a home-screen tap would; the
        // package manager returns null here if the manifest declares no launcher activity.
        return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    }

    /** Starts, resumes and focuses the activity, then lets its delayed alarms run. */
    public static <T extends UnityPlayerActivity> ActivityController<T> start(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        // Work posted with a delay of up to seven seconds of looper time runs here; anything later
        // stays queued until a test idles further.
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        return controller;
    }

    public static ActivityController<UnityPlayerActivity> start() {
        return start(UnityPlayerActivity.class, launchIntent());
    }

    /** What reached the Unity player stand-in, in order. */
    public static List<String> unity() {
        List<String> calls = new ArrayList<>();
        // Each log line under "UnityPlayer" is one message, kept in logged order, so tests can
        // check by contains or by position.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) calls.add(item.msg);
        return calls;
    }

    public static List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /**
     * Matches on the request code of each alarm's PendingIntent and returns the first match, or
     * null when no scheduled alarm uses that code.
     */
    public static ShadowAlarmManager.ScheduledAlarm alarm(int requestCode) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms())
            if (shadowOf(alarm.operation).getRequestCode() == requestCode) return alarm;
        return null;
    }

    /** Sets the device on or off line, as the connectivity broadcast would find it. */
    public static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A mobile network whose states follow online; WiFi is cleared below, so this mobile entry
        // is the only network that connectivity reports.
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        // Offline means no active network at all, which the ad stubs' null checks read as no
        // connection.
        shadowOf(cm).setActiveNetworkInfo(online ? mobile : null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
    }
}
