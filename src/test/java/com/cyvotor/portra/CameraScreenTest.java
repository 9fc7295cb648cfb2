/*
 * Robolectric tests of MainActivity's camera screen, driven through shadow cameras and the stub
 * engine. setUp gives every test a reset engine, a 720x1280 screen, a back camera at 90 and a
 * front camera at 270 degrees, and a ContentView whose GL callbacks are called by hand with a
 * 720x900 surface. Camera switching and capture finish after the click returns, so those tests
 * poll with Wait.until.
 */
package com.cyvotor.portra;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.view.View;

import com.cyvotor.portra.view.ContentView;
import com.garnobex.portaraiteffect.AppSettings;
import com.garnobex.portaraiteffect.EditorActivity;
import com.garnobex.portaraiteffect.R;
import com.garnobex.portaraiteffect.SecondScreen;
import com.garnobex.portaraiteffect.Wait;
import com.linecorp.kuru.service.provider.CameraFrameProvider;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import stub.engine.*;

@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ContentView view;

    @Before
    public void setUp() {
        // Called before the activity is built, so each test starts from a fresh engine shadow.
        ShadowKuruEngine.reset();
        // Set directly, since the home screen that normally fills these from the display never
        // runs here.
        AppSettings.getInstance().screenWidth = 720;
        AppSettings.getInstance().screenHeight = 1280;
        camera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        camera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        Camera.open(0).release();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        view = activity.findViewById(R.id.surfaceView);
        // There is no real GL surface, so the callbacks are called by hand with null GL objects.
        // 720x900 is the size captureOpensEditor expects in the PNG.
        view.onSurfaceCreated(null, null);
        view.onSurfaceChanged(null, 720, 900);
    }

    private static void camera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    private CameraFrameProvider provider() {
        // A provider of another type would make this cast throw ClassCastException.
        return (CameraFrameProvider) view.getFrameProvider();
    }

    // Preview starts with the screen (camera opened, GL view rendering) and stops on pause.
    @Test
    public void previewStartsAndStopsWithScreen() {
        // Id 1 is the front camera registered in setUp, so the screen opens the front camera
        // first.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(provider().isPreviewing());
        assertTrue(view.isStarted());
        controller.pause();
        assertFalse(provider().isPreviewing());
        assertFalse(view.isStarted());
    }

    // Capture renders one frame, saves it as PNG and opens the editor; the camera screen closes.
    @Test
    public void captureOpensEditor() {
        activity.findViewById(R.id.btnCapture).performClick();
        // Nothing renders on its own here, so the frame that capture waits for is drawn by hand
        // after the click.
        view.onDrawFrame(null);
        // peek leaves the intent queued, so getNextStartedActivity on the next line still returns
        // it.
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), next.getComponent().getClassName());
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Only the PNG header is read, giving the MIME type and size without decoding pixels.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(next.getStringExtra("EXTRA_PHOTO_PATH"), o);
        assertEquals("image/png", o.outMimeType);
        assertEquals(720, o.outWidth);
        assertEquals(900, o.outHeight);
        assertTrue(activity.isFinishing());
    }

    // Switching camera dims the buttons and shows the fade until the other camera opens.
    @Test
    public void switchCameraTogglesFacing() {
        View capture = activity.findViewById(R.id.btnCapture);
        View rotate = activity.findViewById(R.id.btnRotateCamera);
        View fade = activity.findViewById(R.id.fadeView);
        // Ready means both buttons are enabled and the fade is gone. The first wait covers the
        // camera still opening from start-up.
        BooleanSupplier ready = () -> capture.isEnabled() && rotate.isEnabled() && fade.getVisibility() == View.GONE;
        Wait.until(ready);
        // Starting on the front camera, the first click switches to 0 (back) and the second to 1
        // (front). Facing and camera id agree because setUp registered them that way.
        for (int facing : new int[] {0, 1}) {
            rotate.performClick();
            assertFalse(capture.isEnabled() || rotate.isEnabled());
            assertEquals(0.2f, capture.getAlpha(), 0f);
            assertEquals(0.2f, rotate.getAlpha(), 0f);
            assertEquals(View.VISIBLE, fade.getVisibility());
            Wait.until(ready);
            assertEquals(1f, capture.getAlpha(), 0f);
            assertEquals(facing, provider().getFacing());
            assertEquals(facing, ShadowCamera.getLastOpenedCameraId());
        }
    }

    // The photo button asks for a picture (request 200) and hands the result to SecondScreen.
    @Test
    public void photoButtonPicksImageForSecondScreen() {
        activity.findViewById(R.id.btnPhoto).performClick();
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(200, pick.requestCode);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // Delivers the result as if the picker had returned this URI. The URI itself is only
        // checked to pass through unchanged.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SecondScreen.class.getName(), next.getComponent().getClassName());
        assertEquals(uri, next.getData());
    }

    // Display and inverse rotation, mirrored for the front camera (back sensor 90, front 270).
    @Test
    public void rotationRules() {
        // A provider separate from the screen, used only for its rotation arithmetic.
        CameraFrameProvider p = new CameraFrameProvider();
        p.switchCamera(0);
        // back: (90 - 90) = 0, (90 - 270 + 360) = 180; inverse of 90 is 270
        assertEquals(0, p.getDisplayRotation(90));
        assertEquals(180, p.getDisplayRotation(270));
        assertEquals(270, p.getInverseRotation(90));
        p.switchCamera(1);
        // front: 90 becomes 270, (270 - 270) = 0; 270 becomes 90, (270 - 90) = 180; inverse of 90 is 90
        assertEquals(0, p.getDisplayRotation(90));
        assertEquals(180, p.getDisplayRotation(270));
        assertEquals(90, p.getInverseRotation(90));
    }

    // The renderer's viewport is scaled down to 720 wide; a narrower surface is kept.
    @Test
    public void viewportLimitedTo720Wide() {
        // Each row holds the surface width and height, then the expected frame size. 1440x2560
        // halves to 720x1280 with the same aspect ratio, while 600x750 is kept.
        int[][] cases = {{1440, 2560, 720, 1280}, {600, 750, 600, 750}};
        for (int[] c : cases) {
            // A fresh view per case gives each its own renderer handle.
            ContentView v = new ContentView(activity);
            v.onSurfaceCreated(null, null);
            v.onSurfaceChanged(null, c[0], c[1]);
            v.onDrawFrame(null);
            assertArrayEquals(new int[] {c[2], c[3]}, ShadowContentView.frameSize(v.getContentRendererHandle()));
        }
    }
}
