package com.lorvefen.guns.toughguns.ads;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The rewarded native ad view, driven by InterstitialHelperNativeRewarded.
 */
public class AdMobNativeInterstitialRewarded extends AdMobNativeFullScreenInterstitial2 {

    public AdMobNativeInterstitialRewarded(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
