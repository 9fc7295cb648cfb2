package com.kaopiz.kprogresshud;

import android.content.Context;
import android.view.View;

/**
 * The pie view of the PIE_DETERMINATE style; it keeps the maximum its progress runs to.
 */
class g extends View implements c {
    private int max = 100;

    public g(Context context) {
        super(context);
    }

    @Override
    public void a(int max) {
        this.max = max;
    }
}
