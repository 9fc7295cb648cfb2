/*
 * Static getters and setters over one private SharedPreferences file. Each setter opens an editor
 * and calls commit, which writes synchronously; its result is ignored. Some keys are fixed, and
 * others get a suffix through "%s_%s": a country name or code, or the app's versionName. Because
 * the built-in flag is keyed by version, it reads false again after the versionName changes until
 * it is set anew.
 */
package com.cyvotor.portra.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.HashSet;
import java.util.Set;

public class PreferenceManager {
    private static final String PREFER_NAME = "com.cyvotor.portra.preference";
    private static final String DEFAULT_LOAD_COUNTRY_CODE = "DEFAULT_LOAD_COUNTRY_CODE";
    private static final String ACTIVE_CONTENTS = "ACTIVE_CONTENTS";
    private static final String BUILT_IN_CONTENTS = "BUILT_IN_CONTENTS";
    private static final String COACH_MAIN = "COACH_MAIN";

    private static final String CACHE_CONTENTS_UPDATE_TIMESTAMP = "CACHE_CONTENTS_UPDATE_TIMESTAMP";
    private static final String CACHE_COUNTRY_UPDATE_TIMESTAMP = "CACHE_COUNTRY_UPDATE_TIMESTAMP";
    private static final String CACHE_DEFAULT_LOADED = "CACHE_DEFAULT_LOADED";
    private static final String CACHE_CONTENTS = "CACHE_CONTENTS";
    private static final String CACHE_COUNTRY = "CACHE_COUNTRY";

    private static SharedPreferences getPreference(Context context) {
        return context.getSharedPreferences(PREFER_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getVisibleOfEditorCoachAPNG(Context context) {
        // Defaults to true, so the coach view shows until it is set to false.
        return getPreference(context).getBoolean(COACH_MAIN, true);
    }

    public static void setVisibleOfEditorCoachAPNG(Context context, boolean visible) {
        getPreference(context).edit().putBoolean(COACH_MAIN, visible).commit();
    }

    public static long getCacheContentsUpdateTimeStamp(Context context) {
        return getPreference(context).getLong(CACHE_CONTENTS_UPDATE_TIMESTAMP, 0L);
    }

    public static void setCacheContentsUpdateTimeStamp(Context context, long timeStamp) {
        getPreference(context).edit().putLong(CACHE_CONTENTS_UPDATE_TIMESTAMP, timeStamp).commit();
    }

    public static long getCacheCountryUpdateTimeStamp(Context context, String country) {
        // The key is CACHE_CONTENTS_UPDATE_TIMESTAMP plus "_" and the country: "kr" gives
        // "CACHE_CONTENTS_UPDATE_TIMESTAMP_kr". The setter builds the same string, and 0 means
        // never stored.
        return getPreference(context).getLong(String.format("%s_%s", CACHE_CONTENTS_UPDATE_TIMESTAMP, country), 0L);
    }

    public static void setCacheCountryUpdateTimeStamp(Context context, String country, long timeStamp) {
        getPreference(context).edit().putLong(String.format("%s_%s", CACHE_CONTENTS_UPDATE_TIMESTAMP, country), timeStamp).commit();
    }

    public static String getCacheContentJSON(Context context) {
        // Null when no contents JSON has been stored.
        return getPreference(context).getString(CACHE_CONTENTS, null);
    }

    public static void setCacheContentJSON(Context context, String json) {
        getPreference(context).edit().putString(CACHE_CONTENTS, json).commit();
    }

    public static String getCacheCountryJSON(Context context, String countryName) {
        // The key is CACHE_COUNTRY plus the name: "us" gives "CACHE_COUNTRY_us"; the result is
        // null when missing.
        return getPreference(context).getString(String.format("%s_%s", CACHE_COUNTRY, countryName), null);
    }

    public static void setCacheCountryJSON(Context context, String countryName, String json) {
        getPreference(context).edit().putString(String.format("%s_%s", CACHE_COUNTRY, countryName), json).commit();
    }

    public static void setBuiltInContents(Context context, boolean isBuiltIn) {
        try {
            // versionName "1.2" gives the key "BUILT_IN_CONTENTS_1.2"; if the package lookup
            // fails, nothing is stored.
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            getPreference(context).edit().putBoolean(String.format("%s_%s", BUILT_IN_CONTENTS, versionName), isBuiltIn).commit();
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    public static void setDefaultLoadCountryCode(Context context, String countryCode) {
        getPreference(context).edit().putString(DEFAULT_LOAD_COUNTRY_CODE, countryCode).commit();
    }

    public static String getDefaultLoadCountryCode(Context context) {
        // "us" is returned until a code has been stored.
        return getPreference(context).getString(DEFAULT_LOAD_COUNTRY_CODE, "us");
    }

    public static boolean isBuiltInContents(Context context) {
        // Stays false when the package lookup fails or nothing is stored for this versionName.
        boolean isBuiltIn = false;
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            isBuiltIn = getPreference(context).getBoolean(String.format("%s_%s", BUILT_IN_CONTENTS, versionName), false);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return isBuiltIn;
    }

    public static void setActiveContent(Context context, String contentJSON, boolean isActive) {
        // Entries are whole JSON strings matched exactly, so the same content written with
        // different text counts as a separate entry.
        Set<String> activeContents = getActiveContents(context);

        if (isActive) {
            activeContents.add(contentJSON);
        } else {
            activeContents.remove(contentJSON);
        }

        // Uses two commits: the key is cleared first, then the updated set is stored under it.
        getPreference(context).edit().remove(ACTIVE_CONTENTS).commit();
        getPreference(context).edit().putStringSet(ACTIVE_CONTENTS, activeContents).commit();
    }

    public static boolean isActiveContent(Context context, String contentJSON) {
        // An empty default set means content counts as inactive until it has been added.
        return getPreference(context).getStringSet(ACTIVE_CONTENTS, new HashSet<>()).contains(contentJSON);
    }

    private static Set<String> getActiveContents(Context context) {
        return getPreference(context).getStringSet(ACTIVE_CONTENTS, new HashSet<>());
    }

    public static void setDefaultCacheLoaded(Context context, boolean isLoaded) {
        getPreference(context).edit().putBoolean(CACHE_DEFAULT_LOADED, isLoaded).commit();
    }

    public static boolean isDefaultCacheLoaded(Context context) {
        // False until setDefaultCacheLoaded stores true.
        return getPreference(context).getBoolean(CACHE_DEFAULT_LOADED, false);
    }

}
