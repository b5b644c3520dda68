package com.km.photos.cutcollage.autocollageservice;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The auto collage's stored state: whether the daily alarm is set, the settings flags, the time
 * of the last run that saved collages, and for each saved collage file its photos, layout and
 * texture, which CollageEditingActivity hands to the editor.
 */
public class AutoCollageScheduler {
    private static final String PREFS = "auto_collage";
    /** Flag 2: the daily auto collage is on. It is on until a setting turns it off. */
    private static final int DEFAULT_SETTINGS = 2;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isScheduled(Context context) {
        return prefs(context).getBoolean("scheduled", false);
    }

    public static void setScheduled(Context context, boolean scheduled) {
        prefs(context).edit().putBoolean("scheduled", scheduled).apply();
    }

    public static int loadSettings(Context context) {
        return prefs(context).getInt("settings", DEFAULT_SETTINGS);
    }

    public static boolean isFlagSet(int settings, int flag) {
        return (settings & flag) == flag;
    }

    /** True when at least the given number of days lie between time and now. */
    public static boolean hasDaysPassed(long time, int days) {
        return System.currentTimeMillis() - time >= days * 24L * 60 * 60 * 1000;
    }

    public static long getLastCollageTime(Context context) {
        return prefs(context).getLong("last_collage_time", 0);
    }

    public static void setLastCollageTime(Context context, long time) {
        prefs(context).edit().putLong("last_collage_time", time).apply();
    }

    /** Stores a copy of the paths as they are now; the caller's list may change afterwards. */
    public static void saveCollageImages(Context context, String path, List<String> images) {
        prefs(context).edit().putString(path + ":images", new JSONArray(images).toString()).apply();
    }

    public static void saveCollageLayout(Context context, String path, int layout) {
        prefs(context).edit().putInt(path + ":layout", layout).apply();
    }

    public static void saveCollageTexture(Context context, String path, int texture) {
        prefs(context).edit().putInt(path + ":texture", texture).apply();
    }

    /** The stored paths, or null when nothing was stored for this file. */
    public static ArrayList<String> getCollageImages(Context context, String path) {
        String json = prefs(context).getString(path + ":images", null);
        if (json == null) return null;
        ArrayList<String> images = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) images.add(array.getString(i));
        } catch (JSONException e) {
            return null;
        }
        return images;
    }

    public static int getCollageLayout(Context context, String path) {
        return prefs(context).getInt(path + ":layout", -1);
    }

    public static int getCollageTexture(Context context, String path) {
        return prefs(context).getInt(path + ":texture", 0);
    }
}
