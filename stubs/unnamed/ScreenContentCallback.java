package unnamed;

/**
 * Stand-in for the ad service's full-screen ad callback.
 */
public abstract class ScreenContentCallback {

    public abstract void onDismissed();

    public abstract void onFailedToShow(AdError error);

    public abstract void onShowed();
}
