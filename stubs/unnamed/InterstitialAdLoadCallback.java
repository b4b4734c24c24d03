package unnamed;

/**
 * Stand-in for the ad service's load callback of a full-screen ad.
 */
public abstract class InterstitialAdLoadCallback {

    public abstract void onAdFailedToLoad(AdLoadError error);

    public abstract void onAdLoaded(InterstitialAd ad);
}
