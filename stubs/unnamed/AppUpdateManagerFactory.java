package unnamed;

import android.content.Context;

/**
 * Stand-in for the app store's update service factory.
 */
public class AppUpdateManagerFactory {

    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager();
    }
}
