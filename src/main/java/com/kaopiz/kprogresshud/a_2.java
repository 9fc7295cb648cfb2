package com.kaopiz.kprogresshud;

import android.content.Context;
import android.view.View;

/**
 * The annular view of the ANNULAR_DETERMINATE style; it keeps the maximum its progress runs to.
 */
class a_2 extends View implements c {
    private int max = 100;

    public a_2(Context context) {
        super(context);
    }

    @Override
    public void a(int max) {
        this.max = max;
    }
}
