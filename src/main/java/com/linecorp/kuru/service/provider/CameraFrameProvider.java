/*
 * Brings the camera's 1280×720 preview into GL. Frames land on a SurfaceTexture backed by an
 * external OES texture, and updateTexture copies them into an RGBA framebuffer texture, which
 * getTextureId exposes. At the same time, onPreviewFrame hands the raw preview bytes to the
 * listener. The flags textureUpdatePending and frameReady pair the two paths: a texture is
 * latched, then one byte frame is delivered, then the draw happens. onSizeChanged builds the GL
 * objects and opens the camera, and release frees them. updateMatrix rebuilds the transform from
 * scale, display rotation, sensor orientation and facing.
 */
package com.linecorp.kuru.service.provider;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.linecorp.kuru.service.FrameProvider;
import com.linecorp.kuru.service.SurfaceView;
import com.linecorp.kuru.service.camera.CameraListener;

import java.nio.FloatBuffer;

public class CameraFrameProvider extends FrameProvider implements Camera.PreviewCallback {
    /**
     * These are matched to VERTEX_COORDS by index. The bottom-left vertex samples v = 1 and the
     * top-left samples v = 0, so the image is flipped vertically when it is drawn into the
     * framebuffer.
     */
    private static final FloatBuffer TEX_COORDS = SurfaceView.GlUtils.createFloatBuffer(
            new float[]{
                    0f, 1f,
                    0f, 0f,
                    1f, 1f,
                    1f, 0f,
            }
    );

    /**
     * A full clip-space quad in triangle-strip order; its first triangle winds clockwise.
     */
    private static final FloatBuffer VERTEX_COORDS = SurfaceView.GlUtils.createFloatBuffer(
                    new float[]{
                            -1f, -1f,
                            -1f,  1f,
                             1f, -1f,
                             1f,  1f,
                    }
    );

    /**
     * This array is static, so every instance shares it. updateMatrix assigns a new array instead
     * of editing this one, so getTransformMatrix must be called again after any change.
     */
    private static float[] matrix = new float[16];

    static {
        Matrix.setIdentityM(matrix, 0);
    }

    private Camera camera;
    private SurfaceTexture surfaceTexture;

    private int program;
    private int vertexShader;
    private int fragmentShader;
    private int oesTexture;
    private int framebuffer;
    private int texture;
    private int sensorOrientation = 0;
    private int displayRotation = 0;
    private int facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    /**
     * Starts as true so the first updateTexture draws right away. After that each draw clears it,
     * and only onPreviewFrame sets it again. Both this flag and textureUpdatePending are volatile
     * because the preview callback and updateTexture both read and write them.
     */
    private volatile boolean frameReady = true;
    private boolean previewing = false;
    private volatile boolean textureUpdatePending = false;
    private CameraListener cameraListener;

    @Override
    public float[] getTransformMatrix() {
        return matrix;
    }

    @Override
    public int getTextureId() {
        return texture;
    }

    public int getFacing() {
        return facing;
    }

    public void restartPreview() {
        startPreview(facing);
    }

    /**
     * Only records the request and the facing; the camera is not reopened here. If the camera or
     * surface texture does not exist yet, openCamera starts the preview later because previewing
     * is already true.
     */
    public void startPreview(int facing) {
        previewing = true;
        this.facing = facing;
        if (camera != null && surfaceTexture != null) {
            camera.startPreview();
        }
    }

    public void stopPreview() {
        previewing = false;

        if (camera != null) {
            camera.stopPreview();
        }
    }

    /**
     * Releases the current camera and opens the one for the new facing; returns false if the open
     * fails.
     */
    public boolean switchCamera(int facing) {
        return openCamera(facing);
    }

    private boolean reopenCamera() {
        return openCamera(facing);
    }

