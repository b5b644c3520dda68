/* Stand-in for the ad client's banner loader: no banner loads, so the slot stays empty. */
package com.dexati.adclient;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class BannerAdHelper {
    public static void loadBanner(Activity activity, FrameLayout container) {
        container.removeAllViews();
    }

    /* The older screens' names for the same call. */
    public static void loadBanner(FrameLayout container, Activity activity) {
        loadBanner(activity, container);
    }

    public static void load(FrameLayout container, Activity activity) {
        loadBanner(activity, container);
    }

    public static void loadBanner(Activity activity, View container, int position) {
        loadBanner(activity, (FrameLayout) container);
    }

    public static void initialize(Context context, Object listener) {
    }
}
