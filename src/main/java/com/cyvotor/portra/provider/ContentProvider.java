package com.cyvotor.portra.provider;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

import com.cyvotor.portra.core.FileHelper;
import com.cyvotor.portra.listener.SimpleFileSaveListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Where the effects live: one folder under the app's "contents" directory, the one KuruEngine
 * hands the engine.
 */
public class ContentProvider {
    private static final String BUILT_IN_ASSET = "contents.zip";
    private static ContentProvider instance;

    private final Context context;

    private ContentProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * One provider per application.
     */
    public static synchronized ContentProvider getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ContentProvider(context);
        }
        return instance;
    }

    public File getFilterDir() {
        File dir = new File(context.getDir("contents", Context.MODE_PRIVATE), "filter");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Unpacks the effects that ship with the app into the filter folder.
     */
    public boolean unzipBuiltIn(AssetManager assets) {
        return FileHelper.assetDirUnzip(assets, BUILT_IN_ASSET, getFilterDir().getAbsolutePath());
    }

    /**
     * Writes the bitmap as PNG; the listener hears of the file and whether the PNG was written, or
     * of the failure.
     */
    public static void saveBitmap(String path, Bitmap bitmap, SimpleFileSaveListener listener) {
        File file = new File(path);
        boolean written;
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onFileSaveError();
            return;
        }
        listener.onFileSaved(written, file);
    }

    public static File createTempImageFile() throws IOException {
        return File.createTempFile("photo_", ".png");
    }
}
