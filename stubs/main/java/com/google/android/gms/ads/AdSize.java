/** Stand-in for the Google Mobile Ads SDK's ad size: g is the 320x50 banner. */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize g = new AdSize();
}
