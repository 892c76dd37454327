/*
 * Drives the activity as the game would and checks what each ad call shows, hides and reports.
 * Each test starts a RecordingActivity through Launcher, which notes every IAds callback in order.
 * Before each test the installer is set to the Play Store package so that AdMob is on, and the
 * static start flag is reset. ShadowLooper.idleMainLooper runs the posted work, such as the
 * reloads after a close or a connection change, before the next check.
 */
package com.lorvefen.guns.toughguns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.lorvefen.guns.toughguns.ads.AdManager;
import com.lorvefen.guns.toughguns.ads.AdMobNativeFullScreenInterstitial2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The game's ad calls, through AdManager and the ad stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /** The activity as the game hosts it, noting each IAds callback that reaches it. */
    public static class RecordingActivity extends UnityPlayerActivity {
        /**
         * Notes each callback in the order it came, so tests can compare the whole sequence.
         */
        final List<String> callbacks = new ArrayList<>();

        @Override
        public void videoRewarded() {
            callbacks.add("videoRewarded");
        }

        @Override
        public void videoRewardedInterstitial() {
            callbacks.add("videoRewardedInterstitial");
        }

        @Override
        public void onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
            callbacks.add("credited " + credits);
        }

        @Override
        public void nativeInterstitialOpen() {
            callbacks.add("open");
        }

        @Override
        public void nativeInterstitialClose() {
            callbacks.add("close");
        }
    }

    @Before
    public void installedFromThePlayStore() {
        // With this installer the activity turns AdMob on, as the first test checks with
        // CreateAdmobAds equal to 1.
        Launcher.app().getPackageManager().setInstallerPackageName(Launcher.app().getPackageName(), "com.android.vending");
        // A static flag outlives each activity, so it is reset here, or the start interstitial
        // would stay shown for later tests.
        AppClass.onCreatedShowed = false;
    }

    private static RecordingActivity start() {
        return Launcher.start(RecordingActivity.class, Launcher.launchIntent()).get();
    }

    private static AdMobNativeFullScreenInterstitial2 view(RecordingActivity activity, int id) {
        return activity.findViewById(id);
    }

    private static boolean back(RecordingActivity activity) {
        // Returns whether the activity handled the key, which the tests use to tell a closed ad
        // apart from a key passed to Unity.
        return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void interstitialShowsTheLoadedAdAndBackClosesIt() {
        RecordingActivity activity = start();
        assertEquals(1, AdManager.CreateAdmobAds);
        AdMobNativeFullScreenInterstitial2 ad = view(activity, R.id.native_fullscreen_interstitial2);
        assertTrue(ad.isNativeAdLoaded());

        activity.ShowInterstitial("menu");
        assertTrue(ad.isVisible());
        TextView body = ad.findViewById(R.id.ad_body);
        assertEquals("Native ad of unit " + BuildConfig.Admob_Native_Interstial_WF1, body.getText().toString());

        // The size of the Unity call list before back, to show that the back that closes the ad
        // sends nothing to Unity.
        int toUnity = Launcher.unity().size();
        assertTrue(back(activity));
        assertFalse(ad.isVisible());
        assertEquals(toUnity, Launcher.unity().size());
        // The main interstitial's listener reports both opening and closing, unlike the rewarded
        // one.
        assertEquals(List.of("open", "close"), activity.callbacks);

        // The next ad loads after the close; back with no ad visible goes to Unity.
        ShadowLooper.idleMainLooper();
        assertTrue(ad.isNativeAdLoaded());
        back(activity);
        // With nothing visible, back goes through to Unity and adds exactly one call.
        assertEquals(toUnity + 1, Launcher.unity().size());
    }

    @Test
    public void theStartInterstitialShowsOncePerProcess() {
        RecordingActivity activity = start();
        AdMobNativeFullScreenInterstitial2 ad = view(activity, R.id.native_fullscreen_interstitial2);
        activity.ShowStartInterstitial("start");
        assertTrue(ad.isVisible());
        ad.CloseInterstititial();
        ShadowLooper.idleMainLooper();

        // Both start method names are called, and neither shows the ad a second time in this
        // process.
        activity.ShowStartInterstital("start");
        activity.ShowStartInterstitial("start");
        assertFalse(ad.isVisible());
    }

    @Test
    public void theBannerShowsAtTheBottomAndHides() throws InterruptedException {
        RecordingActivity activity = start();
        // "TOP" still puts the banner at the bottom, and it is the second child because the Unity
        // view is the first.
        activity.ShowBanner("TOP");
        ShadowLooper.idleMainLooper();
        ViewGroup forUnity = activity.findViewById(R.id.for_unity);
        AdView banner = (AdView) forUnity.getChildAt(1);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Test banner of unit " + BuildConfig.Admob_Banner, ((TextView) banner.getChildAt(0)).getText().toString());

        activity.HideBanner();
        assertEquals(View.GONE, banner.getVisibility());
        // A second show reuses the same banner rather than adding another.
        activity.ShowBanner("DOWN");
        ShadowLooper.idleMainLooper();
        // The game calls from a thread of its own.
        final Throwable[] thrown = new Throwable[1];
        // The thread is named as the game's thread. The test checks that hiding from it throws
        // nothing and that the banner is gone once the main looper has run.
        Thread game = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    activity.HideBanner("");
                } catch (Throwable t) {
                    thrown[0] = t;
                }
            }
        }, "UnityMain");
        game.start();
        game.join();
        assertNull(thrown[0]);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void theRewardedNativeAdRewardsOnClose() {
        RecordingActivity activity = start();
        activity.ShowRewInterstitial();
        AdMobNativeFullScreenInterstitial2 ad = view(activity, R.id.native_interstitial_rewarded);
        assertTrue(ad.isVisible());
        back(activity);
        // Only the reward callback arrives, because the rewarded listener reports nothing on
        // opening or closing.
        assertEquals(List.of("videoRewardedInterstitial"), activity.callbacks);

        // It doesn't load again by itself; a miss loads the next one.
        ShadowLooper.idleMainLooper();
        // After the close the ad is dropped and nothing reloads it, so the next call misses and
        // only starts a load; the call after the load shows the ad.
        assertFalse(ad.isNativeAdLoaded());
        activity.ShowRewInterstitial();
        assertFalse(ad.isVisible());
        ShadowLooper.idleMainLooper();
        activity.ShowRewInterstitial();
        assertTrue(ad.isVisible());
    }

    @Test
    public void theResumeAdShowsOnceAfterTheHomeKey() {
        ActivityController<RecordingActivity> controller = Launcher.start(RecordingActivity.class, Launcher.launchIntent());
        AdMobNativeFullScreenInterstitial2 ad = view(controller.get(), R.id.native_on_resume);
        // A pause and resume without the home key shows no resume ad.
        controller.pause().resume();
        assertFalse(ad.isVisible());

        // InnerRecevier turns this broadcast into the home-key flag that the next resume uses.
        Launcher.app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        ShadowLooper.idleMainLooper();
        controller.pause().resume();
        assertTrue(ad.isVisible());

        ad.CloseInterstititial();
        ShadowLooper.idleMainLooper();
        // The close listener reloads the resume ad, but the flag was cleared, so the next resume
        // stays without an ad.
        assertTrue(ad.isNativeAdLoaded());
        controller.pause().resume();
        assertFalse(ad.isVisible());
    }

    @Test
    public void adsThatFailedOfflineLoadWhenTheConnectionIsBack() {
        // Offline, the loads at start fail, so the check below finds no ad.
        Launcher.setOnline(false);
        RecordingActivity activity = start();
        AdMobNativeFullScreenInterstitial2 ad = view(activity, R.id.native_fullscreen_interstitial2);
        assertFalse(ad.isNativeAdLoaded());

        Launcher.setOnline(true);
        // The connectivity broadcast makes connectionFlag true, and its observer reloads all three
        // native ads.
        Launcher.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertTrue(AdManager.connectionFlag.getValue());
        assertTrue(ad.isNativeAdLoaded());
        assertTrue(view(activity, R.id.native_interstitial_rewarded).isNativeAdLoaded());
        assertTrue(view(activity, R.id.native_on_resume).isNativeAdLoaded());
    }

    @Test
    public void aVideoIsShownAndRewarded() {
        RecordingActivity activity = start();
        activity.HaveWW("shop");
        activity.ShowVideo("shop");
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("videoRewarded"), activity.callbacks);
        // The placement passed to ShowVideo is kept on the activity as videoId.
        assertEquals("shop", activity.videoId);
    }

    @Test
    public void offlineThereIsNoVideoToShow() {
        RecordingActivity activity = start();
        // Going offline after the start is enough for haveVideo to turn false, and then ShowVideo
        // gives no reward.
        Launcher.setOnline(false);
        assertFalse(AdManager.getInstance().haveVideo());
        activity.HaveWW("shop");
        activity.ShowVideo("shop");
        ShadowLooper.idleMainLooper();
        assertTrue(activity.callbacks.isEmpty());
    }

    @Test
    public void theOfferWallIsShownAndCredits() {
        RecordingActivity activity = start();
        activity.HaveOfferWall("shop");
        assertTrue(AdManager.getInstance().haveOfferWall());
        activity.ShowOfferWall("coins");
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("credited 10"), activity.callbacks);
    }

    @Test
    public void theHomeInterstitialShowsWhenReadyElseLoads() {
        // No installer means AdMob is off, so every interstitial call below goes to ironSource.
        Launcher.app().getPackageManager().setInstallerPackageName(Launcher.app().getPackageName(), null);
        Launcher.setOnline(false);
        RecordingActivity activity = start();
        activity.reklama_Home_NoAdmob("home");
        // Offline, nothing is ready and nothing is shown. Once online, the first call loads and
        // the second shows, bringing the count to 1.
        assertEquals(0, shown());

        Launcher.setOnline(true);
        activity.reklama_Home_NoAdmob("home");
        assertEquals(0, shown());
        activity.reklama_Home_NoAdmob("home");
        assertEquals(1, shown());
        // Without AdMob, ShowInterstitial goes to the same interstitial.
        activity.ShowInterstitial();
        // Two calls raise the count by one: after a show nothing is ready, so one call loads and
        // the other shows.
        activity.ShowInterstitial();
        assertEquals(2, shown());
    }

    /**
     * Counts the log lines tagged IronSource that report a shown interstitial.
     */
    private static int shown() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IronSource")) if (item.msg.equals("interstitial shown")) n++;
        return n;
    }
}
