/*
 * Exercises the launch screen: runtime permission handling, the loading dialog, engine setup,
 * unzipping of the built-in effects, and the buttons that start other screens or store links.
 * Outgoing intents are read from the Robolectric shadow's started-activity queue. click taps a
 * view and pops the next intent, and target turns an intent into a comparable string. launched
 * grants every permission up front and waits for the built-in-content preference flag, so tests
 * that use it begin after the launch work is done. grantAfterDenials instead answers each
 * permission request by hand to cover the denied paths.
 */
package com.garnobex.portaraiteffect;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.cyvotor.portra.core.PreferenceManager;
import com.cyvotor.portra.provider.ContentProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stub.engine.*;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * The order matters: answer sends results by position, so the first result is write storage,
     * the second read storage and the third camera.
     */
    private static final String[] PERMS = {WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, CAMERA};
    private Application app;

    @Before
    public void setUp() {
        // The engine stub's static state, including the asset path checked below, is cleared so
        // values from an earlier test cannot satisfy these checks.
        ShadowKuruEngine.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private SplashActivity launched() {
        // Permissions are granted before the activity is built, so it finds them held on creation
        // instead of asking.
        shadowOf(app).grantPermissions(PERMS);
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The built-in effects are unzipped off the main thread; Wait pumps the looper until the
        // preference flag records that the work finished.
        Wait.until(() -> PreferenceManager.isBuiltInContents(app));
        return a;
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each click reads only what its own
     * tap started, and returns null when the tap started nothing.
     */
    private static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    private static String target(Intent i) {
        return i.getComponent() != null ? i.getComponent().getClassName() : i.getAction() + " " + i.getData();
    }

    // Launch with permissions: loading-ad dialog closed by its timer, engine init, built-in effects unzipped.
    @Test
    public void launchShowsAdDialogInitsEngineAndUnzipsBuiltIns() {
        SplashActivity a = launched();
        // The loading-ad dialog is the latest one created during launch.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("Showing Ads...", ((TextView) d.findViewById(R.id.desc)).getText().toString());
        // The engine must receive the private contents directory (mode 0) as its asset path, with
        // a trailing slash appended.
        assertEquals(app.getDir("contents", 0).getAbsolutePath() + "/", ShadowKuruEngine.assetPath());
        // Three built-in effects are expected, each unzipped into its own directory.
        assertEquals(3, ContentProvider.getInstance(app).getFilterDir().listFiles(File::isDirectory).length);
        // Advances the main looper's clock by six seconds, enough for the dialog's timer to close
        // it without ending the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(d.isShowing());
        assertFalse(a.isFinishing());
    }

    /**
     * Feeds the system permission dialog's reply back as an activity result with the names and
     * per-permission codes. Each code is 0 for PackageManager.PERMISSION_GRANTED or -1 for
     * PERMISSION_DENIED, so results 0, -1, 0 deny only read storage.
     */
    private static void answer(Activity a, Intent request, int... results) {
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, PERMS)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    private void grantAfterDenials() {
        // No permissions are granted, so the activity must request them on launch.
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity s = shadowOf(a);
        assertArrayEquals(PERMS, s.getLastRequestedPermission().requestedPermissions);
        // The permission request is itself queued as a started activity, so popping it yields the
        // request to answer. This first reply denies read storage.
        answer(a, s.getNextStartedActivity(), 0, -1, 0);
        // Tapping the camera while a permission is missing must ask again, so click returns a new
        // request, not a camera start; this reply denies write storage.
        answer(a, click(a, R.id.camera_btn), -1, 0, 0);
        answer(a, click(a, R.id.camera_btn), 0, 0, 0);
        // peekNextStartedActivity waits without consuming, so the intent is still there for the
        // check below. The final null shows that the grant started exactly one screen and that the
        // denials started none.
        Wait.until(() -> s.peekNextStartedActivity() != null);
        assertEquals(com.cyvotor.portra.MainActivity.class.getName(), target(s.getNextStartedActivity()));
        assertNull(s.getNextStartedActivity());
    }

    // Launch without permissions: denials start nothing, a grant inits and opens the tapped camera; unzip only once.
    @Test
    public void launchWithoutPermissionsWaitsForGrantAndUnzipsOnce() {
        grantAfterDenials();
        // Every file is deleted before the folder itself, because File.delete does not remove a
        // directory that still has entries.
        File folder = ContentProvider.getInstance(app).getFilterDir().listFiles()[0];
        for (File f : folder.listFiles()) f.delete();
        assertTrue(folder.delete());
        // A second launch with the flag already set must not unzip again, so the deleted folder
        // stays missing.
        grantAfterDenials();
        assertFalse(folder.exists());
    }

    // Gallery pick to editor (not without storage, not on cancel); an unreadable or undecodable pick gives "Image Error.".
    @Test
    public void galleryPickOpensEditorWithPngCopy() throws Exception {
        SplashActivity a = launched();
        // With storage reported as removed, the gallery tap must start nothing at all.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertNull(click(a, R.id.gallery_btn));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent pick = click(a, R.id.gallery_btn);
        assertEquals(Intent.ACTION_GET_CONTENT + " image/jpeg", pick.getAction() + " " + pick.getType());
        // The pick is expected under request code 200, the code its result comes back with.
        assertEquals(200, shadowOf(a).getNextStartedActivityForResult().requestCode);
        Bitmap bmp = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.RED);
        // The single blue pixel at (1, 2) makes the sameAs check below prove a pixel-exact copy,
        // not just a matching size or fill; PNG at quality 100 is lossless, so the copy can match
        // exactly.
        bmp.setPixel(1, 2, Color.BLUE);
        File png = new File(app.getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A cancelled pick with null data must start nothing.
        shadowOf(a).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(a).getNextStartedActivity());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Intent second = shadowOf(a).getNextStartedActivity();
        assertEquals(SecondScreen.class.getName(), target(second));
        assertEquals(Uri.fromFile(png), second.getData());
        // SecondScreen is built from the very intent the pick produced. It must hand the editor a
        // path to a PNG copy, then finish.
        SecondScreen s = Robolectric.buildActivity(SecondScreen.class, second).setup().get();
        Intent editor = shadowOf(s).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), target(editor));
        String path = editor.getStringExtra("EXTRA_PHOTO_PATH");
        assertTrue(path.endsWith(".png"));
        assertTrue(BitmapFactory.decodeFile(path).sameAs(bmp));
        assertTrue(s.isFinishing());
        // An empty file cannot be decoded as an image, so it covers the undecodable case, while
        // missing.png covers the unreadable one.
        File text = new File(app.getCacheDir(), "note.txt");
        new FileOutputStream(text).close();
        for (File bad : new File[]{new File(app.getCacheDir(), "missing.png"), text}) {
            // Clearing toasts makes the latest toast belong to this loop pass only.
            ShadowToast.reset();
            s = Robolectric.buildActivity(SecondScreen.class, new Intent().setData(Uri.fromFile(bad))).setup().get();
            assertEquals("Image Error.", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(s).getNextStartedActivity());
            assertTrue(s.isFinishing());
        }
    }

    // Camera, saved, share app, rate, more apps and the two promo tiles.
    @Test
    public void buttonsOpenTheirScreensAndStoreLinks() {
        SplashActivity a = launched();
        String pkg = a.getPackageName();
        // Each click pops its own intent, so the seven checks are independent of one another. The
        // more-apps link is checked only up to the pub: search prefix.
        assertEquals(com.cyvotor.portra.MainActivity.class.getName(), target(click(a, R.id.camera_btn)));
        assertEquals(DownloadGrid.class.getName(), target(click(a, R.id.saved_btn)));
        Intent chooser = click(a, R.id.share_btn);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " text/plain", send.getAction() + " " + send.getType());
        // The shared text must carry the store page URL built from this app's package name.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com/store/apps/details?id=" + pkg));
        assertEquals(Intent.ACTION_VIEW + " market://details?id=" + pkg, target(click(a, R.id.rate_btn)));
        assertTrue(target(click(a, R.id.more_btn)).startsWith(Intent.ACTION_VIEW + " market://search?q=pub:"));
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.garnobex.photowonderLab", target(click(a, R.id.app1)));
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.garnobex.cameraeffect3d", target(click(a, R.id.app2)));
    }

    // Back opens the exit dialog: Later closes it, Rate opens the store page, Exit finishes.
    @Test
    public void backShowsExitDialog() {
        SplashActivity a = launched();
        // After Later, the second back press shows the same dialog object, so the screen reuses
        // one exit dialog.
        a.onBackPressed();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.later).performClick();
        assertFalse(d.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
        a.onBackPressed();
        assertTrue(d.isShowing());
        d.findViewById(R.id.rate).performClick();
        assertFalse(d.isShowing());
        // Rate opens this app's store page, and the assertion that follows confirms it does not
        // close the screen.
        assertEquals(Intent.ACTION_VIEW + " market://details?id=" + a.getPackageName(), target(shadowOf(a).getNextStartedActivity()));
        assertFalse(a.isFinishing());
        a.onBackPressed();
        d.findViewById(R.id.exit).performClick();
        assertTrue(a.isFinishing());
    }
}
