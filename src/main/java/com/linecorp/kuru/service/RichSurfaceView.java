/*
 * SurfaceView that tracks two angles in degrees: the display rotation, read from the Activity's
 * window manager, and the device orientation taken from the rotation-vector sensor and made
 * relative to the display. The sensor listener is registered when the surface is created and
 * removed when it is destroyed. getViewportSize caps the short side of the viewport at 720 pixels
 * and keeps the aspect ratio.
 */
package com.linecorp.kuru.service;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class RichSurfaceView extends SurfaceView implements SensorEventListener {

    /**
     * Cap on the width in portrait (0 or 180) and on the height in landscape.
     */
    private static final int VIEW_PORT_MAX_WITH = 720;

    /**
     * One of 0, 90, 180 or 270; refreshed on surface creation and on each surface change.
     */
    protected int mDisplayOrientation = 0;
    /**
     * The device's angle relative to the display, in steps of 90, written by onSensorChanged.
     */
    protected int mDeviceOrientation = 0;

    private SensorManager mSensorManager;
    private Sensor mRotationSensor;

    public RichSurfaceView(Context context) {
        this(context, null);
    }

    public RichSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        mRotationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
    }

    private void startDeviceRotationMonitoring() {
        // Monitoring starts in onSurfaceCreated and stops in surfaceDestroyed.
        mSensorManager.registerListener(this, mRotationSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    private void stopDeviceRotationMonitoring() {
        mSensorManager.unregisterListener(this);
    }

    /**
     * Example: a 1440x2560 portrait surface gives 720x1280; a 2560x1440 surface at 90 gives
     * 1280x720.
     */
    protected Size getViewportSize() {
        if(mDisplayOrientation == 0 || mDisplayOrientation == 180) {
            if(mSurfaceWidth > VIEW_PORT_MAX_WITH) {
                return new Size(VIEW_PORT_MAX_WITH, (int)Math.ceil(mSurfaceHeight * ((float)VIEW_PORT_MAX_WITH/mSurfaceWidth)));
            }
        } else {
            if(mSurfaceHeight > VIEW_PORT_MAX_WITH) {
                return new Size((int)Math.ceil(mSurfaceWidth * ((float)VIEW_PORT_MAX_WITH/mSurfaceHeight)), VIEW_PORT_MAX_WITH);
            }
        }

        // Surfaces already at or below the cap are returned unchanged.
        return new Size(mSurfaceWidth, mSurfaceHeight);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);

        // Read before monitoring starts, so the first sensor event is already made relative to it.
        mDisplayOrientation = getDisplayOrientation();
        startDeviceRotationMonitoring();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);
        // Refreshed because a surface change may follow a screen rotation.
        mDisplayOrientation = getDisplayOrientation();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopDeviceRotationMonitoring();
        super.surfaceDestroyed(holder);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            float[] matrixRotation = new float[9];
            SensorManager.getRotationMatrixFromVector(matrixRotation, event.values);

            float[] matrixRemappedRotation = new float[9];
            // The axes are remapped before the angles are read, and only the roll value
            // (orientation[2]) is used below.
            SensorManager.remapCoordinateSystem(matrixRotation, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_Z, matrixRemappedRotation);

            float[] orientation = new float[3];
            SensorManager.getOrientation(matrixRemappedRotation, orientation);

            // Adding 360 before the modulo moves negative angles into [0, 360), e.g. -30 becomes
            // 330.
            double rotation = (Math.toDegrees(orientation[2]) + 360) % 360;
            int deviceOrientation = 0;
            // The ranges touch at their edges and the earlier branch wins, e.g. 45 gives 0, 135
            // gives 90 and 225 gives 180.
            if((rotation <= 45) || (315 <= rotation)) {
                deviceOrientation = 0;
            } else if((45 <= rotation) && (rotation <= 135)) {
                deviceOrientation = 90;
            } else if ((135 <= rotation) && (rotation <= 225)) {
                deviceOrientation = 180;
            } else {
                deviceOrientation = 270;
            }

            // Example: device at 90 with display at 270 gives (90 - 270 + 360) % 360 = 180.
            mDeviceOrientation = (deviceOrientation - mDisplayOrientation + 360) % 360;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    private int getDisplayOrientation() {
        int orientation = 0;
        // Casts the context to Activity, so a view built with any other context throws
        // ClassCastException here.
        switch(((Activity)getContext()).getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                orientation = 0;
                break;
            case Surface.ROTATION_90:
                orientation = 90;
                break;
            case Surface.ROTATION_180:
                orientation = 180;
                break;
            case Surface.ROTATION_270:
                orientation = 270;
                // Any other rotation value leaves the result at 0.
                break;
        }
        return orientation;
    }
}
