/** Stand-in for the Facebook Audience Network's banner size: BANNER_HEIGHT_50 is a full-width 50dp banner. */
package com.facebook.ads;

public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
}
