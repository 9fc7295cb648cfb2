package com.kaopiz.kprogresshud;

import android.content.Context;

/**
 * The bar view of the BAR_DETERMINATE style; like the pie, it keeps the maximum its progress
 * runs to.
 */
class BarView extends PieView {
    public BarView(Context context) {
        super(context);
    }
}
