package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.model.Placement;

/** Stand-in for the ironSource SDK (see IronSource): a rewarded video's reward. */
public interface RewardedVideoListener {
    void onRewardedVideoAdRewarded(Placement placement);
}
