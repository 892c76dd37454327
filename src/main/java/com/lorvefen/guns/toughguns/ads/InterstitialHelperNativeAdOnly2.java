/*
 * Drives one full-screen native ad view taken from the hosting activity's layout. The first load
 * binds that view and attaches a listener that relays load, failure, open and close events to a
 * caller-supplied callback. It then asks the view to load with the stored ad id. Showing succeeds
 * only when the view reports a loaded ad; otherwise a new load begins. The callback must be set
 * before any load finishes, because the relays call it without a null check.
 */
package com.lorvefen.guns.toughguns.ads;

import android.app.Activity;
import android.util.Log;

import com.lorvefen.guns.toughguns.R;

public class InterstitialHelperNativeAdOnly2 {

    public interface InterstitialHelperInterface {
        public void OnNativeLoaded();
        public void OnNativeOpened();
        public void OnNativeFailedToLoad();

        public void InterstitialClosed();

        public void ImageUseInterstitialFinished();
    }


    InterstitialHelperInterface interstitialHelperInterface;
    AdMobNativeFullScreenInterstitial2 adMobNativeFullScreenInterstitial;


    public String ad_id = "";
    public Activity activityInstance = null;

    /**
     * True from the moment a load is requested until the view reports loaded or failed; closing
     * the ad does not reset it.
     */
    public boolean isLoading = false;

    public boolean isLoading() {
        return isLoading;
    }

    /**
     * Requires that a load has already run, because the view field is only assigned inside
     * loadNativeFullScreenInterstitial.
     */
    public void closeNativeAdmob() {
        adMobNativeFullScreenInterstitial.CloseInterstititial();
    }

    public InterstitialHelperNativeAdOnly2(Activity activityInstance, String ad_id) {
        this.activityInstance = activityInstance;
        this.ad_id = ad_id;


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


        if (adMobNativeFullScreenInterstitial == null) {
            // Looked up once and cached; the activity's current layout must contain this id, and
            // every later load reuses the same view and listener.
            adMobNativeFullScreenInterstitial = activityInstance.findViewById(R.id.native_fullscreen_interstitial2);

            adMobNativeFullScreenInterstitial.setAdMobNativeFullScreenInterface(new AdMobNativeFullScreenInterstitial2.AdMobNativeFullScreenInterface() {
                @Override
                public void onInterstitalShown() {

                }

                @Override
                public void onInterstitialFailedToLoad() {
                    isLoading = false;
                    Log.e("!!!!!", "onNativeInterstitialFailedToLoad: ");
                    interstitialHelperInterface.OnNativeFailedToLoad();
                }

                @Override
                public void onInterstitialLoaded() {

                    Log.e("interstitialTest123", "native int loaded: ");

                    isLoading = false;
                    interstitialHelperInterface.OnNativeLoaded();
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
        adMobNativeFullScreenInterstitial.LoadNativeAd(activityInstance, ad_id);
    }


    /**
     * Shows the ad and returns true when one is ready; otherwise it starts a fresh load and
     * returns false, so a caller that tries again after OnNativeLoaded can succeed.
     */
    private boolean CustomNativeInterstitialReadyAnPlayed() {
        if (adMobNativeFullScreenInterstitial != null && adMobNativeFullScreenInterstitial.isNativeAdLoaded()) {
            adMobNativeFullScreenInterstitial.ShowInterstitial();
            return true;
        }

        loadNativeFullScreenInterstitial();
        return false;
    }


    /**
     * Returns true when a visible ad was closed, meaning the back press was consumed and default
     * handling should be skipped.
     */
    public boolean onBackPressed() {
        if (adMobNativeFullScreenInterstitial != null && adMobNativeFullScreenInterstitial.isVisible()) {
            adMobNativeFullScreenInterstitial.CloseInterstititial();
            return true;
        }
        return false;
    }

}
