/*
 * Stores the app's settings in one private SharedPreferences file, each setter writing a single
 * key through the shared putString or putBoolean helper. Writes go through apply, so they do not
 * block the caller and a later read in the same process sees the new value. The cut count is the
 * only value read back here, and it defaults to 0 when it was never written.
 */
package app.storage.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings: the remote config values that FetchDataTask writes, and the count of
 * finished AI cuts that decides whether a free user still has the free cut.
 */
public final class CollagePrefs {
    /**
     * Every method reads and writes this one file, so all keys below share a single namespace; a
     * different name would start from an empty store.
     */
    private static final String PREFS_NAME = "collage_prefs";

    /**
     * Looked up on each call, so no Context is kept between calls.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    private static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void setTier(Context context, String tier) {
        putString(context, "tier", tier);
    }

    public static void setCountry(Context context, String country) {
        putString(context, "country", country);
    }

    public static void setProAvailable(Context context, boolean proAvailable) {
        putBoolean(context, "proavailable", proAvailable);
    }

    public static void setUpgradeSku(Context context, String upgradeSku) {
        putString(context, "upgradesku", upgradeSku);
    }

    /**
     * The key is the upper-case "AB", unlike the lower-case keys beside it; any reader must use
     * the same spelling.
     */
    public static void setAb(Context context, String ab) {
        putString(context, "AB", ab);
    }

    public static void setSearchNative(Context context, boolean searchNative) {
        putBoolean(context, "searchnative", searchNative);
    }

    public static void setResultNative(Context context, boolean resultNative) {
        putBoolean(context, "resultnative", resultNative);
    }

    public static void setEndScreen(Context context, boolean endScreen) {
        putBoolean(context, "endscreen", endScreen);
    }

    public static void setAppPopup(Context context, boolean appPopup) {
        putBoolean(context, "apppopup", appPopup);
    }

    /** The number of AI cuts finished so far. */
    public static int getCutCount(Context context) {
        // Returns 0 before the first setCutCount, so a new install counts as having finished no
        // cuts.
        return prefs(context).getInt("cutCount", 0);
    }

    public static void setCutCount(Context context, int count) {
        // Writes the same "cutCount" key that getCutCount reads, replacing the old value rather
        // than adding to it.
        prefs(context).edit().putInt("cutCount", count).apply();
    }
}
