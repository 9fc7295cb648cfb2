/** Stand-in for the Facebook Audience Network's banner view: no ad service is rebuilt; a load gets no fill and nothing shows. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View implements Ad {
    private final String placementId;
    private final AdSize adSize;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public String getPlacementId() {
        return placementId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    /** No ad is served, so the view stays empty. */
    public void loadAd() {
    }
}
