package unnamed;

/**
 * Stand-in for the ad service's reward callback.
 */
public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem item);
}
