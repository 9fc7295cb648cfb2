// Stand-in for the native effects engine (libkuru): a renderer, not rebuilt. This Robolectric
// shadow gives KuruEngine's native methods plain Java behaviour: engine handles from a counter,
// and the calls recorded so tests can read them.
package stub.engine;

import android.content.res.AssetManager;

import com.linecorp.kuru.KuruEngine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(KuruEngine.class)
public class ShadowKuruEngine {
    private static long nextHandle = 1;
    private static long activeEngine;
    private static final List<Long> released = new ArrayList<>();
    private static String assetPath;

    @Implementation
    public static synchronized long createEngine() {
        return nextHandle++;
    }

    @Implementation
    public static synchronized void active(long engineHandle) {
        activeEngine = engineHandle;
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

    /** The handle last made active, or 0. */
    public static synchronized long activeEngine() {
        return activeEngine;
    }

    /** The handles released so far, in order. */
    public static synchronized List<Long> releasedEngines() {
        return new ArrayList<>(released);
    }

    public static synchronized void reset() {
        nextHandle = 1;
        activeEngine = 0;
        released.clear();
        assetPath = null;
    }
}
