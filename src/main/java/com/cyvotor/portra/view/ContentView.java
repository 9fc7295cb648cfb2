/*
 * Draws content through a native renderer each frame. loadContent only records the wanted content;
 * the next renderFrame loads it natively, calls onPreRenderLoaded, draws, then queues onLoaded for
 * the main thread. capture arms a flag that the next frame consumes after drawing, producing a
 * vertically flipped Bitmap. Surface change or destruction forces a reload.
 */
package com.cyvotor.portra.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.linecorp.kuru.service.KuruContentView;
import com.cyvotor.portra.model.ContentBase;

import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

public class ContentView extends KuruContentView {
    private native void nativeRender(long handle, int frameIndex, float x, float y, float[] landmarkData);

    private static native void nativeLoadContent(long handle, String name, String landmarkName);

    private static native byte[] nativeCaptureImageBuffer(long handle);

    /**
     * Written by loadContent from any thread and read once per frame; volatile so the rendering
     * thread sees the latest value.
     */
    private volatile ContentBase mCurrentContent;
    /**
     * Touched only by renderFrame and the surface callbacks; null forces the next frame to load
     * mCurrentContent again.
     */
    private ContentBase mPrevContent;
    private Context mContext;
    private ContentLoadedListener mContentLoadedListener;
    private ContentCaptureListener mContentCaptureListener;
    /**
     * Zero width or height means unset: the next frame adopts its own size and keeps it for later
     * frames.
     */
    private int mFrameBufferHeight = 0;
    private int mFrameBufferWidth = 0;
    private boolean mIsCaptrue = false;

    /**
     * Guards mIsCaptrue and mContentCaptureListener between capture and renderFrame.
     */
    protected final Object mSync = new Object();

    static {
        System.loadLibrary("portra-native-lib");
    }

    public interface ContentLoadedListener {
        void onLoaded(ContentBase s);
        void onPreRenderLoaded(long handle);
    }

    public interface ContentCaptureListener {
        void onCapture(Bitmap bitmap);
    }

    public ContentView(Context context) {
        super(context);
        mContext = context;
    }

    public ContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public void capture(ContentCaptureListener l) {
        // Arms a one-shot capture that the next rendered frame consumes. A second call before that
        // frame replaces the first listener. Armed under the lock that the render thread takes.
        synchronized (mSync) {
            mContentCaptureListener = l;
            mIsCaptrue = true;
        }
        requestRender();
    }

    /**
     * Later frames render and capture at this size; zero in either restores adopting the size
     * renderFrame is given.
     */
    public void setFrameBufferSize(int frameBufferWidth, int frameBufferHeight) {
        mFrameBufferWidth = frameBufferWidth;
        mFrameBufferHeight = frameBufferHeight;
    }

    @Override
    protected void renderFrame(int landmarkFrame, int width, int height, float[] landmarks) {
        boolean changed = false;
        // Read once, so a loadContent on another thread cannot split the load from its record.
        ContentBase content = mCurrentContent;
        // Reference comparison: handing loadContent the same object again causes no reload, while
        // an equal but distinct object does.
        if (content != mPrevContent) {
            // Assets give a metadata path directly; other content resolves its metadata file.
            if (content.isAsset()) {
                nativeLoadContent(mContentRendererHandle, content.getName(), content.getMetadataPath());
            } else {
                nativeLoadContent(mContentRendererHandle, content.getName(), content.getMetaDataFile(mContext).getAbsolutePath());
            }
            mPrevContent = content;
            changed = true;
            preRenderContentLoaded(mContentRendererHandle);
        }

        // E.g. a first frame of 720x1280 stores that size; a later frame passed 1080x1920 still
        // renders 720x1280.
        if(mFrameBufferWidth > 0 && mFrameBufferHeight > 0) {
            width = mFrameBufferWidth;
            height = mFrameBufferHeight;
        } else {
            mFrameBufferWidth = width;
            mFrameBufferHeight = height;
        }

        nativeRender(mContentRendererHandle, landmarkFrame, width, height, landmarks);
        synchronized (mSync) {
            if (mIsCaptrue) {
                mIsCaptrue = false;
                byte[] capture = nativeCaptureImageBuffer(mContentRendererHandle);
                // The buffer must hold at least width*height*4 bytes for this ARGB_8888 copy, or
                // copyPixelsFromBuffer throws.
                Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                out.copyPixelsFromBuffer(ByteBuffer.wrap(capture));

                Matrix m = new Matrix();
                // Flips vertically so the buffer's first row becomes the bottom row of the
                // captured image.
                m.setScale(1, -1);
                Bitmap capturedBitmap = Bitmap.createBitmap(out, 0, 0, out.getWidth(), out.getHeight(), m, true);
                if (out != null) {
                    out.recycle();
                }

                // The listener runs on the rendering thread while mSync is held, so a concurrent
                // capture call waits for it to return.
                if (mContentCaptureListener != null) {
                    mContentCaptureListener.onCapture(capturedBitmap);
                    mContentCaptureListener = null;
                }
            }
        }
        // onLoaded fires only after the new content has been drawn and any capture taken, and
        // reaches the main thread through the task.
        if (changed && mContentLoadedListener != null) {
            new ContentLoadTask().execute(content);
        }
    }

    class ContentLoadTask extends AsyncTask<ContentBase, Void, ContentBase> {
        @Override
        protected ContentBase doInBackground(ContentBase... content) {
            // Returns its argument unchanged; the task only moves delivery to onPostExecute on the
            // main thread.
            return content[0];
        }

        @Override
        protected void onPostExecute(ContentBase content) {
            if (mContentLoadedListener != null) {
                mContentLoadedListener.onLoaded(content);
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);
        // The new renderer gets the current content on its first frame.
        mPrevContent = null;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
        mPrevContent = null;
    }

    public void setContentLoadListener(ContentLoadedListener l) {
        mContentLoadedListener = l;
    }

    public void loadContent(ContentBase content) {
        mCurrentContent = content;
    }

    public long getContentRendererHandle() {
        return mContentRendererHandle;
    }

    public void preRenderContentLoaded(long handle) {
        if(mContentLoadedListener != null) {
            mContentLoadedListener.onPreRenderLoaded(handle);
        }
    }
}
