/** Stand-in for the Facebook Audience Network's ad interface: what listeners are handed back. */
package com.facebook.ads;

public interface Ad {
}
