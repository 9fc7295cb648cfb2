/*
 * Records the default display's pixel height and width in appData, the values the other screens
 * scale their 720x1280-based sizes from, then starts SplashActivity.
 */
package com.garnobex.portaraiteffect;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;

import com.cyvotor.portra.SplashActivity;

public class MainActivity extends AppCompatActivity {
    AppSettings appData = AppSettings.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        DisplayMetrics metrics = new DisplayMetrics();
        // getMetrics reports the size in the current orientation, so starting in landscape swaps
        // the values stored as height and width.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        appData.screenHeight = metrics.heightPixels;
        appData.screenWidth = metrics.widthPixels;
        startActivity(new Intent(getApplicationContext(), SplashActivity.class));
    }
}
