package com.linecorp.kuru.service;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import javax.microedition.khronos.opengles.GL10;

public class KuruContentView extends KuruView {
    protected long mContentRendererHandle = 0;
    /**
     * volatile because loadContent may write it from another thread while renderFrame reads it on
     * the GL thread.
     */
    private volatile int mContentIndex = 0;
    /**
     * -1 matches no content, so the first frame after a renderer is created always loads
     * mContentIndex, e.g. content 0 on a fresh view.
     */
    private int mCurrentContentIndex = -1;

    static {
        System.loadLibrary("kuru-service");
    }

    public interface ContentLoadedListener {
        void onContentLoaded(int contentIndex);
    }

    /**
     * Nothing is loaded in the background: doInBackground only records the index, and
     * onPostExecute runs the listener on the main thread.
     */
    class ContentLoadTask extends AsyncTask<Integer, Void, Void> {
        private int loadedIndex = -1;
        @Override
        protected Void doInBackground(Integer... integers) {
            loadedIndex = integers[0];
            return null;
        }

        protected void onPostExecute(Void result) {
            // Read again here because the listener may have been replaced or cleared since the
            // task was started.
            if(mContentLoadedListener != null) {
                mContentLoadedListener.onContentLoaded(loadedIndex);
            }
        }
    };

    private ContentLoadedListener mContentLoadedListener;

    public KuruContentView(Context context) {
        super(context);
    }

    public KuruContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContentLoadListener(ContentLoadedListener listener) {
        this.mContentLoadedListener = listener;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);
        // A new renderer handle is created on every surface change, after the one before it is
        // released; the next frame loads the current content into it.
        if (mContentRendererHandle != 0) {
            nativeReleaseContentRenderer(mContentRendererHandle);
        }
        mContentRendererHandle = nativeCreateContentRenderer();
        // The new renderer has nothing loaded, so the next frame must reload the current index.
        mCurrentContentIndex = -1;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
        nativeReleaseContentRenderer(mContentRendererHandle);
        // Cleared so that a later surface change does not release the same handle a second time.
        mContentRendererHandle = 0;
    }

    @Override
    protected void renderFrame(int textureId, int width, int height, float[] transformMatrix) {
        boolean needNotify = false;
        // Read once, so a loadContent on another thread cannot split the load from its record.
        int contentIndex = mContentIndex;

        if(contentIndex != mCurrentContentIndex) {
            needNotify = true;
            nativeLoadContent(mContentRendererHandle, contentIndex);
            mCurrentContentIndex = contentIndex;
        }

        // Runs every frame whether or not content was just loaded.
        nativeRender(mContentRendererHandle, textureId, width, height, transformMatrix);

        if(needNotify) {
            if (mContentLoadedListener != null) {
                // Only frames that loaded new content notify, and only when a listener is set at
                // that moment.
                new ContentLoadTask().execute(contentIndex);
            }
        }
    }

    public void loadContent(int index) {
        // Only records the request; the load happens on the next renderFrame on the GL thread.
        mContentIndex = index;
    }

    public int addContents(String[] paths) {
        // Returns the native result unchanged.
        return nativeAddContents(paths);
    }

    public String getContentThumbnail(int index) {
        return nativeGetContentThumbnailPath(index);
    }

    private static native long nativeCreateContentRenderer();
    private static native void nativeLoadContent(long rendererHandle, int contentIndex);
    private static native void nativeRender(long rendererHandle, int textureId, float width, float height, float[] transformMatrix);
    private static native void nativeReleaseContentRenderer(long rendererHandle);

    private static native int nativeAddContents(String[] paths);
    private static native String nativeGetContentThumbnailPath(int index);
}
