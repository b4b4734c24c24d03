package com.google.android.play.core.review;

/**
 * Stand-in for the app store's review token. With no store none is ever handed out.
 */
public class ReviewInfo {
}
