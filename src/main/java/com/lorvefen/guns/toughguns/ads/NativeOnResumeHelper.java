/*
 * Binds a native ad view from the hosting activity's layout the first time a load is requested. It
 * hooks a listener onto that view that passes load, failure, open and close events on to the
 * caller's callback, then requests an ad with a fixed ad unit id. A show attempt succeeds only
 * when an ad is loaded, and otherwise returns false without reloading. The callback must be
 * registered before any load completes.
 */
package com.lorvefen.guns.toughguns.ads;

import android.app.Activity;
import android.util.Log;

import com.lorvefen.guns.toughguns.R;

public class NativeOnResumeHelper {

    public interface InterstitialHelperInterface {

        public void InterstitialLoaded();

        public void OnNativeLoadedFailed();

        public void OnNativeOpened();


        public void InterstitialClosed();

        public void ImageUseInterstitialFinished();
    }


    InterstitialHelperInterface interstitialHelperInterface;
    AdMobNativeOnResume adMobNativeOnResume;


    public Activity activityInstance = null;

    /**
     * Tracks an outstanding request: true from the request until the loaded or failed relay,
     * unaffected by showing or closing.
     */
    public boolean isLoading = false;

    public boolean isLoading() {
        return isLoading;
    }

    /**
     * Only usable after a first load, which is where the view field gets assigned.
     */
    public void closeNativeAdmob() {
        adMobNativeOnResume.CloseInterstititial();
    }

    public NativeOnResumeHelper(Activity activityInstance) {
        this.activityInstance = activityInstance;

    }

    public void setInterstitialHelperInterface(InterstitialHelperInterface interstitialHelperInterface) {
        this.interstitialHelperInterface = interstitialHelperInterface;
    }

    public void LoadAllInterstititalsOnStart() {

        loadNativeFullScreenInterstitial();

    }

    public boolean CallInterstitial(Activity context, String className) {
        return CustomNativeInterstitialReadyAnPlayed();
    }


    private void loadNativeFullScreenInterstitial() {
        if (activityInstance == null) {
            return;
        }


        if (adMobNativeOnResume == null) {
            // Cached after the first lookup, so repeat loads reuse this view and the listener
            // attached next.
            adMobNativeOnResume = activityInstance.findViewById(R.id.native_on_resume);

            adMobNativeOnResume.setAdMobNativeFullScreenInterface(new AdMobNativeOnResume.AdMobNativeFullScreenInterface() {
                @Override
                public void onInterstitalShown() {

                }

                @Override
                public void onInterstitialFailedToLoad() {
                    // Failure is reported to the callback before isLoading drops back to false.
                    interstitialHelperInterface.OnNativeLoadedFailed();
                    isLoading = false;
                    Log.e("!!!!!", "onNativeInterstitialFailedToLoad112: ");
                }

                @Override
                public void onInterstitialLoaded() {

                    Log.e("interstitialRewarded123", "native int loaded123: ");

                    isLoading = false;

                    interstitialHelperInterface.InterstitialLoaded();
                }

                @Override
                public void onInterstitialClosed() {


                    interstitialHelperInterface.InterstitialClosed();
                    Log.e("interstitialTest123", "onInterstitialClosed: 123 ");
                }

                @Override
                public void OnNativeOpened() {
                    interstitialHelperInterface.OnNativeOpened();
                }
            });

        }

        isLoading = true;
        adMobNativeOnResume.LoadNativeAd(activityInstance, "ca-app-pub-XXXXXXXXXXXXXXXX/NNNNNNNNNN");

    }


    /**
     * Shows the loaded ad and returns true; with no view yet or no loaded ad it returns false and
     * does nothing else.
     */
    private boolean CustomNativeInterstitialReadyAnPlayed() {
        if (adMobNativeOnResume != null && adMobNativeOnResume.isNativeAdLoaded()) {
            adMobNativeOnResume.ShowInterstitial();
            return true;
        }

        return false;
    }

    /**
     * Lets the activity consume a back press by closing a visible ad, returning true in that case.
     */
    public boolean onBackPressed() {
        if (adMobNativeOnResume != null && adMobNativeOnResume.isVisible()) {
            adMobNativeOnResume.CloseInterstititial();
            return true;
        }
        return false;
    }

}
