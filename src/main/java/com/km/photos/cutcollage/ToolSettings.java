package com.km.photos.cutcollage;

import android.content.Context;

/** The advanced editor's view of the settings. */
public class ToolSettings {
    /** Whether the eraser shows its loupe: the "magnify in advanced edit" setting. */
    public static boolean isMagnifierEnabled(Context context) {
        return Prefs.isAdvEditChecked(context);
    }
}
