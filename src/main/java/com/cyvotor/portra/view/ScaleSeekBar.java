/*
 * Seek bar whose position maps onto scale factors from 1.0 at the left end to 1.8 at the right;
 * halfway through the range gives 1.4 via SeekBarBase.getSeekScaleValue.
 */
package com.cyvotor.portra.view;

import android.content.Context;
import android.util.AttributeSet;

public class ScaleSeekBar extends SeekBarBase {
    private static final float MAX_VALUE = 1.8f;
    private static final float MIN_VALUE = 1.0f;

    public ScaleSeekBar(Context context) {
        super(context);
    }

    public ScaleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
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
