package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import unnamed.AdLoadError;
import unnamed.AdRequest;
import unnamed.BannerAdListener;
import unnamed.InterstitialAd;
import unnamed.InterstitialAdLoadCallback;

/**
 * Stand-in for the ad service's banner view. There is no ad service, so a load reports no fill,
 * unless a test has made the stand-in deliver ads (MobileAds.setFillForTest).
 */
public class AdView extends View {

    private BannerAdListener listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        // Answers at once, inside loadAd, unlike the real AdView, which loads asynchronously.
        InterstitialAd.load(getContext(), null, request, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(AdLoadError error) {
                if (listener != null) {
                    listener.onFailedToLoad(error);
                }
            }

            @Override
            public void onAdLoaded(InterstitialAd ad) {
                if (listener != null) {
                    listener.onLoaded();
                }
            }
        });
    }
}
