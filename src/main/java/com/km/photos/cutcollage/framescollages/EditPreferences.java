/*
 * Static accessors over the default shared preferences, one key each, for brush size, font name,
 * text colour, font index, style index and opacity. Only the brush size is read back here, and it
 * defaults to 15 when unset.
 */
package com.km.photos.cutcollage.framescollages;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The frame editors' drawing and text settings, in the app's default preferences; the text colour
 * is the one the text art screen starts with ("color_2").
 */
public class EditPreferences {
    /**
     * The key strings are what is stored, so renaming one loses the values saved under the old
     * name.
     */
    private static final String KEY_BRUSH_SIZE = "brush_size";
    private static final String KEY_FONT_NAME = "font_name";
    private static final String KEY_TEXT_COLOR = "color_2";
    private static final String KEY_FONT_INDEX = "font_index";
    private static final String KEY_STYLE_INDEX = "style_index";
    private static final String KEY_OPACITY = "opacity";

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static int getBrushSize(Context context) {
        return prefs(context).getInt(KEY_BRUSH_SIZE, 15);
    }

    /**
     * Stores only the font name given, under font_name.
     */
    public static void setDefaultText(Context context, String fontName) {
        prefs(context).edit().putString(KEY_FONT_NAME, fontName).apply();
    }

    public static void setTextColor(Context context, int color) {
        prefs(context).edit().putInt(KEY_TEXT_COLOR, color).apply();
    }

    public static void setFontIndex(Context context, int index) {
        prefs(context).edit().putInt(KEY_FONT_INDEX, index).apply();
    }

    public static void setStyleIndex(Context context, int index) {
        prefs(context).edit().putInt(KEY_STYLE_INDEX, index).apply();
    }

    /**
     * Each setter applies its own edit, so saving several settings makes several separate
     * asynchronous writes.
     */
    public static void saveOpacity(Context context, int opacity) {
        prefs(context).edit().putInt(KEY_OPACITY, opacity).apply();
    }
}
