package unnamed;

/**
 * Stand-in for the ad service's start-up callback.
 */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
