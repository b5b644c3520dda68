package com.km.photos.cutcollage.flip;

import android.graphics.Bitmap;

/** The advanced editor's image with the last flip (and the effects under it) applied. */
public class FlippedBitmapHolder {
    public static Bitmap bitmap;
}
