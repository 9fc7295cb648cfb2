package com.kaopiz.kprogresshud;

import android.content.Context;

class Helper {
    // Converts dp to whole pixels with the display density, rounding to nearest.
    static int dpToPixel(float dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
