// Stand-in for the ad service's banner view (no ad service here): an empty view that never
// loads an ad.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends View {

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSizes(AdSize... adSizes) {
    }

    public void loadAd(PublisherAdRequest request) {
    }
}
