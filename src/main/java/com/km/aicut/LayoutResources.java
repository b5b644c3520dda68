package com.km.aicut;

import com.km.photos.cutcollage.R;

/**
 * Layout resource ids, as aliases of the app's R.
 */
public final class LayoutResources {
    public static final int activity_aicut = R.layout.activity_aicut;
    public static final int process_dialog = R.layout.process_dialog;
}
