/*
 * Loads and saves the text art screen's text and shadow colours in one private SharedPreferences
 * file, with white and black as the defaults when nothing has been saved.
 */
package com.km.textartlib;

import android.content.Context;
import android.graphics.Color;

/** The text colour and the shadow colour last picked in the text art screen, kept between sessions. */
public class ColorPrefs {
    /**
     * Both colours share this file name, so clearing it resets both to their defaults.
     */
    private static final String PREFS = "text_art_colors";
    private static final String KEY_COLOR = "text_color";
    private static final String KEY_SHADOW_COLOR = "shadow_color";

    public static int getSavedColor(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_COLOR, Color.WHITE);
    }

    public static void saveColor(Context context, int color) {
        // apply writes asynchronously, but later reads in this process already see the new value.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_COLOR, color).apply();
    }

    public static int getSavedShadowColor(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_SHADOW_COLOR, Color.BLACK);
    }

    public static void saveShadowColor(Context context, int color) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_SHADOW_COLOR, color).apply();
    }
}
