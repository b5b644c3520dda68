package com.km.photos.cutcollage.framescollages;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Loads the image at a Universal Image Loader uri ("file://...", "http://...") off the UI thread
 * and hands it to the listener, or null when it cannot be loaded.
 */
public class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
    private final String uri;
    private final OnBitmapReadyListener listener;
    private final boolean cacheOnDisk;

    public BitmapWorkerTask(Context context, String uri, OnBitmapReadyListener listener, boolean cacheOnDisk) {
        this.uri = uri;
        this.listener = listener;
        this.cacheOnDisk = cacheOnDisk;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        try {
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(cacheOnDisk).build();
            return ImageLoader.getInstance().loadImageSync(uri, options);
        } catch (RuntimeException | OutOfMemoryError e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        listener.onBitmapReady(bitmap);
    }
}
