package com.kaopiz.kprogresshud;

import android.content.Context;

/**
 * The annular view of the ANNULAR_DETERMINATE style; like the pie, it keeps the maximum its progress
 * runs to.
 */
class AnnularView extends PieView {
    public AnnularView(Context context) {
        super(context);
    }
}
