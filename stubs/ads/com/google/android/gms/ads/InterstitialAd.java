/*
 * Stand-in for the ads SDK's InterstitialAd. No ad is fetched: loadAd marks it loaded and show
 * uses it up, as a real interstitial is used up once shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private boolean mLoaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
        mLoaded = true;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        mLoaded = false;
    }
}
