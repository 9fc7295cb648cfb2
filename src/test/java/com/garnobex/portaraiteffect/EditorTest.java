/*
 * Drives the photo editor screen under Robolectric and reads what it sent to rendering through
 * static lookups on the stub.engine classes (ShadowContentView, ShadowImageFrameProvider,
 * ShadowNodeRenderer, ShadowKuruEngine), keyed by the content view's renderer handle or a texture
 * id. setUp clears that static state and writes a solid 40 by 50 PNG to the cache. Each test then
 * calls open, and usually playSurface. Surface callbacks are invoked by hand with null arguments,
 * and the tests call onDrawFrame themselves before reading anything that depends on a drawn frame.
 * Asynchronous results are awaited with Wait.until, which pumps the main looper.
 */
package com.garnobex.portaraiteffect;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvotor.portra.adapter.ContentAdapter;
import com.cyvotor.portra.provider.ContentProvider;
import com.cyvotor.portra.view.ContentView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stub.engine.*;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    /**
     * Absolute path of the PNG written in setUp; open passes it as the EXTRA_PHOTO_PATH extra.
     */
    private String photo;
    /**
     * Both this and view are assigned only by open, so a test must call open before using either
     * one.
     */
    private EditorActivity activity;
    private ContentView view;

    @Before
    public void setUp() throws Exception {
        // Engine stub state is static and outlives each test, so it is cleared here; without this,
        // checks such as released(1) would also count engines released by earlier tests.
        ShadowKuruEngine.reset();
        // This static field survives from one activity to the next in the same test JVM, so it is
        // set back to -1 here; otherwise a tap in one test would decide which item the next test
        // finds marked as selected.
        ContentAdapter.mSelectedPosition = -1;
        Context ctx = RuntimeEnvironment.getApplication();
        // Screen size is written on the shared AppSettings singleton before loadContent runs, so
        // each test sees a 720 by 1280 screen.
        AppSettings.getInstance().screenWidth = 720;
        AppSettings.getInstance().screenHeight = 1280;
        AppSettings.getInstance().loadContent(ctx);
        // Unpacks the built-in effects from the app assets, so the editor's content list has
        // entries to load; the tests expect the first entry to be FUCHSIA and the second INDIGO.
        ContentProvider.getInstance(ctx).unzipBuiltIn(ctx.getAssets());
        // The 40 by 50 size is what the texture checks later compare against; eraseColor fills
        // every pixel, so the photo is a single solid colour.
        Bitmap b = Bitmap.createBitmap(40, 50, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF3366CC);
        File f = new File(ctx.getCacheDir(), "photo.png");
        // try-with-resources closes the stream, so the PNG is fully written before its path is
        // handed to the editor.
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        photo = f.getAbsolutePath();
    }

    /**
     * A null path leaves the extra out entirely, which is the case noPhotoShowsImageError relies
     * on; setup() takes the activity through create, start and resume before the view is looked
     * up.
     */
    private void open(String path) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class);
        if (path != null) i.putExtra("EXTRA_PHOTO_PATH", path);
        activity = Robolectric.buildActivity(EditorActivity.class, i).setup().get();
        view = activity.findViewById(R.id.surfaceView);
    }

    /**
     * Stands in for the GL thread's callbacks at a 600 by 750 surface. The returned handle is read
     * after onSurfaceChanged and keys every ShadowContentView and ShadowNodeRenderer lookup; a
     * later surface change can replace it, so it must be read again after one.
     */
    private long playSurface() {
        view.onSurfaceCreated(null, null);
        view.onSurfaceChanged(null, 600, 750);
        return view.getContentRendererHandle();
    }

    private String label() {
        return ((TextView) activity.findViewById(R.id.notificationLabelView)).getText().toString();
    }

    /**
     * All three events share the down time t and a fixed y of 300. Only x changes, with the move
     * at the midpoint. For example, drag(view, 500, 100, 20) sends DOWN at x 500, MOVE at x 300 at
     * t+20 and UP at x 100 at t+40: a 400 pixel leftward stroke in 40 ms. The events are
     * dispatched straight to the view, not through the looper.
     */
    private void drag(View v, float x0, float x1, long dt) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 300, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + dt, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, 300, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2 * dt, MotionEvent.ACTION_UP, x1, 300, 0));
    }

    // Opening the editor without a photo path shows "Image Error." and closes.
    @Test
    public void noPhotoShowsImageError() {
        open(null);
        assertEquals("Image Error.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    // Open with a photo, the first effect loads (HUD, label, selected mark); tapping another loads it.
    @Test
    public void openLoadsPhotoAndFirstEffect() {
        open(photo);
        long h = playSurface();
        // The HUD dialog shows on a later looper turn, so the test waits until it exists and is
        // showing, not just created.
        Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // A reference is kept because a later dialog would replace what getLatestDialog returns,
        // and the HUD's own hide must be checked.
        Dialog hud = ShadowDialog.getLatestDialog();
        // The texture id is read only after a frame is drawn, so the photo upload is driven by
        // this call.
        view.onDrawFrame(null);
        ShadowImageFrameProvider.Texture tex = ShadowImageFrameProvider.texture(ShadowContentView.lastTextureId(h));
        // Matching the 40 by 50 PNG from setUp shows that the photo reached the texture at its own
        // size.
        assertEquals(40, tex.width);
        assertEquals(50, tex.height);
        assertEquals("FUCHSIA", ShadowContentView.loadedContent(h));
        Wait.until(() -> !hud.isShowing());
        RecyclerView list = activity.findViewById(R.id.recyclerViewContent);
        // Waiting for position 1 to be bound means the list has been laid out at least two items
        // deep, so position 0 can be read without another wait.
        Wait.until(() -> list.findViewHolderForAdapterPosition(1) != null);
        ImageView mark = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.downloadImageView);
        assertEquals(View.VISIBLE, mark.getVisibility());
        // getCreatedFromResId checks that the mark's drawable was made from R.drawable.selected,
        // not only that the view is visible.
        assertEquals(R.drawable.selected, shadowOf(mark.getDrawable()).getCreatedFromResId());
        assertEquals("FUCHSIA", label());
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.thumbnail).performClick();
        // The new content becomes visible to loadedContent only after a drawn frame. The label is
        // updated asynchronously, which is why it is awaited below instead of asserted at once.
        view.onDrawFrame(null);
        assertEquals("INDIGO", ShadowContentView.loadedContent(h));
        Wait.until(() -> "INDIGO".equals(label()));
    }

    // A new surface shows the photo and the effect again; the old texture and engines are freed.
    @Test
    public void newSurfaceReloadsPhotoAndEffect() {
        open(photo);
        long h = playSurface();
        Wait.until(() -> ShadowDialog.getLatestDialog() != null);
        view.onDrawFrame(null);
        int texture = ShadowContentView.lastTextureId(h);
        // Destroying the surface must free the texture, so its id no longer resolves, and release
        // one engine.
        view.surfaceDestroyed(view.getHolder());
        assertNull(ShadowImageFrameProvider.texture(texture));
        assertTrue(ShadowKuruEngine.released(1));
        playSurface();
        view.onDrawFrame(null);
        // A second size change releases another engine, making a second released count, so the
        // handle from playSurface is stale and is fetched again below.
        view.onSurfaceChanged(null, 720, 900);
        assertTrue(ShadowKuruEngine.released(2));
        h = view.getContentRendererHandle();
        view.onDrawFrame(null);
        assertEquals("FUCHSIA", ShadowContentView.loadedContent(h));
        // A width of 40 again shows that the photo was uploaded afresh for the new renderer, not
        // left as the freed texture.
        assertEquals(40, ShadowImageFrameProvider.texture(ShadowContentView.lastTextureId(h)).width);
    }

    // A fling right or left on the picture moves through the frames, wrapping at both ends.
    @Test
    public void swipeChangesFrame() {
        open(photo);
        // No surface is played, so swipes are checked on the view's touch handling alone. A
        // leftward stroke gives Mint, one rightward stroke returns to Classic, and another
        // rightward stroke continues to Gold.
        drag(view, 500, 100, 20);
        assertEquals("Mint", label());
        drag(view, 100, 500, 20);
        assertEquals("Classic", label());
        drag(view, 100, 500, 20);
        assertEquals("Gold", label());
    }

    // New content gets the slider values before it is drawn; releasing a slider sends its value.
    @Test
    public void slidersReachRenderer() {
        open(photo);
        long h = playSurface();
        Wait.until(() -> ShadowDialog.getLatestDialog() != null);
        view.onDrawFrame(null);
        // Both values are read after the first frame, with a tolerance of 1e-4. They are what the
        // renderer already holds when the content is first drawn, before any slider is touched.
        assertEquals(1.28f, ShadowNodeRenderer.scale(h), 1e-4f);
        assertEquals(0.245f, ShadowNodeRenderer.opacity(h), 1e-4f);
        SeekBar scale = activity.findViewById(R.id.scale_seek_bar);
        SeekBar opacity = activity.findViewById(R.id.opacity_seek_bar);
        // An x of 5000 is far past the bar's right end, so progress clamps to 100; releasing it
        // must give a scale of 1.8.
        drag(scale, 5000, 5000, 20);
        assertEquals(100, scale.getProgress());
        assertEquals(1.8f, ShadowNodeRenderer.scale(h), 1e-4f);
        // An x of -50 lies left of the bar, so progress clamps to 0 and opacity becomes 0. The
        // scale check that follows shows that sending opacity leaves the earlier scale as it was.
        drag(opacity, -50, -50, 20);
        assertEquals(0, opacity.getProgress());
        assertEquals(0f, ShadowNodeRenderer.opacity(h), 1e-4f);
        assertEquals(1.8f, ShadowNodeRenderer.scale(h), 1e-4f);
    }

    // The back button closes the editor.
    @Test
    public void backButtonFinishes() {
        open(photo);
        activity.findViewById(R.id.btnBack).performClick();
        assertTrue(activity.isFinishing());
    }
}
