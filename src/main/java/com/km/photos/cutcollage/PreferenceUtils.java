/*
 * Reads the key_provier flag from the private preferences file named after the app name string,
 * giving false when it was never stored.
 */
package com.km.photos.cutcollage;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {
    public PreferenceUtils() {
    }

    public static Boolean isProviderActive(Context context) {

        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        return prefs.getBoolean("key_provier", false);


    }
}
