package unnamed;

/**
 * Stand-in for the app store's install progress listener.
 */
public interface InstallStateUpdatedListener {
    void onStateUpdate(Object state);
}