    /**
     * Releases any open camera first. On any exception it notifies cameraListener and returns
     * false.
     */
    private boolean openCamera(int facing) {
        if (camera != null) {
            releaseCamera();
        }

        try {
            this.facing = facing;
            // The facing constant is passed as Camera.open's camera id argument.
            camera = Camera.open(facing);

            Camera.Parameters params = camera.getParameters();
            if (facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }

            // The fixed 1280×720 size matches the sizes hard-coded in onPreviewFrame,
            // updateTexture, getWidth, getHeight and onSizeChanged.
            params.setPreviewSize(1280, 720);
            camera.setParameters(params);
            camera.setPreviewTexture(surfaceTexture);

            // The preview starts here only if startPreview or restartPreview was called earlier.
            if (previewing) {
                camera.startPreview();
            }

            // stride = 16 × ceil(1280 / 16) = 1280. size = 1280 × 720 + 2 × (1280 / 2 / 16) × 16 ×
            // 360 = 921600 + 460800 = 1382400 bytes: a full Y plane plus two half-width,
            // half-height chroma planes.
            int stride = 16 * (int) Math.ceil(1280 / 16.0);
            int size = stride * 720 + 2 * (stride / 2 / 16) * 16 * (720 / 2);
            // Only one buffer is queued, so the camera delivers the next frame only after
            // onPreviewFrame gives this buffer back.
            camera.addCallbackBuffer(new byte[size]); // for Y, U, V
            camera.setPreviewCallbackWithBuffer(this);

            // The sensor orientation must be read before updateMatrix, because the rotation is
            // computed from it.
            sensorOrientation = getCameraOrientation(facing);
            updateMatrix();
            if (cameraListener != null) {
                cameraListener.onCameraOpen();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            if (cameraListener != null) {
                cameraListener.onCameraOpenError(e);
            }
            return false;
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // Clearing the callback first stops frames from arriving while the camera shuts down.
            camera.setPreviewCallbackWithBuffer(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Bytes are delivered only after updateTexture has latched a texture and the previous draw
        // has consumed the last delivery; otherwise the frame is dropped. The width, height and
        // stride passed are always 1280, 720 and 1280, whatever the display rotation.
        if (textureUpdatePending && !frameReady) {
            if (listener != null) {
                listener.onFrameDataReceived(data, 1280, 720, 1280);
            }
            frameReady = true;
        }

        // Here camera is the callback parameter, which shadows the field. Returning the buffer
        // lets the camera fill it with the next frame.
        if (camera != null) {
            camera.addCallbackBuffer(data);
        }
    }

    @Override
    public boolean updateTexture(int rotation) {
        // Storing the rotation here changes what getWidth and getHeight return.
        this.displayRotation = rotation;

        // Latches at most one new camera image per cycle, so the texture does not move ahead while
        // waiting for the matching bytes.
        if (!textureUpdatePending) {
            if (surfaceTexture != null) {
                surfaceTexture.updateTexImage();
            }
            textureUpdatePending = true;
        }

        if (!frameReady) {
            return false;
        }

        // Renders the external OES texture into the 1280×720 framebuffer texture, which is what
        // getTextureId returns.
        SurfaceView.GlUtils.drawTexture(framebuffer, 1280, 720, program, oesTexture,
                GLES11Ext.GL_TEXTURE_EXTERNAL_OES, VERTEX_COORDS, TEX_COORDS);

        textureUpdatePending = false;
        frameReady = false;
        return true;
    }

    @Override
    public int getWidth() {
        // For example, rotation 0 gives 720 wide and 1280 high, and rotation 90 gives 1280 wide
        // and 720 high.
        return isLandscape() ? 720 : 1280;
    }

    @Override
    public int getHeight() {
        return isLandscape() ? 1280 : 720;
    }

    @Override
    public int getDisplayRotation(int rotation) {
        if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            rotation = 360 - rotation;
        }
        return (sensorOrientation - rotation + 360) % 360;
    }

    @Override
    public int getInverseRotation(int rotation) {
        if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            rotation = 360 - rotation;
        }
        return (360 - rotation + 360) % 360;
    }

    @Override
    public boolean isMirrored() {
        return facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    private boolean isLandscape() {
        // Any rotation other than 90 or 270 counts, including 0 and 180.
        return displayRotation != 90 && displayRotation != 270;
    }

    @Override
    public void onLayoutChanged(int displayOrientation, int deviceOrientation) {
        displayRotation = displayOrientation;
        updateMatrix();
    }

    @Override
    public void onSizeChanged(int displayOrientation, int deviceOrientation) {
        // This makes GL calls, so it must run where the GL context is current. The SurfaceTexture
        // has to exist before reopenCamera, because openCamera hands it to setPreviewTexture.
        displayRotation = displayOrientation;
        oesTexture = SurfaceView.GlUtils.createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        surfaceTexture = new SurfaceTexture(oesTexture);

        vertexShader = SurfaceView.GlUtils.createShader(
                "attribute vec2 vPosition;\n" +
                        "attribute vec2 vTexCoord;\n" +
                        "varying vec2 texCoord;\n" +
                        "\n" +
                        "void main(void)\n" +
                        "{\n" +
                        "    texCoord = vTexCoord;\n" +
                        "    gl_Position = vec4(vPosition.x, vPosition.y, 0.0, 1.0);\n" +
                        "}",
                GLES20.GL_VERTEX_SHADER);

        fragmentShader = SurfaceView.GlUtils.createShader(
                "#extension GL_OES_EGL_image_external : require\n" +
                "precision mediump float;\n" +
                "uniform samplerExternalOES sTexture;\n" +
                "varying vec2 texCoord;\n" +
                "\n" +
                "void main(void) {\n" +
                "    gl_FragColor = texture2D(sTexture, vec2(texCoord.x, texCoord.y));\n" +
                "}",
                GLES20.GL_FRAGMENT_SHADER);

        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);

        int[] _texture = new int[1];
        framebuffer = SurfaceView.GlUtils.createFramebuffer(1280, 720, _texture);
        texture = _texture[0];
        // The camera is reopened last, once the texture and framebuffer it feeds exist.
        reopenCamera();
    }

    @Override
    public void release() {
        // The camera is released before the SurfaceTexture, so no frames arrive at a texture that
        // has already been released.
        releaseCamera();

        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }

        SurfaceView.GlUtils.deleteTexture(oesTexture);
        SurfaceView.GlUtils.deleteFramebuffer(framebuffer);
        SurfaceView.GlUtils.deleteTexture(texture);
        framebuffer = 0;
        texture = 0;

        GLES20.glDetachShader(program, vertexShader);
        GLES20.glDetachShader(program, fragmentShader);
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        GLES20.glDeleteProgram(program);
    }

