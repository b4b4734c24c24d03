package unnamed;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the ad service's full-screen ad. With no ad service a load reports no fill.
 */
public class InterstitialAd {

    private ScreenContentCallback callback;

    public static void load(Context context, String unit, AdRequest request,
                            InterstitialAdLoadCallback loadCallback) {
        if (MobileAds.fill) {
            loadCallback.onAdLoaded(new InterstitialAd());
        } else {
            loadCallback.onAdFailedToLoad(new AdLoadError());
        }
    }

    public void setFullScreenContentCallback(ScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        if (callback != null) {
            callback.onShowed();
            callback.onDismissed();
        }
    }
}
