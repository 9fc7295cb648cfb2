/*
 * A smoke run with no assertions. After storage and camera permissions are granted, Robolectric's
 * setup() takes SplashActivity through create, start, resume and visible; the shown texts are then
 * printed and the decor view is drawn into a PNG.
 */
package com.garnobex.portaraiteffect;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher would, under Robolectric with the stand-ins from stubs/: the home
 * screen is created and shown, its texts printed and its window saved as target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View window = home.getWindow().getDecorView();
        printTexts(window);
        // setup() has made the window visible and laid out, so the decor view has a size; a zero
        // width or height would make createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // Relative path, resolved against the JVM's working directory; the target folder must
        // already exist.
        FileOutputStream out = new FileOutputStream("target/launch.png");
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("window saved as target/launch.png");
    }

    private void printTexts(View view) {
        // A hidden TextView matches neither branch and is skipped. Groups are walked depth-first
        // in child order, even when hidden.
        if (view instanceof TextView && view.isShown()) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
