// Stand-in for the native effects engine (libkuru): a renderer, not rebuilt. This Robolectric
// shadow gives KuruEngine's native methods plain Java behaviour: engine handles from a counter,
// and the asset path recorded so tests can read it. KuruTouchExtension's natives are left to
// Robolectric, which makes them accept their calls.
package stub.engine;

import android.content.res.AssetManager;

import com.linecorp.kuru.KuruEngine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(KuruEngine.class)
public class ShadowKuruEngine {
    private static long nextHandle = 1;
    private static String assetPath;

    @Implementation
    public static synchronized long createEngine() {
        return nextHandle++;
    }

    @Implementation
    public static void active(long engineHandle) {
    }

    @Implementation
    public static void internalRelease(long engineHandle) {
    }

    @Implementation
    protected static synchronized void internalSetAssetmanager(AssetManager assetManager, String path) {
        assetPath = path;
    }

    /** The path last handed over with the asset manager, or null. */
    public static synchronized String assetPath() {
        return assetPath;
    }

    /** Clears what the whole engine stand-in recorded; static state outlives a test. */
    public static synchronized void reset() {
        nextHandle = 1;
        assetPath = null;
        ShadowKuruContentView.reset();
        ShadowContentView.reset();
        ShadowImageFrameProvider.reset();
        ShadowNodeRenderer.reset();
    }
}
