// Stand-in for the native effects engine (libkuru): a renderer, not rebuilt. This Robolectric
// shadow gives KuruEngine's native methods plain Java behaviour: engine handles from a counter,
// and the asset path and the released handles recorded so tests can read them.
// KuruTouchExtension's natives are left to Robolectric, which makes them accept their calls.
package stub.engine;

import android.content.res.AssetManager;

import com.linecorp.kuru.KuruEngine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashSet;
import java.util.Set;

@Implements(KuruEngine.class)
public class ShadowKuruEngine {
    private static long nextHandle = 1;
    private static String assetPath;
    private static final Set<Long> released = new HashSet<>();

    @Implementation
    public static synchronized long createEngine() {
        return nextHandle++;
    }

    @Implementation
    public static void active(long engineHandle) {
    }

    @Implementation
    public static synchronized void internalRelease(long engineHandle) {
        released.add(engineHandle);
    }

    @Implementation
    protected static synchronized void internalSetAssetmanager(AssetManager assetManager, String path) {
        assetPath = path;
    }

    /** The path last handed over with the asset manager, or null. */
    public static synchronized String assetPath() {
        return assetPath;
    }

    /** Whether this engine handle was released. */
    public static synchronized boolean released(long engineHandle) {
        return released.contains(engineHandle);
    }

    /** Clears what the whole engine stand-in recorded; static state outlives a test. */
    public static synchronized void reset() {
        nextHandle = 1;
        assetPath = null;
        released.clear();
        ShadowKuruContentView.reset();
        ShadowContentView.reset();
        ShadowImageFrameProvider.reset();
        ShadowNodeRenderer.reset();
    }
}
