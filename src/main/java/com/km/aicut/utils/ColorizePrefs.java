/*
 * Reads the saved colorize option index from the preferences file named after the app, returning 0
 * when none was saved.
 */
package com.km.aicut.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.km.aicut.StringIds;

public class ColorizePrefs {
    public static int getColorizeOption(Context c) {
        SharedPreferences sp = c.getSharedPreferences(c.getString(StringIds.app_name), Context.MODE_PRIVATE);
        return sp.getInt("EXTRA_COLORIZE_OPTION_INDEX", 0);
    }
}
