package unnamed;

import android.content.Context;

/**
 * Stand-in for the ad service's entry point. There is no ad service, so every load answers no
 * fill; only a test's own call to setFillForTest makes the loads deliver an ad.
 */
public class MobileAds {

    static boolean fill;

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        listener.onInitializationComplete(new InitializationStatus());
    }

    public static void setFillForTest(boolean deliver) {
        fill = deliver;
    }
}
