// Stand-in for the ad service's listener (no ad service here): the app overrides onAdClosed.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdClosed() {
    }
}
