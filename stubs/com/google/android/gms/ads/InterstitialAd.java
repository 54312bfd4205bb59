// Stand-in for the Google Mobile Ads SDK, which is not served here; the ad service is not rebuilt:
// no ad is ever loaded, so isLoaded() is false and show() shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    /**
     * The listener is dropped, so onAdClosed never runs, unlike the SDK.
     */
    public void setAdListener(AdListener adListener) {
    }
}
