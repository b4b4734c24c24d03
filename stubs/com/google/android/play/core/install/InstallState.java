package com.google.android.play.core.install;

/**
 * Stand-in for the app store's install progress. With no store nothing is installing (0).
 */
public class InstallState {

    public int installStatus() {
        return 0;
    }
}
