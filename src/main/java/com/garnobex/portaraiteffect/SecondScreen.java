/*
 * All the work runs in onCreate. The picked image is decoded and written by
 * ContentProvider.saveBitmap into a temporary PNG, and on success EditorActivity starts with that
 * path in EXTRA_PHOTO_PATH. A failed save or any thrown exception shows a short toast instead.
 */
package com.garnobex.portaraiteffect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.cyvotor.portra.listener.SimpleFileSaveListener;
import com.cyvotor.portra.provider.ContentProvider;

import java.io.File;
import java.io.InputStream;

/**
 * Copies the picked picture (the intent's data) to a PNG file and opens the editor on it.
 */
public class SecondScreen extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            InputStream in = getContentResolver().openInputStream(getIntent().getData());
            File file = ContentProvider.createTempImageFile();
            // saveBitmap calls the listener before returning, so the editor starts, or the toast
            // shows, before in.close() and finish() run. A stream that cannot be decoded gives a
            // null bitmap, which reaches onFileSaveError.
            ContentProvider.saveBitmap(file.getAbsolutePath(), BitmapFactory.decodeStream(in), new SimpleFileSaveListener() {
                @Override
                public void onFileSaved(boolean success, File path) {
                    if (!success) {
                        imageError();
                        return;
                    }
                    Intent intent = new Intent(SecondScreen.this, EditorActivity.class);
                    intent.putExtra("EXTRA_PHOTO_PATH", path.getAbsolutePath());
                    startActivity(intent);
                }

                @Override
                public void onFileSaveError() {
                    imageError();
                }
            });
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            imageError();
        }
        // This sits outside the try, so the screen closes after success and failure alike.
        finish();
    }

    private void imageError() {
        Toast.makeText(getApplicationContext(), "Image Error.", Toast.LENGTH_SHORT).show();
    }
}
