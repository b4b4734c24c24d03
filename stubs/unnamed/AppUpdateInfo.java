package unnamed;

/**
 * Stand-in for the app store's update info. With no store, no update is available (1).
 */
public class AppUpdateInfo {

    public int updateAvailability() {
        return 1;
    }

    public boolean isUpdateTypeAllowed(int type) {
        return false;
    }
}
