/*
 * Robolectric tests for the portra library's helpers and views: version comparison, preference
 * storage, archive extraction and copying, the Kuru content view's load-on-frame calls, seek bar
 * ranges, item decorator offsets, the content adapter's selection display and the progress HUD
 * dialog. Before each test, setUp resets the engine shadow and clears the static filter list and
 * selected position, because that static state would otherwise carry over from one test to the
 * next. Small helpers build zip archives in memory, read files back as strings and create a
 * started Activity for the views and dialogs that need one.
 */
package com.cyvotor.portra;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyvotor.portra.adapter.ContentAdapter;
import com.cyvotor.portra.adapter.ItemViewHolder;
import com.cyvotor.portra.adapter.RecyclerEventViewAdapter;
import com.cyvotor.portra.core.FileHelper;
import com.cyvotor.portra.core.PreferenceManager;
import com.cyvotor.portra.model.ContentBase;
import com.cyvotor.portra.utils.VersionUtils;
import com.cyvotor.portra.view.OpacitySeekBar;
import com.cyvotor.portra.view.ScaleSeekBar;
import com.garnobex.portaraiteffect.Wait;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.linecorp.kuru.service.KuruContentView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stub.engine.ShadowKuruContentView;
import stub.engine.ShadowKuruEngine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Expected text colours of a filter name: ON for the selected item and OFF for the others,
     * parsed once when the class loads.
     */
    private static final int ON = Color.parseColor("#404248"), OFF = Color.parseColor("#c9c9c9");
    private Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // The engine shadow is reset through a static call, so the released and loaded records
        // checked later start empty.
        ShadowKuruEngine.reset();
        SplashActivity.filterList.clear();
        // Both are static; -1 means nothing is selected, so one test's filters and selection never
        // show up in the next.
        ContentAdapter.mSelectedPosition = -1;
    }

    /**
     * Arguments alternate name and text, for example zip("a/", "", "a/b.txt", "hi") gives a
     * directory entry and one file; an odd count fails with ArrayIndexOutOfBoundsException on the
     * missing text.
     */
    private static byte[] zip(String... nameThenText) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream writes the archive's central directory, so the bytes are read only
        // after the try block ends.
        try (ZipOutputStream z = new ZipOutputStream(bytes)) {
            for (int i = 0; i < nameThenText.length; i += 2) {
                z.putNextEntry(new ZipEntry(nameThenText[i]));
                z.write(nameThenText[i + 1].getBytes());
                z.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static String read(File f) throws Exception {
        // Decodes with the platform charset, which is enough for the ASCII text these tests write.
        return new String(Files.readAllBytes(f.toPath()));
    }

    private static Activity activity() {
        // setup() runs create, start and resume, so the Activity can host views and show dialogs.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    // VersionUtils.compareTo compares parts as numbers; a longer prefix-equal version is greater.
    @Test
    public void versionCompare() {
        assertEquals(0, VersionUtils.compareTo("1.2.3", "1.2.3"));
        // Parts compare as numbers: 2 is below 10, although "2" sorts after "10" as text.
        assertEquals(-1, VersionUtils.compareTo("1.2", "1.10"));
        // The parts are equal up to "1.2", and the extra ".0" alone makes the second version
        // greater.
        assertEquals(-1, VersionUtils.compareTo("1.2", "1.2.0"));
        assertEquals(1, VersionUtils.compareTo("2.0", "1.9.9"));
    }

    // PreferenceManager built-in flag per versionName, active contents, coach default.
    @Test
    public void preferences() throws Exception {
        // The flag is stored against the installed versionName, so reinstalling the package as
        // 9.9.9 makes the earlier setting read false.
        PreferenceManager.setBuiltInContents(ctx, true);
        assertTrue(PreferenceManager.isBuiltInContents(ctx));
        PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        info.versionName = "9.9.9";
        shadowOf(ctx.getPackageManager()).installPackage(info);
        assertFalse(PreferenceManager.isBuiltInContents(ctx));
        for (String uid : new String[]{"a", "b", "c"}) {
            PreferenceManager.setActiveContent(ctx, uid, true);
        }
        // Turning "b" off removes it from the stored set and leaves "a" and "c" active.
        PreferenceManager.setActiveContent(ctx, "b", false);
        assertFalse(PreferenceManager.isActiveContent(ctx, "b"));
        assertTrue(PreferenceManager.isActiveContent(ctx, "c"));
        // Reads the saved preferences XML, so the test checks what reached the file and not only
        // what is held in memory.
        String saved = read(new File(ctx.getDataDir(), "shared_prefs/com.cyvotor.portra.preference.xml"));
        assertTrue(saved.contains("<string>a</string>") && saved.contains("<string>c</string>"));
        assertFalse(saved.contains("<string>b</string>"));
        // With nothing stored, the editor coach flag reads true.
        assertTrue(PreferenceManager.getVisibleOfEditorCoachAPNG(ctx));
    }

    // FileHelper.unzip extracts nested files, skips "../", keeps existing files; a cut archive throws at once.
    @Test
    public void unzipStream() throws Exception {
        File target = tmp.newFolder("t");
        // A file already in the target with the same name as an entry, used to show that
        // extraction keeps it.
        Files.write(new File(target, "keep.txt").toPath(), "old".getBytes());
        // Two directory entries with empty text, a nested file, an entry that climbs out through
        // "../", and one that collides with keep.txt.
        byte[] z = zip("d/", "", "d/e/", "", "d/e/f.txt", "nested", "../x.txt", "evil", "keep.txt", "new");
        assertTrue(FileHelper.unzip(new ByteArrayInputStream(z), target.getPath()));
        assertEquals("nested", read(new File(target, "d/e/f.txt")));
        // The "../" entry would resolve into the temporary root; it must not appear there.
        assertFalse(new File(tmp.getRoot(), "x.txt").exists());
        assertEquals("old", read(new File(target, "keep.txt")));
        // 5000 random letters make the second entry large enough that cutting the archive in half
        // ends inside its data; seed 1 makes the archive the same on every run.
        char[] text = new char[5000];
        Random random = new Random(1);
        for (int i = 0; i < text.length; i++) text[i] = (char) ('a' + random.nextInt(26));
        byte[] whole = zip("f.txt", "hi", "g.txt", new String(text));
        // A one-element array, because the anonymous class can only capture an effectively final
        // variable and must still update the count.
        int[] ends = {0};
        InputStream cut = new ByteArrayInputStream(Arrays.copyOf(whole, whole.length / 2)) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                int n = super.read(b, off, len);
                // More than 100 end-of-stream reads fail the test, so a loop that keeps reading
                // the cut archive shows up here instead of hanging.
                if (n < 0 && ++ends[0] > 100) throw new AssertionError("keeps reading the end of a cut archive");
                return n;
            }
        };
        // Running out of data inside an entry has to surface as an IOException.
        assertThrows(IOException.class, () -> FileHelper.unzip(cut, target.getPath()));
    }

    // FileHelper unzip from a path deletes the zip, a missing zip removes the target tree; copyFile.
    @Test
    public void unzipFileDeleteAndCopy() throws Exception {
        File zipFile = tmp.newFile("a.zip");
        Files.write(zipFile.toPath(), zip("f.txt", "hi"));
        File target = tmp.newFolder("t");
        assertTrue(FileHelper.unzip(zipFile.getPath(), target.getPath()));
        assertEquals("hi", read(new File(target, "f.txt")));
        // A successful unzip from a path deletes the source archive.
        assertFalse(zipFile.exists());
        File copy = new File(tmp.getRoot(), "copy.txt");
        assertTrue(FileHelper.copyFile(new File(target, "f.txt"), copy));
        assertEquals("hi", read(copy));
        // Adds a nested folder so the next step shows that the whole target tree goes, not only an
        // empty folder.
        new File(target, "sub").mkdirs();
        Files.write(new File(target, "sub/g.txt").toPath(), "x".getBytes());
        // The archive was deleted by the first unzip, so this call fails, returns false and
        // removes the target.
        assertFalse(FileHelper.unzip(zipFile.getPath(), target.getPath()));
        assertFalse(target.exists());
    }

    // KuruContentView adds contents, answers thumbnails, loads content on the next frame once per change,
    // and again into the new renderer after a size change, which releases the engine before it.
    @Test
    public void kuruContentCalls() {
        KuruContentView v = new KuruContentView(activity());
        // addContents returns how many paths it added; thumbnails are then looked up by index
        // under each content folder.
        assertEquals(2, v.addContents(new String[]{"/c/one", "/c/two"}));
        assertEquals("/c/two/thumbnail.png", v.getContentThumbnail(1));
        v.onSurfaceChanged(null, 100, 100);
        v.loadContent(1);
        // loadContent only records the request; nothing is loaded until a frame is drawn.
        assertNull(ShadowKuruContentView.loadedIndex(1));
        v.onDrawFrame(null);
        v.onDrawFrame(null);
        assertEquals(Integer.valueOf(1), ShadowKuruContentView.loadedIndex(1));
        // Two frames render twice but load the content once.
        assertEquals(2, ShadowKuruContentView.renderCount(1));
        // A new width, 200 instead of 100, releases the first engine; the next frame loads content
        // 1 into the second renderer without another loadContent call.
        v.onSurfaceChanged(null, 200, 100);
        assertTrue(ShadowKuruEngine.released(1));
        v.onDrawFrame(null);
        assertEquals(Integer.valueOf(1), ShadowKuruContentView.loadedIndex(2));
        // After the records are cleared, asking again for the already loaded index 1 loads
        // nothing; switching to 0 counts as a change and loads.
        ShadowKuruContentView.reset();
        v.loadContent(1);
        v.onDrawFrame(null);
        assertNull(ShadowKuruContentView.loadedIndex(2));
        v.loadContent(0);
        v.onDrawFrame(null);
        assertEquals(Integer.valueOf(0), ShadowKuruContentView.loadedIndex(2));
    }

    // Scale and opacity seek bars map progress onto their ranges.
    @Test
    public void seekBarMapping() {
        ScaleSeekBar scale = new ScaleSeekBar(ctx);
        // A new bar with no progress set reads 1.0.
        assertEquals(1.0f, scale.getSeekScaleValue(), 1e-5);
        scale.setProgress(100);
        assertEquals(1.8f, scale.getSeekScaleValue(), 1e-5);
        scale.setProgress(50);
        // From 1.0 at 0 and 1.8 at 100, progress 50 maps halfway, 1.0 + 0.8 × 0.5 = 1.4.
        assertEquals(1.4f, scale.getSeekScaleValue(), 1e-5);
        OpacitySeekBar opacity = new OpacitySeekBar(ctx);
        opacity.setProgress(50);
        // The opacity bar maps progress 50 to 0.35 on its own range.
        assertEquals(0.35f, opacity.getSeekScaleValue(), 1e-5);
    }

    // RecyclerViewItemDecorator converts dp by density; the drawable form keeps raw px.
    @Test
    public void itemDecoratorOffsets() {
        // xhdpi has density 2, so each dp value doubles.
        RuntimeEnvironment.setQualifiers("xhdpi");
        Rect r = new Rect();
        // Arguments 1, 2, 3, 4 dp become 2, 4, 6, 8 px for left, top, right and bottom; the null
        // view, parent and state show that the offsets depend on none of them.
        new RecyclerViewItemDecorator(1, 2, 3, 4).getItemOffsets(r, null, null, null);
        assertEquals(new Rect(2, 4, 6, 8), r);
        // The drawable form applies 5 to all four sides unscaled, even at xhdpi.
        new RecyclerViewItemDecorator(5, null).getItemOffsets(r, null, null, null);
        assertEquals(new Rect(5, 5, 5, 5), r);
    }

    // ContentAdapter/ItemViewHolder selection colours, click to listener, name prefix, new mark.
    @Test
    public void contentAdapterSelection() throws Exception {
        for (String name : new String[]{"03_Mono", "Warm"}) {
            ContentBase c = new ContentBase();
            // Each filter's folder is its name plus "dir"; that folder name is also the uid later
            // marked active.
            File dir = tmp.newFolder(name + "dir");
            c.setFilePath(dir.getPath());
            c.setThumbnailPath(new File(dir, "thumbnail.png").getPath());
            c.setName(name);
            SplashActivity.filterList.add(c);
        }
        // Set before the adapter is built, so the first bind already shows item 1 as selected.
        ContentAdapter.mSelectedPosition = 1;
        Activity a = activity();
        RecyclerView rv = new RecyclerView(a);
        rv.setLayoutManager(new LinearLayoutManager(a));
        a.setContentView(rv);
        ContentAdapter adapter = new ContentAdapter(a, null);
        List<Integer> clicks = new ArrayList<>();
        adapter.setEventListener(new RecyclerEventViewAdapter.EventListener() {
            public boolean onLongClick(View v, int position) {
                return false;
            }

            public boolean onClick(View v, int position) {
                // Records the clicked position; add returns true, which is returned as the handled
                // result.
                return clicks.add(position);
            }
        });
        rv.setAdapter(adapter);
        // View holders exist only after the RecyclerView has laid out its children, so the test
        // waits until position 1 is bound.
        Wait.until(() -> rv.findViewHolderForAdapterPosition(1) != null);
        ItemViewHolder h0 = (ItemViewHolder) rv.findViewHolderForAdapterPosition(0);
        ItemViewHolder h1 = (ItemViewHolder) rv.findViewHolderForAdapterPosition(1);
        TextView t0 = h0.getFilterTextView();
        assertEquals(OFF, t0.getCurrentTextColor());
        assertEquals(ON, h1.getFilterTextView().getCurrentTextColor());
        // A click reports position 0 to the listener, moves the adapter's selection and recolours
        // that item's text to ON.
        h0.itemView.performClick();
        assertEquals(List.of(0), clicks);
        assertEquals(0, adapter.getSelectionPosition());
        assertEquals(ON, t0.getCurrentTextColor());
        h0.deSelection();
        assertEquals(OFF, t0.getCurrentTextColor());
        // The "03_" prefix is stripped from the displayed name; "Warm" has none and is returned
        // unchanged.
        assertEquals("Mono", adapter.getFilterName(0));
        assertEquals("Warm", adapter.getFilterName(1));
        // The new mark shows while the content's uid is not active.
        assertEquals(View.VISIBLE, h0.getNewIconImageView().getVisibility());
        PreferenceManager.setActiveContent(a, "03_Monodir", true);
        adapter.notifyItemChanged(0);
        // notifyItemChanged rebinds position 0, so the holder is fetched again and the icon is
        // expected to become GONE.
        Wait.until(() -> ((ItemViewHolder) rv.findViewHolderForAdapterPosition(0)).getNewIconImageView().getVisibility() == View.GONE);
    }

    // KProgressHUD shows once with its dim amount and no label, dismisses; bad dim ignored.
    @Test
    public void progressHudShowAndDismiss() {
        Activity a = activity();
        KProgressHUD hud = KProgressHUD.create(a).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setAnimationSpeed(2).setDimAmount(0.5f);
        hud.show();
        assertTrue(hud.isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        // No label was set, so the HUD's label view is hidden.
        assertEquals(View.GONE, d.findViewById(com.kaopiz.kprogresshud.R.id.label).getVisibility());
        assertEquals(0.5f, d.getWindow().getAttributes().dimAmount, 1e-6);
        hud.show();
        // A second show while the HUD is already showing opens no further dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        hud.dismiss();
        assertFalse(hud.isShowing());
        assertFalse(d.isShowing());
        // The out-of-range values 1.5 and -1 are ignored, leaving the last valid dim amount of
        // 0.5.
        KProgressHUD.create(a).setDimAmount(0.5f).setDimAmount(1.5f).setDimAmount(-1f).show();
        assertEquals(0.5f, ShadowDialog.getLatestDialog().getWindow().getAttributes().dimAmount, 1e-6);
    }
}
