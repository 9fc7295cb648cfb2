// Stand-in for the native effects engine's content renderer (libkuru-service): a renderer, not
// rebuilt. This Robolectric shadow hands out renderer handles from a counter, records the
// load and render calls per handle, and keeps the added content folders in a list.
package stub.engine;

import com.linecorp.kuru.service.KuruContentView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(KuruContentView.class)
public class ShadowKuruContentView extends ShadowGLSurfaceView {
    private static long nextHandle = 1;
    private static final Map<Long, Integer> loadedIndex = new HashMap<>();
    private static final Map<Long, Integer> lastTexture = new HashMap<>();
    private static final Map<Long, Integer> renders = new HashMap<>();
    private static final List<String> contents = new ArrayList<>();

    @Implementation
    protected static synchronized long nativeCreateContentRenderer() {
        return nextHandle++;
    }

    @Implementation
    protected static synchronized void nativeLoadContent(long rendererHandle, int contentIndex) {
        loadedIndex.put(rendererHandle, contentIndex);
    }

    @Implementation
    protected static synchronized void nativeRender(long rendererHandle, int textureId, float width, float height, float[] transformMatrix) {
        lastTexture.put(rendererHandle, textureId);
        renders.merge(rendererHandle, 1, Integer::sum);
    }

    @Implementation
    protected static void nativeReleaseContentRenderer(long rendererHandle) {
    }

    @Implementation
    protected static synchronized int nativeAddContents(String[] paths) {
        if (paths != null) {
            for (String path : paths) {
                contents.add(path);
            }
        }
        return contents.size();
    }

    @Implementation
    protected static synchronized String nativeGetContentThumbnailPath(int index) {
        if (index < 0 || index >= contents.size()) {
            return null;
        }
        return contents.get(index) + "/thumbnail.png";
    }

    /** The content index last loaded on this renderer handle, or null. */
    public static synchronized Integer loadedIndex(long rendererHandle) {
        return loadedIndex.get(rendererHandle);
    }

    /** The texture id last rendered on this renderer handle, or null. */
    public static synchronized Integer lastTextureId(long rendererHandle) {
        return lastTexture.get(rendererHandle);
    }

    /** How many frames were rendered on this renderer handle. */
    public static synchronized int renderCount(long rendererHandle) {
        return renders.getOrDefault(rendererHandle, 0);
    }

    public static synchronized void reset() {
        nextHandle = 1;
        loadedIndex.clear();
        lastTexture.clear();
        renders.clear();
        contents.clear();
    }
}
