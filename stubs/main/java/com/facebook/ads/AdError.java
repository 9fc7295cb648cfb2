/** Stand-in for the Facebook Audience Network's ad error; NO_FILL is what every load reports. */
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError();
}
