/** Stand-in for the Google Mobile Ads SDK's banner listener: empty callbacks for subclasses to override. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
