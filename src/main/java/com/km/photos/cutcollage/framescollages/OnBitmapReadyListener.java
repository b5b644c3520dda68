package com.km.photos.cutcollage.framescollages;

import android.graphics.Bitmap;

/** Told on the UI thread of the bitmap a BitmapWorkerTask loaded, or of null when it failed. */
public interface OnBitmapReadyListener {
    void onBitmapReady(Bitmap bitmap);
}
