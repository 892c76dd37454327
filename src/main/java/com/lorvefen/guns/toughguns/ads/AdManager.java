/*
 * Holds one shared set of ads for the current activity and answers the game's ad calls. createAds
 * must run before any other call, because it binds the activity and the IAds callbacks and builds
 * the helpers. It always sets up ironSource, and it builds the three AdMob native ad helpers only
 * when CreateAdmobAds is 1; each show method then goes to AdMob or to ironSource. While the
 * activity is started, connectionFlag reloads any missing native ads once the device is back
 * online. InnerRecevier sets a home-key flag, and the next onResume uses it to show the resume ad.
 */
package com.lorvefen.guns.toughguns.ads;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.lorvefen.guns.toughguns.BuildConfig;
import com.lorvefen.guns.toughguns.R;

/**
 * Creates the ads and answers the game's ad calls. AdMob's native ads and banner run only where
 * CreateAdmobAds is 1 (installed from the Play Store); ironSource's video, interstitial and offer
 * wall run for every install.
 */
public class AdManager {

    /** 1 = AdMob ads allowed; the activity sets it from the installer before createAds. */
    public static int CreateAdmobAds = BuildConfig.CreateAdmobAds;
    /** Whether the device is online; NetworkChangeReceiver writes it. */
    public static MutableLiveData<Boolean> connectionFlag = new MutableLiveData<>();

    /**
     * Made on the first getInstance; each later createAds binds the same instance to the new
     * activity.
     */
    private static AdManager instance;

