/*
 * Covers the saved-pictures grid (DownloadGrid) and the single-picture screen
 * (DownloadImageActivity). Both read PNG files from the folder named by AppSettings.folderName
 * under the public Pictures directory. twoPictures writes a red and a blue 8 by 8 PNG and returns
 * them in listFiles order; the tests expect the grid and viewer to show that order reversed, so
 * index 0 is files[1]. Thumbnails load in the background, so cell waits for a child with a
 * drawable, and shownColor reads pixel (0, 0) to tell red from blue. The viewer tests build the
 * grid first and then open the viewer with an INDEX extra.
 */
package com.garnobex.portaraiteffect;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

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

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SavedPicturesTest {
    /**
     * Computed in setUp but not created there, so a test that never calls mkdirs sees a missing
     * folder.
     */
    private File album;

    @Before
    public void setUp() {
        AppSettings s = AppSettings.getInstance();
        s.screenWidth = 720;
        s.screenHeight = 1280;
        s.loadContent(RuntimeEnvironment.getApplication());
        // The folder name comes from settings loaded just above, so loadContent must run before
        // this line.
        album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), s.folderName);
    }

    private File[] twoPictures() throws Exception {
        album.mkdirs();
        int[] colors = {Color.RED, Color.BLUE};
        for (int i = 0; i < 2; i++) {
            Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            b.eraseColor(colors[i]);
            // Files are named p0.png and p1.png, matching colour index 0 (red) and 1 (blue).
            try (FileOutputStream out = new FileOutputStream(new File(album, "p" + i + ".png"))) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // File.listFiles guarantees no order, so tests work out expected positions from this array
        // and never from the names.
        return album.listFiles();
    }

    private DownloadGrid grid() {
        return Robolectric.buildActivity(DownloadGrid.class).setup().get();
    }

    private View cell(DownloadGrid a, int i) {
        GridView g = a.findViewById(R.id.gridView);
        // Both the child count and a non-null drawable are awaited, because cells appear before
        // their background image load finishes.
        Wait.until(() -> g.getChildCount() > i && ((ImageView) g.getChildAt(i).findViewById(R.id.image)).getDrawable() != null);
        return g.getChildAt(i);
    }

    private int shownColor(View v) {
        // Assumes the cell's drawable is a BitmapDrawable; any other kind throws
        // ClassCastException here.
        return ((BitmapDrawable) ((ImageView) v.findViewById(R.id.image)).getDrawable()).getBitmap().getPixel(0, 0);
    }

    private DownloadImageActivity picture(int index) {
        return Robolectric.buildActivity(DownloadImageActivity.class,
                new Intent().putExtra("INDEX", index)).setup().get();
    }

    // Saved: grid newest first (reverse of listFiles) or the "no data" text for a missing or empty folder.
    @Test
    public void gridShowsPicturesReversedOrNoData() throws Exception {
        // Run 0 finds no folder, then mkdirs makes run 1 find an empty one; both runs must show
        // only the no-data text.
        for (int run = 0; run < 2; run++) {
            DownloadGrid a = grid();
            assertEquals(View.VISIBLE, a.findViewById(R.id.no_data).getVisibility());
            assertEquals(View.GONE, a.findViewById(R.id.gridView).getVisibility());
            album.mkdirs();
        }
        File[] files = twoPictures();
        DownloadGrid a = grid();
        assertEquals(View.GONE, a.findViewById(R.id.no_data).getVisibility());
        assertEquals(2, ((GridView) a.findViewById(R.id.gridView)).getAdapter().getCount());
        // Reversed order puts files[1] in cell 0; if listFiles returned p0.png second, cell 0 is
        // red and cell 1 blue, otherwise the reverse.
        int first = files[1].getName().equals("p0.png") ? Color.RED : Color.BLUE;
        assertEquals(first, shownColor(cell(a, 0)));
        assertEquals(first == Color.RED ? Color.BLUE : Color.RED, shownColor(cell(a, 1)));
        for (int i = 0; i < 2; i++) {
            // A visible spinner would mean a load never finished, so each cell's progress bar must
            // be gone.
            assertEquals(View.GONE, cell(a, i).findViewById(R.id.progressBar1).getVisibility());
        }
    }

    // Saved: delete asks first; Cancel keeps the file, Delete removes it and the last one brings back "no data".
    @Test
    public void deleteWithConfirm() throws Exception {
        File[] files = twoPictures();
        DownloadGrid a = grid();
        GridView g = a.findViewById(R.id.gridView);
        // Cell 0 shows files[1], so this file is the one the confirm dialog is about.
        cell(a, 0).findViewById(R.id.delete).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.cancel_btn).performClick();
        assertFalse(d.isShowing());
        assertTrue(files[1].exists());
        // The second tap reshows the same dialog object d.
        cell(a, 0).findViewById(R.id.delete).performClick();
        assertTrue(d.isShowing());
        // save_btn is the confirming button here; only files[1] goes, files[0] stays and the
        // adapter drops to one item.
        d.findViewById(R.id.save_btn).performClick();
        assertFalse(files[1].exists());
        assertTrue(files[0].exists());
        assertEquals(1, g.getAdapter().getCount());
        assertEquals(View.GONE, a.findViewById(R.id.no_data).getVisibility());
        // The grid re-lays out asynchronously, so the test waits for a single child before tapping
        // cell 0 again.
        Wait.until(() -> g.getChildCount() == 1);
        cell(a, 0).findViewById(R.id.delete).performClick();
        d.findViewById(R.id.save_btn).performClick();
        assertFalse(files[0].exists());
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_data).getVisibility());
        assertEquals(View.GONE, g.getVisibility());
    }

    // Saved: tapping a cell opens the picture screen at that position.
    @Test
    public void clickOpensPictureAtPosition() throws Exception {
        twoPictures();
        DownloadGrid a = grid();
        // The grid position is passed on unchanged as INDEX, so cell 1 gives 1.
        cell(a, 1).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(DownloadImageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("INDEX", -1));
    }

    // Picture: previous and next move the pager, clamped at both ends.
    @Test
    public void previousAndNextClamped() throws Exception {
        twoPictures();
        grid();
        // With two pictures, index 1 is the last page, so next cannot go past it, and previous
        // stops at 0.
        DownloadImageActivity p = picture(1);
        ViewPager pager = p.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        p.findViewById(R.id.next).performClick();
        assertEquals(1, pager.getCurrentItem());
        p.findViewById(R.id.previous).performClick();
        assertEquals(0, pager.getCurrentItem());
        p.findViewById(R.id.previous).performClick();
        assertEquals(0, pager.getCurrentItem());
        p.findViewById(R.id.next).performClick();
        assertEquals(1, pager.getCurrentItem());
    }

    // Picture: share sends the picture on screen through a chooser.
    @Test
    public void shareSendsCurrentPicture() throws Exception {
        File[] files = twoPictures();
        grid();
        DownloadImageActivity p = picture(1);
        // Moving back to page 0 selects files[1], since the pager shares the grid's reversed
        // order.
        p.findViewById(R.id.previous).performClick();
        p.findViewById(R.id.share_btn).performClick();
        Intent chooser = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse("file:///" + files[1].getAbsolutePath()), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertFalse(p.isFinishing());
    }

    // Picture: WhatsApp set-as when installed, else "Whatsapp is not installed".
    @Test
    public void whatsappSetAsOrNotInstalled() throws Exception {
        File[] files = twoPictures();
        grid();
        DownloadImageActivity p = picture(0);
        p.findViewById(R.id.whatsapp_btn).performClick();
        // Without the target package installed, the button shows this toast and starts nothing.
        assertEquals("Whatsapp is not installed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(p).getNextStartedActivity());
        PackageInfo info = new PackageInfo();
        info.packageName = "com.whatsapp";
        // Registering the package on the shadow package manager is enough to make the installed
        // check pass on the next tap.
        shadowOf(p.getPackageManager()).installPackage(info);
        p.findViewById(R.id.whatsapp_btn).performClick();
        Intent chooser = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent set = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The set-as intent must be an ATTACH_DATA intent aimed at that package, typed image/png,
        // with page 0's picture, files[1], as its data.
        assertEquals(Intent.ACTION_ATTACH_DATA, set.getAction());
        assertEquals("com.whatsapp", set.getPackage());
        assertEquals("image/png", set.getType());
        assertEquals(Uri.parse("file:///" + files[1].getAbsolutePath()), set.getData());
    }

    // Picture: back and close both finish the screen; close starts nothing.
    @Test
    public void backAndCloseFinish() throws Exception {
        twoPictures();
        grid();
        // Each button gets a fresh activity, since the first press leaves the screen finishing.
        for (int id : new int[]{R.id.back, R.id.close}) {
            Activity p = picture(0);
            p.findViewById(id).performClick();
            assertTrue(p.isFinishing());
            assertNull(shadowOf(p).getNextStartedActivity());
        }
    }
}
