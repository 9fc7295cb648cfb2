// Stand-in for the native effects engine's portra renderer (libportra-native-lib): a renderer,
// not rebuilt. This Robolectric shadow records the content loaded per renderer handle and
// "renders" by drawing the input texture (see ShadowImageFrameProvider) scaled, nearest
// neighbour, into a width x height RGBA buffer, bottom row first as glReadPixels gives it; the
// capture returns that buffer.
package stub.engine;

import com.cyvotor.portra.view.ContentView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

import java.util.HashMap;
import java.util.Map;

// Not a subclass of ShadowKuruContentView: that one's static nativeRender has the same
// parameters as ContentView's instance nativeRender, which Java does not allow in one hierarchy.
@Implements(ContentView.class)
public class ShadowContentView extends ShadowGLSurfaceView {
    private static final Map<Long, byte[]> frames = new HashMap<>();
    private static final Map<Long, int[]> frameSizes = new HashMap<>();
    private static final Map<Long, Integer> lastTexture = new HashMap<>();
    private static final Map<Long, String> loadedName = new HashMap<>();

    @Implementation
    protected void nativeRender(long handle, int frameIndex, float x, float y, float[] landmarkData) {
        int width = Math.max(0, (int) x);
        int height = Math.max(0, (int) y);
        byte[] out = new byte[width * height * 4];
        ShadowImageFrameProvider.Texture texture = ShadowImageFrameProvider.texture(frameIndex);
        if (texture != null && texture.pixels != null && texture.width > 0 && texture.height > 0
                && texture.pixels.length >= texture.width * texture.height * 4) {
            for (int row = 0; row < height; row++) {
                // Row 0 of the buffer is the bottom row of the picture.
                int picY = height - 1 - row;
                int srcY = (int) ((long) picY * texture.height / height);
                for (int col = 0; col < width; col++) {
                    int srcX = (int) ((long) col * texture.width / width);
                    System.arraycopy(texture.pixels, (srcY * texture.width + srcX) * 4,
                            out, (row * width + col) * 4, 4);
                }
            }
        }
        synchronized (ShadowContentView.class) {
            frames.put(handle, out);
            frameSizes.put(handle, new int[] {width, height});
            lastTexture.put(handle, frameIndex);
        }
    }

    @Implementation
    protected static synchronized void nativeLoadContent(long handle, String name, String landmarkName) {
        loadedName.put(handle, name);
    }

    @Implementation
    protected static synchronized byte[] nativeCaptureImageBuffer(long handle) {
        byte[] frame = frames.get(handle);
        return frame == null ? null : frame.clone();
    }

    /** The content name last loaded on this renderer handle, or null. */
    public static synchronized String loadedContent(long handle) {
        return loadedName.get(handle);
    }

    /** The texture id last rendered on this renderer handle, or null. */
    public static synchronized Integer lastTextureId(long handle) {
        return lastTexture.get(handle);
    }

    /** {width, height} of the last rendered buffer of this renderer handle, or null. */
    public static synchronized int[] frameSize(long handle) {
        int[] size = frameSizes.get(handle);
        return size == null ? null : size.clone();
    }

    public static synchronized void reset() {
        frames.clear();
        frameSizes.clear();
        lastTexture.clear();
        loadedName.clear();
    }
}
