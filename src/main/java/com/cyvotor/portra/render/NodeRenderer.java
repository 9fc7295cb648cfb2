/*
 * Passes scale and opacity values for tag nodes to native code, pairing each with the renderer
 * handle the given ContentView holds at call time; the native library loads when the class
 * initializes.
 */
package com.cyvotor.portra.render;

import com.cyvotor.portra.view.ContentView;

public class NodeRenderer {
    static {
        System.loadLibrary("portra-native-lib");
    }

    private ContentView mContentView;

    public NodeRenderer(ContentView contentView) {
        mContentView = contentView;
    }

    /**
     * Synchronized on this instance, so calls through one NodeRenderer never overlap.
     */
    public synchronized void setTagNodeScale(float scale) {
        setTagNodeScale(mContentView.getContentRendererHandle(), scale);
    }

    public synchronized void setTagNodeOpacity(float opacity) {
        setTagNodeOpacity(mContentView.getContentRendererHandle(), opacity);
    }

    private static native void setTagNodeScale(long handle, float scale);

    private static native void setTagNodeOpacity(long handle, float opacity);
}
