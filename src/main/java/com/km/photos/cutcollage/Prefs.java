package com.km.photos.cutcollage;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

/**
 * Settings of the older screens, kept in the same preferences file as PreferenceUtils: the
 * magnifier toggles of the cut and the advanced edit (SettingScreen writes them, the cut view and
 * the eraser read them), the cut's trace colour, the cached cross-promotion list, and the flag that
 * makes the pickers use the system picker instead of the photos app (read under four names).
 */
public class Prefs {
    private static final String KEY_MAGNIFY_CUT = "key_magnify_cut";
    private static final String KEY_MAGNIFY_ADV_EDIT = "key_magnify_adv_edit";
    private static final String KEY_COLOR = "key_color";
    private static final String KEY_CROSS_PROMO = "key_cross_promo";
    private static final String KEY_DEFAULT_PICKER = "key_default_picker";

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
    }

    public static boolean isCutChecked(Context context) {
        return get(context).getBoolean(KEY_MAGNIFY_CUT, true);
    }

    public static void setCutEnabled(Context context, boolean enabled) {
        get(context).edit().putBoolean(KEY_MAGNIFY_CUT, enabled).apply();
    }

    public static boolean isAdvEditChecked(Context context) {
        return get(context).getBoolean(KEY_MAGNIFY_ADV_EDIT, true);
    }

    public static void setAdvEditEnabled(Context context, boolean enabled) {
        get(context).edit().putBoolean(KEY_MAGNIFY_ADV_EDIT, enabled).apply();
    }

    /** The manual cut's trace colour; the cut highlight until one is chosen. */
    public static int getColor(Context context) {
        return get(context).getInt(KEY_COLOR, Color.argb(153, 255, 255, 0));
    }

    public static void setColor(Context context, int color) {
        get(context).edit().putInt(KEY_COLOR, color).apply();
    }

    public static String getCrossPromoCache(Context context) {
        return get(context).getString(KEY_CROSS_PROMO, "");
    }

    public static void setCrossPromoCache(Context context, String json) {
        get(context).edit().putString(KEY_CROSS_PROMO, json).apply();
    }

    /** True when the photo pickers should skip the photos app and use the system picker. */
    public static boolean isDefaultPickerPreferred(Context context) {
        return get(context).getBoolean(KEY_DEFAULT_PICKER, false);
    }

    public static boolean isPhotosAppDisabled(Context context) {
        return isDefaultPickerPreferred(context);
    }

    public static boolean isGooglePhotosDisabled(Context context) {
        return isDefaultPickerPreferred(context);
    }

    public static boolean useDefaultPicker(Context context) {
        return isDefaultPickerPreferred(context);
    }
}
