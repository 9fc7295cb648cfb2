/*
 * Static bridge to the native "kuru" library, which is loaded when the class is first used;
 * engines are handled by long handles. initAssets passes the asset manager and a private
 * "contents" directory path to native code and records that it has run, and release calls native
 * code only after that.
 */
package com.linecorp.kuru;

import android.content.Context;
import android.content.res.AssetManager;

public class KuruEngine {

    static {
        System.loadLibrary("kuru");
    }

    private static boolean initialized;


    public static void initAssets(Context context) {
        internalSetAssetmanager(context.getAssets(), context.getDir("contents", Context.MODE_PRIVATE).getAbsolutePath() + "/");
        initialized = true;
    }

    public static void release(long engineHandle) {
        if(initialized) {
            internalRelease(engineHandle);
        }
    }

    public static native long createEngine();
    public static native void active(long engineHandle);
    public static native void internalRelease(long engineHandle);
    private static native void internalSetAssetmanager(AssetManager assetManager, String path);
}
