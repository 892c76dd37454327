/*
 * Binds a native ad view from the hosting activity's layout on the first load, registers a
 * listener that forwards load, failure, open and close events to a caller-supplied callback, and
 * then requests an ad. Showing works only once the view reports a loaded ad. A failed show starts
 * no new load, so reloading goes through LoadAllInterstititalsOnStart. The callback has to be set
 * before a load completes, because every relay calls it unguarded.
 */
package com.lorvefen.guns.toughguns.ads;

import android.app.Activity;
import android.util.Log;

import com.lorvefen.guns.toughguns.R;

public class InterstitialHelperNativeRewarded {

    public interface InterstitialHelperInterface {

        public void InterstitialLoaded();

        public void OnNativeLoadedFailed();

        public void OnNativeOpened();


        public void InterstitialClosed();

        public void ImageUseInterstitialFinished();

        void OnNativeLoaded();
    }


    InterstitialHelperInterface interstitialHelperInterface;
    AdMobNativeInterstitialRewarded adMobNativeInterstitialRewarded;


    public Activity activityInstance = null;

    /**
     * Set just before the load request and cleared by the loaded and failed relays, never by a
     * close.
     */
    public boolean isLoading = false;

    public boolean isLoading() {
        return isLoading;
    }

    public void closeNativeAdmob() {
        adMobNativeInterstitialRewarded.CloseInterstititial();
    }

    public InterstitialHelperNativeRewarded(Activity activityInstance) {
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


        if (adMobNativeInterstitialRewarded == null) {
            // Resolved once from the activity layout and kept; later loads skip the lookup and
            // listener setup and go straight to the request below.
            adMobNativeInterstitialRewarded = activityInstance.findViewById(R.id.native_interstitial_rewarded);

            adMobNativeInterstitialRewarded.setAdMobNativeFullScreenInterface(new AdMobNativeInterstitialRewarded.AdMobNativeFullScreenInterface() {
                @Override
                public void onInterstitalShown() {

                }

                @Override
                public void onInterstitialFailedToLoad() {
                    // The callback runs before isLoading is cleared, so a callback that checks
                    // isLoading() still sees true.
                    interstitialHelperInterface.OnNativeLoadedFailed();
                    isLoading = false;
                    Log.e("!!!!!", "onNativeInterstitialFailedToLoad: ");
                }

                @Override
                public void onInterstitialLoaded() {

                    Log.e("interstitialRewarded123", "native int loaded: ");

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
        adMobNativeInterstitialRewarded.LoadNativeAd(activityInstance, "xxx");

    }


    /**
     * Returns false without loading when no ad is ready, leaving the caller to trigger the next
     * load.
     */
    private boolean CustomNativeInterstitialReadyAnPlayed() {
        if (adMobNativeInterstitialRewarded != null && adMobNativeInterstitialRewarded.isNativeAdLoaded()) {
            adMobNativeInterstitialRewarded.ShowInterstitial();
            return true;
        }

        return false;
    }

    /**
     * True means an open ad was closed and the back press is handled.
     */
    public boolean onBackPressed() {
        if (adMobNativeInterstitialRewarded != null && adMobNativeInterstitialRewarded.isVisible()) {
            adMobNativeInterstitialRewarded.CloseInterstititial();
            return true;
        }
        return false;
    }

}
