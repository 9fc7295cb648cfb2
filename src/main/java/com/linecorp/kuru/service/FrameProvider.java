/*
 * Abstract base for frame sources that a GL view draws. Each subclass supplies a texture with its
 * size, rotation rules, mirroring and a transform matrix, and may push raw pixel bytes to the
 * FrameDataListener set through setListener. The shared scale feeds getFitScale, which subclasses
 * use when they build their matrices.
 */
package com.linecorp.kuru.service;

public abstract class FrameProvider implements SurfaceView.SurfaceListener {
    protected FrameDataListener listener;
    protected float scale = 1.0f;

    abstract public float[] getTransformMatrix();

    abstract public int getWidth();

    abstract public int getHeight();

    abstract public int getTextureId();

    abstract public boolean updateTexture(int rotation);

    abstract public int getDisplayRotation(int rotation);

    abstract public int getInverseRotation(int rotation);

    abstract public boolean isMirrored();

    public float getAspectRatio() {
        // A zero height returns 1 instead of dividing by zero; for example, 1280 by 720 gives
        // about 1.778.
        return (getHeight() == 0) ? 1 : (float) getWidth() / getHeight();
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    protected float getFitScale() {
        // For example, scale 1 with a 720 by 1280 frame gives 1 / 0.5625, about 1.778; subclasses
        // scale x when the result is below 1 and y otherwise.
        return scale / getAspectRatio();
    }

    public interface FrameDataListener {
        void onFrameDataReceived(byte[] data, int width, int height, int stride);
    }

    public void setListener(FrameDataListener listener) {
        this.listener = listener;
    }
}
