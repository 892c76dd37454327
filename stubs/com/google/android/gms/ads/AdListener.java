package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads SDK (see MobileAds): the answer to a failed load. */
public abstract class AdListener {

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
