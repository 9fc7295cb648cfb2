/*
 * Abstract GL surface view that joins a FrameProvider, a native engine, frame handlers and touch
 * listeners. The engine is created and activated on each surface change and released when the
 * surface is destroyed. Each draw asks the provider to update its texture and tells the handlers
 * when the provider reports it has attached. It then passes the texture, the capped viewport size
 * and the transform matrix to the subclass's renderFrame. Raw frame buffers from the provider are
 * sent to every handler with the current rotations.
 */
package com.linecorp.kuru.service;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.linecorp.kuru.KuruEngine;
import com.linecorp.kuru.service.extension.KuruTouchExtension;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class KuruView extends RichSurfaceView implements FrameProvider.FrameDataListener {
    static {
        System.loadLibrary("kuru-service");
    }

    /**
     * Iterated both when frame data arrives and during onDrawFrame.
     */
    public List<ProviderListener> mFrameHandlers;
    public List<OnTouchListener> mTouchListeners;

    /**
     * 0 means no engine is currently active.
     */
    private long mEngineHandle = 0;

    private FrameProvider mFrameProvider;

    protected abstract void renderFrame(int textureId, int screenWidth, int screenHeight, float[] transformMatrix);


    public KuruView(Context context) {
        super(context);
        mFrameHandlers = new ArrayList<ProviderListener>();
        // The GL thread adds and removes touch listeners while the UI thread dispatches to them.
        mTouchListeners = new CopyOnWriteArrayList<OnTouchListener>();

        // initialize assets
        KuruEngine.initAssets(getContext());
    }

    public KuruView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFrameHandlers = new ArrayList<ProviderListener>();
        mTouchListeners = new CopyOnWriteArrayList<OnTouchListener>();

        // initialize assets
        KuruEngine.initAssets(getContext());
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
        super.onAccuracyChanged(sensor, i);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        super.onSensorChanged(event);
    }

    public FrameProvider getFrameProvider() {
        return mFrameProvider;
    }

    public void setFrameProvider(FrameProvider provider) {
        if (mFrameProvider != null) {
            // Detaches the old provider first so that it stops calling back into this view.
            mFrameProvider.setListener(null);
        }

        mFrameProvider = provider;
        mFrameProvider.setListener(this);

        // The scale is width/height, e.g. 1080x1920 gives 0.5625; while the height is still 0 it
        // falls back to 1.0 to avoid dividing by zero.
        mFrameProvider.setScale(mSurfaceHeight == 0 ? 1.0f : (float)mSurfaceWidth/mSurfaceHeight);
    }

    public void addFrameHandler(ProviderListener handler) {
        mFrameHandlers.add(handler);
    }
    public void removeFrameHandler(ProviderListener handler) {
        mFrameHandlers.remove(handler);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);
        if(mFrameProvider != null){
            mFrameProvider.onSizeChanged(mDisplayOrientation, mDeviceOrientation);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);
        // A new engine is created and activated on every surface size change; the one before it
        // is released first.
        if (mEngineHandle != 0) {
            // KuruEngine.release calls native code only if initAssets has run.
            KuruEngine.release(mEngineHandle);
        }
        mEngineHandle = KuruEngine.createEngine();
        KuruEngine.active(mEngineHandle);

        addTouchListener(new KuruTouchExtension());
        if(mFrameProvider != null){
            mFrameProvider.setScale((float)width/height);
            // Rescaled with the new size and told the current display and device orientations.
            mFrameProvider.onLayoutChanged(mDisplayOrientation, mDeviceOrientation);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if(mFrameProvider != null){
            // The provider is released before the superclass tears down the surface.
            mFrameProvider.release();
        }
        super.surfaceDestroyed(holder);

        removeTouchListener(new KuruTouchExtension());
        KuruEngine.release(mEngineHandle);
        mEngineHandle = 0;
    }

    @Override
    public void onFrameDataReceived(byte[] receivedBuffer, int width, int height, int bytesPerPixel) {
        // Both rotations are worked out once per frame and shared by every handler.
        int deviceRotation = mFrameProvider.getDisplayRotation(mDisplayOrientation);
        int effectiveDeviceRotation = mFrameProvider.getInverseRotation(mDeviceOrientation);

        for (ProviderListener handler : mFrameHandlers) {
            handler.onFrameReady(mFrameProvider, receivedBuffer, width, height, bytesPerPixel, mFrameProvider.isMirrored(), deviceRotation, effectiveDeviceRotation);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        super.onDrawFrame(gl);

        int inputTextureId = 0;
        // Stays zero-filled and the texture id stays 0 when no provider is set.
        float[] transformMatrix = new float[16];

        if(mFrameProvider != null) {
            // The return value says whether the provider attached during this update; handlers are
            // told only on those draws.
            boolean attached = mFrameProvider.updateTexture(mDisplayOrientation);
            inputTextureId = mFrameProvider.getTextureId();
            transformMatrix = mFrameProvider.getTransformMatrix();


            if(attached) {
                for(ProviderListener listener : mFrameHandlers) {
                    listener.onProviderAttached(mFrameProvider);
                }
            }
        }

        // The viewport is capped by getViewportSize, so it may be smaller than the surface.
        SurfaceView.Size viewportSize = getViewportSize();

        renderFrame(inputTextureId, viewportSize.getWidth(), viewportSize.getHeight(), transformMatrix);
    }

    public void addTouchListener(OnTouchListener listener) {
        mTouchListeners.add(listener);
    }
    public void removeTouchListener(OnTouchListener listener) {
        mTouchListeners.remove(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // |= does not short-circuit, so every listener gets the event, and the event counts as
        // handled if the superclass or any listener returns true.
        boolean result = super.onTouchEvent(event);
        for (OnTouchListener listener : mTouchListeners) {
            result |= listener.onTouch(this, event);
        }
        return result;
    }
}
