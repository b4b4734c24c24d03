package unnamed;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the ad service's rewarded ad. With no ad service a load reports no fill.
 */
public class RewardedAd {

    private ScreenContentCallback callback;

    /**
     * Answers at once and ignores context, unit and request, while the Google Mobile Ads SDK loads
     * asynchronously.
     */
    public static void load(Context context, String unit, AdRequest request,
                            RewardedAdLoadCallback loadCallback) {
        if (MobileAds.fill) {
            loadCallback.onAdLoaded(new RewardedAd());
        } else {
            loadCallback.onAdFailedToLoad(new AdLoadError());
        }
    }

    public void setFullScreenContentCallback(ScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        if (callback != null) {
            callback.onShowed();
        }
        listener.onUserEarnedReward(new RewardItem());
        if (callback != null) {
            callback.onDismissed();
        }
    }
}
