package com.kaopiz.kprogresshud;

import android.content.Context;

/**
 * The annular view of the ANNULAR_DETERMINATE style; like the pie, it keeps the maximum its progress
 * runs to.
 */
class a_2 extends g {
    public a_2(Context context) {
        super(context);
    }
}
