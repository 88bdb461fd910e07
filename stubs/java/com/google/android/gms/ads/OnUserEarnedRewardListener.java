/* Stand-in for Google Mobile Ads (not served here): the real API names, only the members the app calls; it serves no content. */
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
