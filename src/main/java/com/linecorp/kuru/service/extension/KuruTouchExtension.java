/*
 * Forwards touch-down, move and up events from a view to native code. Coordinates are normalized
 * by the view's measured size, so 0 to 1 covers the view.
 */
package com.linecorp.kuru.service.extension;

import android.view.MotionEvent;
import android.view.View;

public class KuruTouchExtension implements View.OnTouchListener {
    static {
        // Loads the native library when the class is initialized, so the native methods below
        // resolve.
        System.loadLibrary("kuru-service");
    }

    private native static void register();

    private native static void onTouchDown(float x, float y);

    private native static void onTouchUp();

    private native static void onTouchMove(float x, float y);

    public KuruTouchExtension() {
        // Each new instance registers with the native side.
        register();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // For example, x = 540 on a view 1080 wide is sent as 0.5.
                onTouchDown(event.getX() / v.getMeasuredWidth(),
                        event.getY() / v.getMeasuredHeight());
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp();
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event.getX() / v.getMeasuredWidth(),
                        event.getY() / v.getMeasuredHeight());
                break;
        }

        // Returns true for every action, including ones not handled above, so the view keeps
        // receiving the rest of the gesture.
        return true;
    }
}
