package com.garnobex.portaraiteffect;

import android.app.Activity;
import android.os.Bundle;

/**
 * The rewarded video shown before a download. No video ad service is rebuilt here, so the video
 * counts as watched at once: the editor is told to start the download (message 101).
 */
public class VideoScreen extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EditorActivity.messageHandler.sendEmptyMessage(101);
        finish();
    }
}
