package com.kaopiz.kprogresshud;

import android.content.Context;
import android.view.View;

/**
 * The bar view of the BAR_DETERMINATE style; it keeps the maximum its progress runs to.
 */
class b extends View implements c {
    private int max = 100;

    public b(Context context) {
        super(context);
    }

    @Override
    public void a(int max) {
        this.max = max;
    }
}
