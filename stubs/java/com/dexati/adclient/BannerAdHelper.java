/* Stand-in for the ad client's banner loader: no banner loads, so the slot stays empty. */
package com.dexati.adclient;

import android.app.Activity;
import android.widget.FrameLayout;

public class BannerAdHelper {
    public static void loadBanner(Activity activity, FrameLayout container) {
        container.removeAllViews();
    }
}
