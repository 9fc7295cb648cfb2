package com.garnobex.portaraiteffect;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.facebook.ads.InterstitialAd;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Settings and state shared by every screen: the screen size, the album folder, the effects
 * server and the interstitial ad with its tap counter.
 */
public class AppSettings {
    private static final String PREFERENCES = "app_settings";
    private static final String AD_COUNTER = "adCounter";
    private static AppSettings instance;

    /** Set by the home screen from the display; init() copies them to screenWidth/screenHeight. */
    public int width, height;
    public int screenWidth, screenHeight;
    public String packageName;
    public JSONObject payload = new JSONObject();
    public ArrayList<String> imagePaths = new ArrayList<>();
    /** The album under Pictures: the editor saves into albumName, the grid reads folderName. */
    public String folderName, albumName;
    public int adCounter = 0;
    public int adInterval = 5;
    /** The effects server; a download fetches baseUrl + key + ".zip". */
    public String baseUrl;

    private InterstitialAd interstitialAd;

    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    public void init() {
        screenWidth = width;
        screenHeight = height;
    }

    public void loadContent(Context context) {
        baseUrl = context.getString(R.string.base_url);
        folderName = albumName = context.getString(R.string.album_name);
        adCounter = preferences(context).getInt(AD_COUNTER, 0);
    }

    public void save(Context context, boolean showAd) {
        preferences(context).edit().putInt(AD_COUNTER, adCounter).apply();
        if (showAd) {
            showAd(context, true);
        }
    }

    public void setupAds(Context context) {
        interstitialAd = new InterstitialAd(context, context.getString(R.string.fb_interstitial));
        interstitialAd.loadAd();
    }

    /**
     * Shows the interstitial when one has loaded; a screen change also restarts the tap count.
     */
    public void showAd(Context context, boolean atScreenChange) {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
        if (atScreenChange) {
            adCounter = 0;
        }
    }

    public JSONObject parseConfig(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public boolean shouldFetchAppList(Context context) {
        return isNetworkAvailable(context);
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    private SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
