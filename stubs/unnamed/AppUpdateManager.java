package unnamed;

import android.app.Activity;
import android.content.IntentSender;

/**
 * Stand-in for the app store's update service. With no store it reports no update.
 */
public class AppUpdateManager {

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        return new Task<>(true, new AppUpdateInfo());
    }

    public boolean startUpdateFlowForResult(AppUpdateInfo info, int type, Activity activity,
                                            int requestCode) throws IntentSender.SendIntentException {
        throw new IntentSender.SendIntentException("No app store");
    }

    public void completeUpdate() {}
}
