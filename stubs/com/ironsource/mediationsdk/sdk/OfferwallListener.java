package com.ironsource.mediationsdk.sdk;

/** Stand-in for the ironSource SDK (see IronSource): the offer wall's credits. */
public interface OfferwallListener {
    /** Returns true when the app took the credits. */
    boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag);
}
