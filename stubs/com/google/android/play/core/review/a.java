package com.google.android.play.core.review;

import android.content.Context;

import unnamed.ReviewManager;

/**
 * Stand-in for the app store's review service factory, under the name the app calls.
 */
public class a {

    public static ReviewManager a(Context context) {
        return new ReviewManager();
    }
}
