/*
 * Maps a seek bar's integer progress linearly onto a float range that each subclass supplies;
 * every constructor calls the overridable initialize hook, empty here, after the superclass is
 * built.
 */
package com.cyvotor.portra.view;

import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;

public abstract class SeekBarBase extends AppCompatSeekBar {
    public SeekBarBase(Context context) {
        super(context);

        initialize(context);
    }

    protected void initialize(Context context) {

    }

    public SeekBarBase(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize(context);
    }

    public SeekBarBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initialize(context);
    }

    public float getSeekScaleValue() {
        float progress = this.getProgress();
        float max = this.getMax();

        // E.g. progress 25 of max 100 over 1.0 to 1.8 gives 1.0 + 0.25 * 0.8 = 1.2; a max of zero
        // makes the division NaN or infinite.
        return getMinFloatValue() + (((progress / max) * (getMaxFloatValue() - getMinFloatValue())));
    }

    abstract float getMaxFloatValue();
    abstract float getMinFloatValue();
}
