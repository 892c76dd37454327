package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads SDK (see MobileAds): a failed load; the app reads nothing from it. */
public class LoadAdError {
}