    /**
     * scaleM and rotateM post-multiply, so a vertex is mirrored (front camera only) first, then
     * rotated, then scaled. Example: rotation 0 gives an aspect ratio of 720 / 1280 = 0.5625; with
     * scale 1 that makes s about 1.778, so y is scaled by 1.778.
     */
    private void updateMatrix() {
        matrix = new float[16];
        android.opengl.Matrix.setIdentityM(matrix, 0);
        float s = getFitScale();
        if (s < 1.0f) {
            android.opengl.Matrix.scaleM(matrix, 0, 1 / s, 1.0f, 1.0f);
        } else {
            android.opengl.Matrix.scaleM(matrix, 0, 1.0f, s, 1.0f);
        }
        android.opengl.Matrix.rotateM(matrix, 0, computeRotation(displayRotation, sensorOrientation, facing),
                0.0f, 0.0f, 1.0f);

        if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            android.opengl.Matrix.scaleM(matrix, 0, 1.0f, -1.0f, 1.0f);
        }
    }

    /**
     * Both supported facings give displayRotation − sensorOrientation, which can be negative (0 −
     * 270 = −270); rotateM accepts any angle. Any other facing throws
     * UnsupportedOperationException.
     */
    private static int computeRotation(int displayRotation, int cameraSensorOrientation, int cameraLensFacing) {
        int result = 0;
        switch (cameraLensFacing) {
            case Camera.CameraInfo.CAMERA_FACING_BACK:
                result = displayRotation - cameraSensorOrientation;
                break;
            case Camera.CameraInfo.CAMERA_FACING_FRONT:
                result = displayRotation - cameraSensorOrientation;
                break;
            default:
                throw new UnsupportedOperationException("Unsupported Facing");
        }

        return result;
    }

    /**
     * Returns the orientation of the first camera whose facing matches, or 0 if none does.
     */
    private int getCameraOrientation(int facing) {
        int orientation = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                orientation = info.orientation;
                break;
            }
        }

        return orientation;
    }

    @Override
    public void setScale(float scale) {
        super.setScale(scale);
        updateMatrix();
    }

    public boolean isPreviewing() {
        return previewing;
    }

    public void setCameraListener(CameraListener listener) {
        this.cameraListener = listener;
    }
}
