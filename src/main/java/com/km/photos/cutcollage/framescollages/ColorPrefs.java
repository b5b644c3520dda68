/*
 * Reads and writes the brush colour as an int under one key of the private color_prefs
 * preferences; red is returned until a colour is saved.
 */
package com.km.photos.cutcollage.framescollages;

import android.content.Context;
import android.graphics.Color;

/**
 * The brush colour the draw tools start with, kept between sessions.
 */
public class ColorPrefs {
    private static final String PREFS = "color_prefs";
    private static final String KEY_COLOR = "brush_color";

    public static int getColor(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_COLOR, Color.RED);
    }

    public static void saveColor(Context context, int color) {
        // apply writes to disk asynchronously, but a following getColor already sees the new
        // value.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_COLOR, color).apply();
    }
}
