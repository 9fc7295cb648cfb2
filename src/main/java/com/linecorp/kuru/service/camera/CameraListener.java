/*
 * No-op camera callbacks for open, open failure and close; subclasses override what they need.
 */
package com.linecorp.kuru.service.camera;

public class CameraListener {
    public void onCameraOpen() {    }
    public void onCameraOpenError(Exception e) {    }
    public void onCameraClose() {    }
}
