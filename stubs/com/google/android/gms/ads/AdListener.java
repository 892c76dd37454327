package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads SDK (see MobileAds): the answers to a load. */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
