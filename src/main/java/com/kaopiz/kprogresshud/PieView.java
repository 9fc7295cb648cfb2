package com.kaopiz.kprogresshud;

import android.content.Context;
import android.view.View;

/**
 * The pie view of the PIE_DETERMINATE style; it keeps the maximum its progress runs to.
 */
class PieView extends View implements Determinate {
    private int max = 100;

    public PieView(Context context) {
        super(context);
    }

    @Override
    public void setMax(int max) {
        this.max = max;
    }
}
