/*
 * Robolectric tests for EditorActivity's effect download and photo save. setUp gives AppSettings a
 * 720 x 1280 screen, loads the content settings, unpacks the built-in contents, reads the resource
 * key used as the downloaded effect's zip and folder name, writes a 40 x 50 two-colour PNG and
 * opens the editor on it. download() serves a folder through a local HttpServer, taps list item 3
 * and drives the VideoScreen it starts until its progress dialog closes. save() sizes the GL
 * surface by hand and taps save. tearDown stops any server that a test started.
 */
package com.garnobex.portaraiteffect;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvotor.portra.provider.ContentProvider;
import com.cyvotor.portra.view.ContentView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stub.engine.*;
import stub.server.EffectsServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditorSaveTest {
    /**
     * Colours of the top and bottom halves of the test photo, checked again in the saved image.
     */
    private static final int TOP = 0xFF3366CC, BOTTOM = 0xFFCC6633;
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application ctx;
    private EditorActivity editor;
    private HttpServer server;
    private String key;

    @Before
    public void setUp() throws Exception {
        ShadowKuruEngine.reset();
        ctx = RuntimeEnvironment.getApplication();
        AppSettings s = AppSettings.getInstance();
        s.screenWidth = 720;
        s.screenHeight = 1280;
        s.loadContent(ctx);
        // Puts the built-in filters in place before the editor lists them.
        ContentProvider.getInstance(ctx).unzipBuiltIn(ctx.getAssets());
        key = ctx.getResources().getStringArray(R.array.key)[3];
        Bitmap photo = Bitmap.createBitmap(40, 50, Bitmap.Config.ARGB_8888);
        photo.eraseColor(TOP);
        // Rows 25 to 49 become BOTTOM; rows 0 to 24 keep TOP from eraseColor.
        for (int y = 25; y < 50; y++) for (int x = 0; x < 40; x++) photo.setPixel(x, y, BOTTOM);
        File file = tmp.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        editor = Robolectric.buildActivity(EditorActivity.class, new Intent(ctx, EditorActivity.class)
                .putExtra("EXTRA_PHOTO_PATH", file.getPath())).setup().get();
    }

    @After
    public void tearDown() {
        // Tests that never call download() leave the server null.
        if (server != null) server.stop(0);
    }

    private View item(int position, int id) {
        RecyclerView list = editor.findViewById(R.id.recyclerViewContent);
        // Waits until the adapter position is laid out, then finds the child view by id inside
        // that item.
        Wait.until(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /**
     * Each entry's content is its own name; putNextEntry closes the previous entry itself.
     */
    private File zip(String... names) throws IOException {
        File file = tmp.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes());
            }
        }
        return file;
    }

    private Dialog download(File folder) throws IOException {
        // Port 0 lets the system pick a free port, and baseUrl is pointed at it.
        server = EffectsServer.start(folder, 0);
        AppSettings.getInstance().baseUrl = "http://localhost:" + server.getAddress().getPort() + "/";
        item(3, R.id.thumbnail).performClick();
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(701, started.requestCode);
        assertEquals(VideoScreen.class.getName(), started.intent.getComponent().getClassName());
        // The started intent is only recorded, so VideoScreen is built here with it; idling the
        // main looper lets its progress dialog appear.
        Robolectric.buildActivity(VideoScreen.class, started.intent).create();
        shadowOf(getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(R.id.percentage_text));
        // The dialog closing marks the end of the download, whether it succeeded or failed.
        Wait.until(() -> !dialog.isShowing());
        return dialog;
    }

    /** Plays an 80 x 100 surface, once the frame is shown, and taps save; the next frame captures. */
    private void save() {
        // Gives the frame image 50 ms of looper time before waiting for its drawable.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        ImageView frame = (ImageView) ((ImageSwitcher) editor.findViewById(R.id.frameImageSwitcher)).getCurrentView();
        Wait.until(() -> frame.getDrawable() != null);
        ContentView view = editor.findViewById(R.id.surfaceView);
        // No GL thread runs here, so the surface callbacks are called by hand at 80 x 100, and one
        // frame is drawn before save is tapped.
        view.onSurfaceCreated(null, null);
        view.onSurfaceChanged(null, 80, 100);
        view.onDrawFrame(null);
        editor.findViewById(R.id.btnSave).performClick();
        view.onDrawFrame(null);
    }

    // Download an effect with no network: toast, nothing started.
    @Test
    public void downloadWithoutNetworkShowsToast() {
        // A null active network counts as no internet.
        shadowOf(ctx.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        item(3, R.id.thumbnail).performClick();
        assertEquals("No internet available", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    // Download an effect: VideoScreen, 101, fetch from the server, unzip, zip deleted, marked downloaded.
    @Test
    public void downloadFetchesAndUnpacksEffect() throws IOException {
        File folder = tmp.newFolder();
        // The two-entry archive is placed in the served folder as key.zip, the name the download
        // requests.
        assertTrue(zip("metadata.json", "thumbnail.png").renameTo(new File(folder, key + ".zip")));
        Dialog dialog = download(folder);
        assertEquals("100%", ((TextView) dialog.findViewById(R.id.percentage_text)).getText().toString());
        File dir = ContentProvider.getInstance(ctx).getFilterDir();
        assertTrue(new File(dir, key + "/metadata.json").isFile());
        // The archive is not left in the filter directory after extraction.
        assertFalse(new File(dir, key + ".zip").exists());
        // The download icon hides only after the item is rebound, so the test waits for it.
        Wait.until(() -> item(3, R.id.downloadImageView).getVisibility() == View.GONE);
    }

    // Download error paths: a missing zip (404) or a cut one leaves no folder, the item not downloaded, and says so.
    @Test
    public void downloadOfMissingZipLeavesItemNotDownloaded() throws IOException {
        File folder = tmp.newFolder();
        // An empty folder makes the server answer 404 for the archive.
        download(folder);
        assertFalse(new File(ContentProvider.getInstance(ctx).getFilterDir(), key).exists());
        assertEquals(View.VISIBLE, item(3, R.id.downloadImageView).getVisibility());
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
        // Stops the first server before download() starts a new one and overwrites the field.
        server.stop(0);
        // 20000 random bytes barely compress, so the archive exceeds 10000 bytes and cutting it
        // there ends inside the thumbnail entry.
        byte[] noise = new byte[20000];
        new Random(1).nextBytes(noise);
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry("metadata.json"));
            out.write("{}".getBytes());
            out.putNextEntry(new ZipEntry("thumbnail.png"));
            out.write(noise);
        }
        java.nio.file.Files.write(new File(folder, key + ".zip").toPath(), Arrays.copyOf(bytes.toByteArray(), 10000));
        // Cleared so that the next assertion sees the toast from the cut archive, not the one left
        // by the 404.
        ShadowToast.reset();
        download(folder);
        assertFalse(new File(ContentProvider.getInstance(ctx).getFilterDir(), key).exists());
        assertEquals(View.VISIBLE, item(3, R.id.downloadImageView).getVisibility());
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
    }

    // unzip's guard: entries resolving outside the target (parent, sibling with the same prefix) abort.
    @Test
    public void unzipRejectsEntriesOutsideTarget() throws IOException {
        File target = tmp.newFolder("t");
        // "../t2/evil.txt" lands in a sibling whose name begins with "t", the target's own name,
        // so rejecting it means a name-prefix match is not enough to pass.
        for (String name : new String[] {"../evil.txt", "../t2/evil.txt"}) {
            try {
                editor.unzip(zip(name), target);
                fail(name);
            } catch (IOException expected) {
                // The canonical path checks where the entry would have been written.
                assertFalse(new File(target, name).getCanonicalFile().exists());
            }
        }
    }

    // Save error path: an album folder that can't be written (a file in its place) says so and shows no save dialog.
    @Test
    public void failedSaveIsReportedWithoutDialog() throws IOException {
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                AppSettings.getInstance().albumName);
        album.getParentFile().mkdirs();
        // A file at the album path leaves no folder to write the image into.
        assertTrue(album.createNewFile());
        save();
        // Idling the looper lets the posted toast run.
        shadowOf(getMainLooper()).idle();
        assertEquals("Image not saved", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // Save: PNG with photo and frame in the album, then the save dialog's buttons.
    @Test
    public void saveWritesFramedPhotoAndDialogButtonsWork() throws IOException {
        save();

        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                AppSettings.getInstance().albumName).listFiles();
        assertEquals(1, files.length);
        // One file named photo_ followed by digits and .png.
        assertTrue(files[0].getName().matches("photo_\\d+\\.png"));
        Bitmap saved = BitmapFactory.decodeFile(files[0].getPath());
        assertEquals(80, saved.getWidth());
        assertEquals(100, saved.getHeight());
        // The 40 x 50 photo is scaled 2x to 80 x 100: saved row 30 maps to photo row 15 in the top
        // half, and row 70 to row 35 in the bottom half.
        assertEquals(TOP, saved.getPixel(40, 30));
        assertEquals(BOTTOM, saved.getPixel(40, 70));
        Bitmap border = BitmapFactory.decodeStream(ctx.getAssets().open("Frames/01_Classic.png"));
        // The corner pixel matches the frame asset's corner, so the frame is drawn over the photo
        // at the edges.
        assertEquals(border.getPixel(0, 0), saved.getPixel(0, 0));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.share_btn).performClick();
        // Share starts a chooser that wraps an ACTION_SEND carrying the file URI of the saved
        // image.
        Intent inner = shadowOf(editor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, inner.getAction());
        assertEquals(Uri.parse("file:///" + files[0].getPath()), inner.getParcelableExtra(Intent.EXTRA_STREAM));

        dialog.findViewById(R.id.whatsapp_btn).performClick();
        // Without the com.whatsapp package installed, the button only shows a toast.
        assertEquals("Whatsapp is not installed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(ctx.getPackageManager()).installPackage(whatsapp);
        dialog.findViewById(R.id.whatsapp_btn).performClick();
        // Once the package is installed, the chooser wraps an ACTION_ATTACH_DATA aimed at that
        // package with type image/png.
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, inner.getAction());
        assertEquals("com.whatsapp", inner.getPackage());
        assertEquals("image/png", inner.getType());

        dialog.findViewById(R.id.rate_btn).performClick();
        Intent rate = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rate opens the store page for this app's package.
        assertEquals(Uri.parse("market://details?id=" + ctx.getPackageName()), rate.getData());

        dialog.findViewById(R.id.close).performClick();
        assertFalse(dialog.isShowing());
        // Close dismisses only the dialog; home finishes the editor.
        assertFalse(editor.isFinishing());
        dialog.findViewById(R.id.home).performClick();
        assertTrue(editor.isFinishing());
    }
}
