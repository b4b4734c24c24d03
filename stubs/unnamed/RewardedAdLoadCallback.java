package unnamed;

/**
 * Stand-in for the ad service's load callback of a rewarded ad.
 */
public abstract class RewardedAdLoadCallback {

    public abstract void onAdFailedToLoad(AdLoadError error);

    public abstract void onAdLoaded(RewardedAd ad);
}
