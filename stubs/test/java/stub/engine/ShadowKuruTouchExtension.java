// Stand-in for the native effects engine's touch input (libkuru-service): a renderer, not
// rebuilt. This Robolectric shadow accepts KuruTouchExtension's native calls and records the
// registrations and the last touch.
package stub.engine;

import com.linecorp.kuru.service.extension.KuruTouchExtension;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(KuruTouchExtension.class)
public class ShadowKuruTouchExtension {
    private static int registrations;
    private static String lastAction;
    private static float lastX;
    private static float lastY;

    @Implementation
    protected static synchronized void register() {
        registrations++;
    }

    @Implementation
    protected static synchronized void onTouchDown(float x, float y) {
        lastAction = "down";
        lastX = x;
        lastY = y;
    }

    @Implementation
    protected static synchronized void onTouchUp() {
        lastAction = "up";
    }

    @Implementation
    protected static synchronized void onTouchMove(float x, float y) {
        lastAction = "move";
        lastX = x;
        lastY = y;
    }

    /** How many times register() was called. */
    public static synchronized int registrations() {
        return registrations;
    }

    /** "down", "move" or "up" for the last touch, or null if none. */
    public static synchronized String lastAction() {
        return lastAction;
    }

    /** The last down or move point, normalised to the view size: {x, y}. */
    public static synchronized float[] lastPoint() {
        return new float[] {lastX, lastY};
    }

    public static synchronized void reset() {
        registrations = 0;
        lastAction = null;
        lastX = 0;
        lastY = 0;
    }
}
