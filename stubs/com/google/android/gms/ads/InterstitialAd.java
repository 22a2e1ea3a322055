// Stand-in for the ad service's full-screen ad (no ad service here): it takes the calls the app
// makes and never has an ad loaded, so the app always takes its no-ad path.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    /** No ad ever opens, so the listener is never called. */
    public void setAdListener(AdListener adListener) {
    }

    /** Nothing is ever loaded, so there is nothing to show. */
    public void show() {
    }
}
