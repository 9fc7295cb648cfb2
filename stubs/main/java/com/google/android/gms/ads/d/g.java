/** Stand-in for the Google Mobile Ads SDK's banner-height helper: the 50dp banner height in pixels. */
package com.google.android.gms.ads.d;

import android.content.Context;
import android.util.TypedValue;

public class g {
    public static int a(Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics());
    }
}
