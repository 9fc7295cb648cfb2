/*
 * The constructor sets the spinner image and starts the rotation. Each setAnimationSpeed call
 * starts a new endless rotation in place of the old one.
 */
package com.kaopiz.kprogresshud;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * The spinning view of the SPIN_INDETERMINATE style: the spinner image turning once a second at
 * speed 1.
 */
class SpinView extends ImageView implements Indeterminate {
    public SpinView(Context context) {
        super(context);
        setImageResource(R.drawable.kprogresshud_spinner);
        setAnimationSpeed(1);
    }

    @Override
    public void setAnimationSpeed(float speed) {
        // Pivots at the view's centre, half its own width and height.
        RotateAnimation rotation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Speed 2 gives 500 ms per turn, and speed 0.5 gives 2000 ms.
        rotation.setDuration((long) (1000 / speed));
        rotation.setRepeatCount(Animation.INFINITE);
        rotation.setInterpolator(new LinearInterpolator());
        startAnimation(rotation);
    }
}
