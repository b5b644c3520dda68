package com.km.photos.cutcollage.crosspromo;

import android.content.Context;
import android.content.SharedPreferences;

/** Says when the cached cross-promotion list is old enough to be fetched again. */
public class CrossPromoGate {
    static final long MAX_AGE = 24L * 60 * 60 * 1000;

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("cross_promo", Context.MODE_PRIVATE);
    }

    /** True once a day has passed since the list was last fetched, or when it never was. */
    public static boolean isExpired(Context context) {
        return System.currentTimeMillis() - prefs(context).getLong("fetched", 0) >= MAX_AGE;
    }
}
