package com.garnobex.portaraiteffect;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;

/**
 * Tells the screen's handler (message 123) that its banner has loaded, so the banner's bar shows.
 */
public class AdLoadListener extends AdListener {
    private final Handler handler;

    public AdLoadListener(Context context, Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onAdLoaded() {
        handler.sendEmptyMessage(123);
    }
}
