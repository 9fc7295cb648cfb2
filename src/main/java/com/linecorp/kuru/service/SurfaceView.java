/*
 * A GLSurfaceView that is its own GLES 2.0 renderer: each frame it clears to black and resets the
 * viewport to the size recorded in onSurfaceChanged. It renders on demand until start() switches
 * to continuous mode, and stop() switches back. GlUtils holds helpers for direct float buffers,
 * textures, shaders, render-target framebuffers and drawing a textured quad. createFramebuffer and
 * drawTexture save and restore the framebuffer binding, and drawTexture also saves and restores
 * the viewport, so either can run in the middle of a frame. SurfaceListener is the callback set
 * that frame providers implement.
 */
package com.linecorp.kuru.service;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer {
    /**
     * Set in onSurfaceChanged and reused by onDrawFrame to restore the full-surface viewport.
     */
    protected int mSurfaceWidth;
    protected int mSurfaceHeight;

    /**
     * Both frame providers here create their GL objects in onSizeChanged, only refresh their
     * matrices in onLayoutChanged, and free their resources in release.
     */
    public interface SurfaceListener {
        void onSizeChanged(int displayOrientation, int deviceOrientation);
        void onLayoutChanged(int displayOrientation, int deviceOrientation);
        void release();
    }

    public static class Size {
        private int width;
        private int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    public static class GlUtils {
        public static FloatBuffer createFloatBuffer(float[] coords) {
            // Four bytes per float. GL reads pointer data straight from a direct buffer, and
            // native byte order lets it read the floats correctly.
            ByteBuffer buffer = ByteBuffer.allocateDirect(coords.length * 4);
            buffer.order(ByteOrder.nativeOrder());
            FloatBuffer fb = buffer.asFloatBuffer();
            fb.put(coords);
            ((Buffer) fb).position(0);
            return fb;
        }

        /**
         * Leaves the new texture bound to type. createFramebuffer relies on this, because its
         * glTexImage2D call acts on whichever texture is bound.
         */
        public static int createTexture(int type) {
            int[] textures = new int[1];

            GLES20.glGenTextures(1, textures, 0);
            GLES20.glBindTexture(type, textures[0]);
            GLES20.glTexParameteri(type, GLES20.GL_TEXTURE_WRAP_S,
                    GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(type, GLES20.GL_TEXTURE_WRAP_T,
                    GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(type, GLES20.GL_TEXTURE_MIN_FILTER,
                    GLES20.GL_NEAREST);
            GLES20.glTexParameteri(type, GLES20.GL_TEXTURE_MAG_FILTER,
                    GLES20.GL_NEAREST);

            return textures[0];
        }

        /**
         * On a compile failure the shader is deleted and 0 is returned, so callers receive 0
         * rather than an unusable shader id.
         */
        public static int createShader(String source, int shaderType) {
            int shader = GLES20.glCreateShader(shaderType);
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int[] compiled = { 0 };
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
            if (compiled[0] == 0) {
                GLES20.glDeleteShader(shader);
                shader = 0;
            }
            return shader;
        }

        /**
         * renderTexture must have room for at least one element; the new color texture's id is
         * written to index 0 and the framebuffer id is returned.
         */
        public static int createFramebuffer(int width, int height,
                                            int[] renderTexture) {
            int[] previousFrameBuffer = new int[1];
            GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previousFrameBuffer, 0);

            int[] frameBuffer = new int[1];
            GLES20.glGenFramebuffers(1, frameBuffer, 0);

            int _renderTexture = createTexture(GLES20.GL_TEXTURE_2D);

            // A null data pointer allocates width × height RGBA storage without uploading any
            // pixels.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height,
                    0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            renderTexture[0] = _renderTexture;

            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, _renderTexture, 0);

            // check framebuffer completeness, then restore the previous binding
            int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
            if (status == GLES20.GL_FRAMEBUFFER_COMPLETE) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previousFrameBuffer[0]);
            } else {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previousFrameBuffer[0]);
            }

            return frameBuffer[0];
        }

        public static void deleteTexture(int texture) {
            int[] textures = new int[1];
            textures[0] = texture;
            GLES20.glDeleteTextures(1, textures, 0);
        }

        public static void deleteFramebuffer(int framebuffer) {
            int[] framebuffers = new int[1];
            framebuffers[0] = framebuffer;
            GLES20.glDeleteFramebuffers(1, framebuffers, 0);
        }

        /**
         * The program must declare the attributes vPosition and vTexCoord and the sampler uniform
         * sTexture. Each FloatBuffer must hold four vertices of two floats each, drawn as a
         * triangle strip.
         */
        public static void drawTexture(int framebuffer, int width, int height,
                                       int program, int texture, int type, FloatBuffer screenVertices, FloatBuffer sourceTextureCoords) {
            // store current framebuffer & viewport range
            int[] _framebuffer = new int[4];
            GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, _framebuffer, 0);
            int previousFramebuffer = _framebuffer[0];
            // The same array now receives the viewport's x, y, width and height, which overwrites
            // the framebuffer id at index 0; that id was copied out on the line above first.
            GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, _framebuffer, 0);

            GLES20.glViewport(0, 0, width, height);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);

            GLES20.glUseProgram(program);
            final int vPositionLocation = GLES20.glGetAttribLocation(program,
                    "vPosition");
            final int vTexCoordLocation = GLES20.glGetAttribLocation(program,
                    "vTexCoord");
            final int sOesTextureSamplerLocation = GLES20.glGetUniformLocation(
                    program, "sTexture");
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(type, texture);
            GLES20.glUniform1i(sOesTextureSamplerLocation, 0); // sTexture refers to texture unit 0
            // Unbinding the buffer objects makes GL treat the FloatBuffers passed below as
            // client-side arrays rather than as offsets into a bound buffer.
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);

            // Enable generic vertex attribute array defined by this shader
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
            GLES20.glEnableVertexAttribArray(vPositionLocation);
            GLES20.glEnableVertexAttribArray(vTexCoordLocation);
            // A stride of 2 * 4 bytes matches two tightly packed floats per vertex.
            GLES20.glVertexAttribPointer(vPositionLocation, 2,
                    GLES20.GL_FLOAT, false, 2 * 4, screenVertices);
            GLES20.glVertexAttribPointer(vTexCoordLocation, 2,
                    GLES20.GL_FLOAT, false, 2 * 4, sourceTextureCoords);
            // Draw the quad
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

            GLES20.glDisableVertexAttribArray(vPositionLocation);
            GLES20.glDisableVertexAttribArray(vTexCoordLocation);
            // Done -- unbind texture
            GLES20.glBindTexture(type, 0);

            // Puts back the framebuffer and viewport that were current on entry.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previousFramebuffer);
            GLES20.glViewport(_framebuffer[0], _framebuffer[1],
                    _framebuffer[2], _framebuffer[3]);
        }
    }

    public SurfaceView(Context context) {
        this(context, null);
    }

    public SurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeGLES();
    }

    /**
     * Requests a GLES 2.0 context, makes this view its own renderer, and starts in on-demand
     * rendering.
     */
    private void initializeGLES() {
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public void start() {
        setRenderMode(RENDERMODE_CONTINUOUSLY);
    }

    public void stop() {
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Reports whether continuous rendering is on, which is how start() and stop() are told apart.
     */
    public boolean isStarted() {
        return getRenderMode() == RENDERMODE_CONTINUOUSLY;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

        // cull back faces
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glCullFace(GLES20.GL_BACK);
        // The quad vertex order used by CameraFrameProvider winds clockwise, so it counts as
        // front-facing and is not culled.
        GLES20.glFrontFace(GLES20.GL_CW);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        GLES20.glViewport(0, 0, mSurfaceWidth, mSurfaceHeight);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // reset framebuffer binding to default
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // The full-surface viewport is restored every frame, since other code may have changed it
        // during the last frame.
        GLES20.glViewport(0, 0, mSurfaceWidth, mSurfaceHeight);
    }
}
