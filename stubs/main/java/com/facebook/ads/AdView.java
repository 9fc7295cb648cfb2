/** Stand-in for the Facebook Audience Network's banner view: no ad service is rebuilt; a load gets no fill and nothing shows. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View implements Ad {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    /** No ad is served, so the view stays empty. */
    public void loadAd() {
    }
}
