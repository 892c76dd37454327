/*
 * A full-screen native ad view: it is inflated from view_native_ad and stays gone until it is
 * shown. LoadNativeAd fetches an ad through AdLoader, keeps it, and reports success or failure to
 * the listener later, not during the call. ShowInterstitial puts the ad's texts into the layout
 * and makes the view visible. Closing, from the close control or from code, hides the view and
 * drops the ad, so isNativeAdLoaded is false until the next load. Set the listener before loading,
 * showing or closing, because each callback calls it directly.
 */
package com.lorvefen.guns.toughguns.ads;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.lorvefen.guns.toughguns.R;

/**
 * A full-screen native ad over the Unity view: gone until ShowInterstitial, then the loaded ad's
 * headline, body and call to action with a close control.
 */
public class AdMobNativeFullScreenInterstitial2 extends FrameLayout {

    public interface AdMobNativeFullScreenInterface {
        void onInterstitalShown();

        void onInterstitialFailedToLoad();

        void onInterstitialLoaded();

        void onInterstitialClosed();

        void OnNativeOpened();
    }

    private AdMobNativeFullScreenInterface adMobNativeFullScreenInterface;
    /**
     * Null before the first successful load and after each close.
     */
    private NativeAd nativeAd;

    public AdMobNativeFullScreenInterstitial2(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_native_ad, this);
        setVisibility(GONE);
        // Touches on the ad stay with the ad and don't reach the Unity view below.
        setClickable(true);
        findViewById(R.id.ad_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CloseInterstititial();
            }
        });
    }

    public void setAdMobNativeFullScreenInterface(AdMobNativeFullScreenInterface adMobNativeFullScreenInterface) {
        this.adMobNativeFullScreenInterface = adMobNativeFullScreenInterface;
    }

    /**
     * Returns at once. The result comes later through onInterstitialLoaded or
     * onInterstitialFailedToLoad.
     */
    public void LoadNativeAd(Activity activity, String adUnitId) {
        new AdLoader.Builder(activity, adUnitId)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd ad) {
                        nativeAd = ad;
                        adMobNativeFullScreenInterface.onInterstitialLoaded();
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        adMobNativeFullScreenInterface.onInterstitialFailedToLoad();
                    }
                })
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    public boolean isNativeAdLoaded() {
        return nativeAd != null;
    }

    /**
     * Requires a loaded ad; check isNativeAdLoaded first, because nativeAd is read directly.
     */
    public void ShowInterstitial() {
        ((TextView) findViewById(R.id.ad_headline)).setText(nativeAd.getHeadline());
        ((TextView) findViewById(R.id.ad_body)).setText(nativeAd.getBody());
        ((TextView) findViewById(R.id.ad_call_to_action)).setText(nativeAd.getCallToAction());
        setVisibility(VISIBLE);
        adMobNativeFullScreenInterface.OnNativeOpened();
    }

    public void CloseInterstititial() {
        setVisibility(GONE);
        // Forgetting the ad makes isNativeAdLoaded false, which is the signal the helpers and
        // loadMissingAds use to load again.
        nativeAd = null;
        adMobNativeFullScreenInterface.onInterstitialClosed();
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }
}
