/*
 * Seek bar whose position maps onto opacity values from 0.0 at the left end to 0.7 at the right;
 * halfway through the range gives 0.35 via SeekBarBase.getSeekScaleValue.
 */
package com.cyvotor.portra.view;

import android.content.Context;
import android.util.AttributeSet;

public class OpacitySeekBar extends SeekBarBase {
    private static final float MAX_VALUE = 0.7f;
    private static final float MIN_VALUE = 0.0f;

    public OpacitySeekBar(Context context) {
        super(context);
    }

    public OpacitySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OpacitySeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    float getMinFloatValue() {
        return MIN_VALUE;
    }

    @Override
    float getMaxFloatValue() {
        return MAX_VALUE;
    }
}
