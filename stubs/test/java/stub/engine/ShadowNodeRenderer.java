// Stand-in for the native effects engine's node settings (libportra-native-lib): a renderer, not
// rebuilt. This Robolectric shadow records the last scale and opacity per renderer handle.
package stub.engine;

import com.cyvotor.portra.render.NodeRenderer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

@Implements(NodeRenderer.class)
public class ShadowNodeRenderer {
    private static final Map<Long, Float> scales = new HashMap<>();
    private static final Map<Long, Float> opacities = new HashMap<>();

    @Implementation
    protected static synchronized void setTagNodeScale(long handle, float scale) {
        scales.put(handle, scale);
    }

    @Implementation
    protected static synchronized void setTagNodeOpacity(long handle, float opacity) {
        opacities.put(handle, opacity);
    }

    /** The last scale set for this renderer handle, or null. */
    public static synchronized Float scale(long handle) {
        return scales.get(handle);
    }

    /** The last opacity set for this renderer handle, or null. */
    public static synchronized Float opacity(long handle) {
        return opacities.get(handle);
    }

    public static synchronized void reset() {
        scales.clear();
        opacities.clear();
    }
}
