/*
 * Robolectric tests that call UnityPlayerActivity's game-facing methods directly and check their
 * effects through Robolectric shadows: torch state on the camera manager, the vibrator, started
 * intents, requested permissions, files read back and log lines. Each test gets its activity from
 * Launcher.start, which has already run set-up and idled the main looper, so the tests begin with
 * start-up work done. Timed effects such as the torch blink and the vibration are stepped by
 * idling the main looper for set milliseconds. Messages to Unity are read from the "UnityPlayer"
 * log tag through Launcher.unity, and analytics parts from the "part1" and "part2" tags.
 */
package com.lorvefen.guns.toughguns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.concurrent.TimeUnit;

/** The game's calls for flash, vibration, links, sharing, files and analytics. */
@RunWith(RobolectricTestRunner.class)
public class GameCallsTest {

    /**
     * Prefix of the UnitySendMessage log line that carries the camera permission result; tests
     * append "true)" or "false)" to match a granted or a denied answer.
     */
    private static final String CAMERA_RESULT = "UnitySendMessage ToyInst(Clone).GivePremissionToCameraFromAS(";

    /**
     * Runs the main-looper tasks that fall due within the next ms milliseconds of looper time, so
     * delayed steps can be checked at set points.
     */
    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    @Test
    public void flashBlinksTheTorchOnceTheCameraIsAllowed() throws Exception {
        // The flash feature and a camera with id "0" must exist, and its torch must start off, so
        // that a later true reading can only come from Flash.
        shadowOf(Launcher.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        CameraManager cameras = (CameraManager) Launcher.app().getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        cameras.setTorchMode("0", false);
        UnityPlayerActivity activity = Launcher.start().get();

        // At start no camera permission is granted, and Flash then leaves the torch off even after
        // 60 ms.
        assertFalse(activity.HasCameraaPremission());
        activity.Flash("");
        idle(60);
        assertFalse(shadowOf(cameras).getTorchMode("0"));

        // Once CAMERA is granted the torch is on 60 ms after the call and off again by 110 ms, so
        // the blink ends between those two points.
        shadowOf(Launcher.app()).grantPermissions(Manifest.permission.CAMERA);
        activity.Flash("");
        idle(60);
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        idle(50);
        assertFalse(shadowOf(cameras).getTorchMode("0"));
    }

    @Test
    public void theCameraPermissionResultGoesToUnity() {
        UnityPlayerActivity activity = Launcher.start().get();
        // The shadow records the permission request, so its request code and permission list can
        // be fed back to onRequestPermissionsResult below.
        activity.RequestCameraPremission();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);

        // A granted and a denied result are sent with the same request code; each one reaches
        // Unity as its own GivePremissionToCameraFromAS message carrying true or false.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(Launcher.unity().contains(CAMERA_RESULT + "true)"));
        assertTrue(Launcher.unity().contains(CAMERA_RESULT + "false)"));
    }

    @Test
    public void vibrateBuzzesEvenForAValueThatIsNoNumber() {
        UnityPlayerActivity activity = Launcher.start().get();
        Vibrator vibrator = (Vibrator) Launcher.app().getSystemService(Context.VIBRATOR_SERVICE);
        // Text that does not parse as a number still leads to a vibration: nothing vibrates at the
        // moment of the call, and after 100 ms of looper time the vibrator's last duration is 30
        // ms.
        activity.Vibrate("not a number");
        assertFalse(shadowOf(vibrator).isVibrating());
        idle(100);
        assertEquals(30, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void linksOpenTheStoreAndTheShareSheet() {
        UnityPlayerActivity activity = Launcher.start().get();
        // Web listing prefix; Share's text and OpenStore's link are this prefix plus a package
        // name.
        String details = "https://play.google.com/store/apps/details?id=";

        // Share starts a chooser, and the ACTION_SEND intent it wraps is the chooser's
        // EXTRA_INTENT, carrying this app's web listing URL as its text.
        activity.Share("");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(details + activity.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));

        // Rate and More start view intents on market: URIs, while OpenStore opens the web listing
        // of the package name it is given.
        activity.Rate("");
        assertEquals(Uri.parse("market://details?id=" + activity.getPackageName()), shadowOf(activity).getNextStartedActivity().getData());
        activity.More("");
        assertEquals(Uri.parse("market://developer?id=Example+Studio"), shadowOf(activity).getNextStartedActivity().getData());
        activity.OpenStore("com.other.game");
        assertEquals(Uri.parse(details + "com.other.game"), shadowOf(activity).getNextStartedActivity().getData());

        // Without a store app, Rate falls back to the store's web page.
        shadowOf(Launcher.app()).checkActivities(true);
        // With checkActivities on, only intents that something resolves can start, and only the
        // web listing URL is given a resolver, so Rate's market: intent has no handler and the web
        // URL is the one started.
        shadowOf(Launcher.app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(details + activity.getPackageName())), new ResolveInfo());
        activity.Rate("");
        assertEquals(Uri.parse(details + activity.getPackageName()), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void shareMoreAsksForStorageFirstThenSharesTheImage() {
        UnityPlayerActivity activity = Launcher.start().get();
        // Without WRITE_EXTERNAL_STORAGE, ShareMore only asks for it: the shadow records the
        // request as a started ACTION_REQUEST_PERMISSIONS intent, and nothing is started after it.
        activity.ShareMore("shot1");
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With the permission granted, the same call sends an image/jpeg stream whose URI ends in
        // a file named after the argument, shot1 giving shot1.jpg, in a folder under Pictures.
        shadowOf(Launcher.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.ShareMore("shot1");
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/Pictures/ExampleStudio/shot1.jpg"));
    }

    @Test
    public void writtenTextIsReadBackAndAMissingFileReadsEmpty() throws InterruptedException {
        final UnityPlayerActivity activity = Launcher.start().get();
        // Text written under a file name is read back whole, and a name never written reads as an
        // empty string rather than failing.
        activity.write("level=7;coins=120", "save.txt");
        assertEquals("level=7;coins=120", activity.read("save.txt"));
        assertEquals("", activity.read("missing.txt"));

        // An empty file reads as "" and returns; the read runs apart so that a hang fails here.
        activity.write("", "save.txt");
        // One-element array so that the anonymous Runnable can hand its result back to the test
        // thread.
        final String[] read = new String[1];
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                read[0] = activity.read("save.txt");
            }
        });
        // Daemon, so a read that never returns cannot keep the JVM running; join waits at most 5
        // seconds, after which read[0] is still null and the assertion fails.
        reader.setDaemon(true);
        reader.start();
        reader.join(5000);
        assertEquals("", read[0]);
    }

    @Test
    public void analyticsSplitsTheGameMessage() {
        UnityPlayerActivity activity = Launcher.start().get();
        // callFlurry splits its text at "***": "shop***buy_gun" logs "shop" under tag part1 and
        // "buy_gun" under tag part2.
        activity.callFlurry("shop***buy_gun");
        assertEquals("shop", ShadowLog.getLogsForTag("part1").get(0).msg);
        assertEquals("buy_gun", ShadowLog.getLogsForTag("part2").get(0).msg);
        // These two calls are checked only for not throwing.
        activity.callFlurry_single("level_done");
        activity.callFlurry("level", new HashMap<String, String>());

        try {
            // Text without "***" has no second part, and reading it throws NoSuchElementException,
            // which the test expects; if the call returns, the next line fails the test.
            activity.callFlurry("no_click");
            throw new AssertionError("a message without a click part has no second token");
        } catch (NoSuchElementException expected) {
        }
    }
}
