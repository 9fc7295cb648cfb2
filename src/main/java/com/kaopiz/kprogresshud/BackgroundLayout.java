package com.kaopiz.kprogresshud;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The HUD's box: a rounded rectangle in one colour behind the progress view and labels.
 */
public class BackgroundLayout extends LinearLayout {
    private final GradientDrawable background = new GradientDrawable();

    public BackgroundLayout(Context context) {
        this(context, null);
    }

    public BackgroundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackground(background);
    }

    public void setBaseColor(int color) {
        background.setColor(color);
    }

    // The radius is in dp.
    public void setCornerRadius(float cornerRadius) {
        background.setCornerRadius(Helper.dpToPixel(cornerRadius, getContext()));
    }
}
