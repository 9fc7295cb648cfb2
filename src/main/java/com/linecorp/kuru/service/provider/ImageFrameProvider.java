/*
 * Serves a still PNG as a frame source; native code decodes it into RGBA bytes at construction.
 * The first updateTexture after construction, markDirty or release uploads the bytes into a native
 * texture and passes them to the listener. Later calls return false until the provider is marked
 * dirty again. Rotation and mirroring are fixed, and the matrix only applies aspect-fit scaling.
 */
package com.linecorp.kuru.service.provider;

import android.opengl.Matrix;

import com.linecorp.kuru.service.FrameProvider;

public class ImageFrameProvider extends FrameProvider {
    private int width;
    private int height;
    private byte[] pixels;
    private int stride;

    /**
     * A native texture handle; 0 means no texture is held.
     */
    private long textureHandle;
    private int textureId;
    private boolean dirty = true;
    private float[] matrix = new float[16];

    public ImageFrameProvider(String path) {
        super();
        // At this point width and height are still 0, so the aspect ratio is 1 and the fit scale
        // equals scale. The matrix is rebuilt again on size, layout and scale changes.
        updateMatrix();
        loadImage(path);
    }

    @Override
    public float[] getTransformMatrix() {
        return matrix;
    }

    @Override
    public int getTextureId() {
        return textureId;
    }

    public void markDirty() {
        this.dirty = true;
    }

    @Override
    public boolean updateTexture(int rotation) {
        if (dirty) {
            uploadTexture();
            return true;
        }
        return false;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getDisplayRotation(int rotation) {
        return 180;
    }

    @Override
    public int getInverseRotation(int rotation) {
        return 0;
    }

    @Override
    public boolean isMirrored() {
        return true;
    }

    @Override
    public void onLayoutChanged(int displayOrientation, int deviceOrientation) {
        updateMatrix();
    }

    @Override
    public void onSizeChanged(int displayOrientation, int deviceOrientation) {
        updateMatrix();
    }

    /**
     * Frees the native texture with the surface; the next updateTexture uploads it again.
     */
    @Override
    public void release() {
        if (textureHandle > 0) {
            nativeReleaseTexture(textureHandle);
            textureHandle = 0;
        }
        dirty = true;
    }

    private void loadImage(String path) {
        // Strips the asset URL prefix so the native reader gets only the part of the path after
        // it.
        if (path.startsWith("file:///android_asset/")) {
            path = path.substring("file:///android_asset/".length(), path.length());
        }

        int[] size = new int[2];
        pixels = nativeReadPng(path, size);
        width = size[0];
        height = size[1];
        // Stride is four bytes per pixel; for example, 100 pixels wide gives 400.
        stride = width * 4;
    }

    private void uploadTexture() {
        // Frees any previous texture before a new one is created.
        if (textureHandle > 0) {
            nativeReleaseTexture(textureHandle);
            textureHandle = 0;
        }

        textureHandle = nativeCreateTexture(width, height, pixels);
        textureId = nativeGetTextureId(textureHandle);
        dirty = false;

        if (listener != null) {
            // The listener receives the pixels on every upload, not just the first.
            listener.onFrameDataReceived(pixels, width, height, stride);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        nativeReleaseTexture(textureHandle);
        textureHandle = 0;
    }

    @Override
    public void setScale(float scale) {
        super.setScale(scale);
        updateMatrix();
    }

    private void updateMatrix() {
        // Example: a 200×100 image with scale 1 has aspect ratio 2, so s = 0.5 and x is scaled by
        // 2.
        Matrix.setIdentityM(matrix, 0);
        float s = getFitScale();
        if (s < 1.0f) {
            Matrix.scaleM(matrix, 0, 1 / s, 1.0f, 1.0f);
        } else {
            Matrix.scaleM(matrix, 0, 1.0f, s, 1.0f);
        }
    }

    private native static long nativeCreateTexture(int width, int height, byte[] pixels);

    private native static int nativeGetTextureId(long handle);

    private native static void nativeReleaseTexture(long handle);

    private native static byte[] nativeReadPng(String path, int[] size);
}
