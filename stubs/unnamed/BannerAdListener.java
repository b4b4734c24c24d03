package unnamed;

/**
 * Stand-in for the ad service's banner listener. Every callback does nothing unless overridden.
 */
public class BannerAdListener {

    public void onLoaded() {}

    public void onClicked() {}

    public void onFailedToLoad(AdLoadError error) {}

    public void onOpened() {}

    public void onClosed() {}
}
