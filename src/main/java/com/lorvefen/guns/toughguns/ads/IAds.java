/*
 * Callbacks for video and rewarded interstitial rewards, offer wall credits, and the native
 * interstitial opening and closing.
 */
package com.lorvefen.guns.toughguns.ads;

/**
 * What AdManager reports back to the activity.
 */
public interface IAds {

    void sendNativeAdContent(String content);

    void videoRewarded();

    void videoRewardedInterstitial();

    void onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag);

    void nativeInterstitialOpen();

    void nativeInterstitialClose();
}
