/*
 * Callbacks for when a frame provider is attached and when its raw frame bytes are ready.
 */
package com.linecorp.kuru.service;

public interface ProviderListener {
    void onProviderAttached(FrameProvider frameProvider);
    void onFrameReady(FrameProvider frameProvider, byte[] data,
                      int width, int height, int stride, boolean mirror, int rotation, int facing);
}
