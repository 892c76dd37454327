package com.google.android.gms.ads.nativead;

/** Stand-in for the Google Mobile Ads SDK (see com.google.android.gms.ads.MobileAds): a native ad's texts. */
public class NativeAd {

    private final String headline;
    private final String body;
    private final String callToAction;

    /**
     * A public constructor with fixed texts; the SDK's NativeAd is abstract and comes only from
     * its loader.
     */
    public NativeAd(String headline, String body, String callToAction) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