    /**
     * Both are null until createAds. The listeners read them when they fire, so callbacks reach
     * the most recently bound activity.
     */
    private Activity activity;
    private IAds iAds;
    /**
     * These stay null when AdMob is off, so any method that uses them checks for null or checks
     * CreateAdmobAds first.
     */
    private InterstitialHelperNativeAdOnly2 interstitialHelper;
    private InterstitialHelperNativeRewarded rewardedHelper;
    private NativeOnResumeHelper onResumeHelper;
    private AdView bannerView;
    /**
     * onHomePressed sets it, and the next onResume that shows the resume ad clears it.
     */
    private boolean leftWithHomeKey = false;
    /**
     * A single final instance, so that removeObserver in createAds can find the observer a
     * previous activity added.
     */
    private final Observer<Boolean> connectionObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean connected) {
            if (connected) loadMissingAds();
        }
    };

    public static AdManager getInstance() {
        if (instance == null) instance = new AdManager();
        return instance;
    }

    public void createAds(Activity activity, IAds iAds) {
        this.activity = activity;
        this.iAds = iAds;
        // Drops the previous activity's helpers and banner; with AdMob off they stay null.
        interstitialHelper = null;
        rewardedHelper = null;
        onResumeHelper = null;
        bannerView = null;
        // One observer at a time: the activity that creates the ads replaces the one before it.
        connectionFlag.removeObserver(connectionObserver);

        IronSource.init(activity, BuildConfig.Iron_Source);
        IronSource.setRewardedVideoListener(new RewardedVideoListener() {
            @Override
            public void onRewardedVideoAdRewarded(Placement placement) {
                Log.e("AdManager", "video rewarded: " + placement.getPlacementName());
                // Reads the field when the reward arrives rather than a captured value, so the
                // activity bound last gets the reward.
                AdManager.this.iAds.videoRewarded();
            }
        });
        IronSource.setOfferwallListener(new OfferwallListener() {
            @Override
            public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
                AdManager.this.iAds.onOfferwallAdCredited(credits, totalCredits, totalCreditsFlag);
                return true;
            }
        });
        // Loads early so that showInterstitialNoAdmob can find an interstitial ready on its first
        // call.
        IronSource.loadInterstitial();

        // Everything after this line needs AdMob.
        if (CreateAdmobAds != 1) return;
        MobileAds.initialize(activity);

        interstitialHelper = new InterstitialHelperNativeAdOnly2(activity, BuildConfig.Admob_Native_Interstial_WF1);
        interstitialHelper.setInterstitialHelperInterface(new HelperListener() {
            @Override
            public void OnNativeOpened() {
                AdManager.this.iAds.nativeInterstitialOpen();
            }

            @Override
            public void InterstitialClosed() {
                AdManager.this.iAds.nativeInterstitialClose();
                // Loads the next ad right after a close, so the next interstitial call has one
                // ready.
                interstitialHelper.LoadAllInterstititalsOnStart();
            }
        });
        rewardedHelper = new InterstitialHelperNativeRewarded(activity);
        rewardedHelper.setInterstitialHelperInterface(new HelperListener() {
            @Override
            public void InterstitialClosed() {
                // The reward is given on close. Nothing reloads here; showRewardedInterstitial
                // loads after a miss.
                AdManager.this.iAds.videoRewardedInterstitial();
            }
        });
        onResumeHelper = new NativeOnResumeHelper(activity);
        onResumeHelper.setInterstitialHelperInterface(new HelperListener() {
            @Override
            public void InterstitialClosed() {
                onResumeHelper.LoadAllInterstititalsOnStart();
            }
        });

        // The first load for each helper; after this they reload from their close listeners or
        // from loadMissingAds.
        interstitialHelper.LoadAllInterstititalsOnStart();
        rewardedHelper.LoadAllInterstititalsOnStart();
        onResumeHelper.LoadAllInterstititalsOnStart();

        // The activity must be a LifecycleOwner. The observer only gets changes while the activity
        // is started, and it stops when the activity is destroyed.
        connectionFlag.observe((LifecycleOwner) activity, connectionObserver);
    }

    /** Loads again each native ad that has none and isn't loading, as after a failed load offline. */
    private void loadMissingAds() {
        // Runs only through the observer, which is registered only after all three helpers exist,
        // so none of them is null here.
        if (!interstitialHelper.isLoading() && !interstitialHelper.adMobNativeFullScreenInterstitial.isNativeAdLoaded())
            interstitialHelper.LoadAllInterstititalsOnStart();
        if (!rewardedHelper.isLoading() && !rewardedHelper.adMobNativeInterstitialRewarded.isNativeAdLoaded())
            rewardedHelper.LoadAllInterstititalsOnStart();
        if (!onResumeHelper.isLoading() && !onResumeHelper.adMobNativeOnResume.isNativeAdLoaded())
            onResumeHelper.LoadAllInterstititalsOnStart();
    }

    /**
     * Without AdMob the call goes to ironSource; with AdMob the native interstitial is shown on
     * the UI thread, because the game calls from its own thread.
     */
    public void showInterstitial(boolean b) {
        if (CreateAdmobAds != 1) {
            showInterstitialNoAdmob(b);
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                interstitialHelper.CallInterstitial(activity, activity.getLocalClassName());
            }
        });
    }

    public void showInterstitialNoAdmob(boolean b) {
        // A call when nothing is ready shows nothing and only starts a load, so the next call can
        // show. For example, online with nothing loaded, the first call loads and the second
        // shows.
        if (IronSource.isInterstitialReady()) IronSource.showInterstitial();
        else IronSource.loadInterstitial();
    }

    public void showRewardedInterstitial() {
        // Null when AdMob is off, and then the call does nothing.
        if (rewardedHelper == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The rewarded helper doesn't load again after a miss.
                if (!rewardedHelper.CallInterstitial(activity, activity.getLocalClassName()))
                    rewardedHelper.LoadAllInterstititalsOnStart();
            }
        });
    }

    /** True when back closed a visible native ad. */
    public boolean closeNativeInterstitial() {
        if (interstitialHelper == null) return false;
        // The three helpers are set together, so one null check covers all of them. The || stops
        // at the first helper that closes a visible ad.
        return interstitialHelper.onBackPressed() || rewardedHelper.onBackPressed() || onResumeHelper.onBackPressed();
    }

    /** Only the bottom position exists; the banner sits at the bottom of the Unity view. */
    public void showBanner(String position) {
        if (CreateAdmobAds != 1) return;
        // The banner is built and requested only once; later calls only make it visible again.
        if (bannerView == null) {
            bannerView = new AdView(activity);
            bannerView.setAdSize(AdSize.BANNER);
            bannerView.setAdUnitId(BuildConfig.Admob_Banner);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            ((RelativeLayout) activity.findViewById(R.id.for_unity)).addView(bannerView, params);
            bannerView.loadAd(new AdRequest.Builder().build());
        }
        bannerView.setVisibility(View.VISIBLE);
    }

    public void hideBanner() {
        if (bannerView != null) bannerView.setVisibility(View.GONE);
    }

    public void showVideo() {
        // When no video is available nothing happens and no reward callback follows.
        if (IronSource.isRewardedVideoAvailable()) IronSource.showRewardedVideo();
    }

    public boolean haveVideo() {
        return IronSource.isRewardedVideoAvailable();
    }

    public boolean haveOfferWall() {
        return IronSource.isOfferwallAvailable();
    }

    public void showOfferWall(String placementName) {
        IronSource.showOfferwall(placementName);
    }

    /** InnerRecevier calls this when the player leaves with the home key. */
    void onHomePressed() {
        leftWithHomeKey = true;
    }

    public void onResume() {
        IronSource.onResume(activity);
        if (bannerView != null) bannerView.resume();
        // Clearing the flag first means one home-key exit gives at most one resume ad. With AdMob
        // off the helper is null and the flag stays set.
        if (leftWithHomeKey && onResumeHelper != null) {
            leftWithHomeKey = false;
            onResumeHelper.CallInterstitial(activity, activity.getLocalClassName());
        }
    }

    public void onPause() {
        IronSource.onPause(activity);
        if (bannerView != null) bannerView.pause();
    }

    /** Listens to a native ad helper: every callback does nothing until overridden. */
    private static class HelperListener implements InterstitialHelperNativeAdOnly2.InterstitialHelperInterface,
            InterstitialHelperNativeRewarded.InterstitialHelperInterface, NativeOnResumeHelper.InterstitialHelperInterface {

        @Override
        public void OnNativeOpened() {
        }

        @Override
        public void InterstitialClosed() {
        }

        @Override
        public void OnNativeLoaded() {
        }

        @Override
        public void InterstitialLoaded() {
        }

        @Override
        public void OnNativeFailedToLoad() {
        }

        @Override
        public void OnNativeLoadedFailed() {
        }

        @Override
        public void ImageUseInterstitialFinished() {
        }
    }
}
