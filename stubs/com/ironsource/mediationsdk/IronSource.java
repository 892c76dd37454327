package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

/**
 * Stand-in for the ironSource SDK, which no registry serves and whose service doesn't answer
 * here. Only what the app calls: rewarded video, interstitial and offer wall, each with ads only
 * while the device has a network connection. A shown ad plays at once; its reward or credits come
 * on the main looper, as the SDK's callbacks do.
 */
public class IronSource {

    private static final String TAG = "IronSource";
    private static final int OFFERWALL_CREDITS = 10;

    private static Activity activity;
    private static RewardedVideoListener rewardedVideoListener;
    private static OfferwallListener offerwallListener;
    private static boolean interstitialReady;
    private static int totalCredits;

    public static void init(Activity activity, String appKey) {
        IronSource.activity = activity;
        Log.i(TAG, "init " + appKey);
    }

    public static void onResume(Activity activity) {
        IronSource.activity = activity;
    }

    public static void onPause(Activity activity) {
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void setOfferwallListener(OfferwallListener listener) {
        offerwallListener = listener;
    }

    /**
     * Availability here depends only on the network connection, not on a loaded ad as in the SDK.
     */
    public static boolean isRewardedVideoAvailable() {
        return isOnline();
    }

    public static void showRewardedVideo() {
        if (!isRewardedVideoAvailable()) return;
        Log.i(TAG, "rewarded video shown");
        post(new Runnable() {
            @Override
            public void run() {
                rewardedVideoListener.onRewardedVideoAdRewarded(new Placement("DefaultRewardedVideo"));
            }
        });
    }

    public static void loadInterstitial() {
        interstitialReady = isOnline();
        Log.i(TAG, "interstitial " + (interstitialReady ? "loaded" : "failed to load"));
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    /**
     * Only logs and clears the ready flag; no ad screen opens, unlike the SDK, which shows a
     * full-screen ad.
     */
    public static void showInterstitial() {
        if (!interstitialReady) return;
        interstitialReady = false;
        Log.i(TAG, "interstitial shown");
    }

    public static boolean isOfferwallAvailable() {
        return isOnline();
    }

    public static void showOfferwall(String placementName) {
        if (!isOfferwallAvailable()) return;
        Log.i(TAG, "offer wall shown: " + placementName);
        post(new Runnable() {
            @Override
            public void run() {
                // Every show credits a fixed 10, where the SDK credits only what the user earned
                // on the offer wall.
                totalCredits += OFFERWALL_CREDITS;
                offerwallListener.onOfferwallAdCredited(OFFERWALL_CREDITS, totalCredits, false);
            }
        });
    }

    private static boolean isOnline() {
        if (activity == null) return false;
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
