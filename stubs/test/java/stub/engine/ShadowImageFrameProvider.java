// Stand-in for the native effects engine's image reader and textures (libkuru-service): a
// renderer, not rebuilt. This Robolectric shadow reads a picture file (or asset) into RGBA bytes
// and keeps "textures" as those bytes in a static map, keyed by texture id.
package stub.engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.linecorp.kuru.service.provider.ImageFrameProvider;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

@Implements(ImageFrameProvider.class)
public class ShadowImageFrameProvider {
    /** A stored texture: RGBA bytes, top row first, width * height * 4 long. */
    public static final class Texture {
        public final int width;
        public final int height;
        public final byte[] pixels;

        Texture(int width, int height, byte[] pixels) {
            this.width = width;
            this.height = height;
            this.pixels = pixels;
        }
    }

    private static final Map<Integer, Texture> textures = new HashMap<>();
    // Never restarted, so a stale provider's finalizer cannot release a newer texture.
    private static int nextId = 1;

    @Implementation
    protected static byte[] nativeReadPng(String path, int[] size) {
        size[0] = 0;
        size[1] = 0;
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = null;
        File file = new File(path);
        if (file.isAbsolute() && file.isFile()) {
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        } else {
            try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            } catch (Exception e) {
                bitmap = null;
            }
        }
        if (bitmap == null) {
            return null;
        }
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        ByteBuffer buffer = ByteBuffer.allocate(width * height * 4);
        bitmap.copyPixelsToBuffer(buffer);
        size[0] = width;
        size[1] = height;
        return buffer.array();
    }

    @Implementation
    protected static synchronized long nativeCreateTexture(int width, int height, byte[] pixels) {
        int id = nextId++;
        textures.put(id, new Texture(width, height, pixels));
        return id;
    }

    @Implementation
    protected static int nativeGetTextureId(long handle) {
        return (int) handle;
    }

    @Implementation
    protected static synchronized void nativeReleaseTexture(long handle) {
        textures.remove((int) handle);
    }

    /** The texture stored under this id, or null. */
    public static synchronized Texture texture(int textureId) {
        return textures.get(textureId);
    }

    public static synchronized void reset() {
        textures.clear();
    }
}
