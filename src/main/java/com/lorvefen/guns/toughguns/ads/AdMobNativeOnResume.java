package com.lorvefen.guns.toughguns.ads;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The native ad view shown on resume, driven by NativeOnResumeHelper.
 */
public class AdMobNativeOnResume extends AdMobNativeFullScreenInterstitial2 {

    public AdMobNativeOnResume(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
