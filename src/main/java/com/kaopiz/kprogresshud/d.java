package com.kaopiz.kprogresshud;

import android.content.Context;

class d {
    // Converts dp to whole pixels with the display density, rounding to nearest.
    static int a(float dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
