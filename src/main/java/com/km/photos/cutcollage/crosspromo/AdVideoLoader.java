/*
 * Downloads one cross-promotion video on a worker thread through the shared OkHttp client into a
 * .part file, then renames it to <packageId>.mp4 under filesDir/crosspromo. On the main thread it
 * sets the entry's path and calls onLoaded with the position, or calls onEmpty.
 * CrossPromoLoader.parse uses videoFile to find videos kept from earlier runs.
 */
package com.km.photos.cutcollage.crosspromo;

import android.content.Context;
import android.os.AsyncTask;

import com.km.photos.cutcollage.model.AdItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads one cross-promotion video to the app's files, then points the entry at the file and
 * tells the callback; a failed download tells onEmpty.
 */
public class AdVideoLoader extends AsyncTask<Void, Void, Boolean> {
    private final Context context;
    private final AdItem adItem;
    private final String url;
    private final int position;
    private final AdLoadCallback callback;

    public AdVideoLoader(Context context, AdItem adItem, String url, int position, AdLoadCallback callback) {
        // The application context is kept, so the running task holds no activity.
        this.context = context.getApplicationContext();
        this.adItem = adItem;
        this.url = url;
        this.position = position;
        this.callback = callback;
    }

    /** Where the video of this entry's package is kept. */
    static File videoFile(Context context, AdItem item) {
        return new File(new File(context.getFilesDir(), "crosspromo"), item.packageId + ".mp4");
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        File file = videoFile(context, adItem);
        // Bytes are written to a .part file first, so the file videoFile names, which parse treats
        // as present once it is non-empty, never holds a half-written download.
        File part = new File(file.getPath() + ".part");
        file.getParentFile().mkdirs();
        try (Response response = CrossPromoLoader.CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            // A non-2xx answer or a missing body counts as a failure, and nothing is written.
            if (!response.isSuccessful() || response.body() == null) return false;
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            }
            // Success needs both a non-empty download and a rename that the file system accepts.
            return part.length() > 0 && part.renameTo(file);
        } catch (IOException | IllegalArgumentException e) {
            part.delete();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean loaded) {
        if (loaded) {
            // The path is set here, on the main thread, before the callback reads it.
            adItem.path = videoFile(context, adItem).getPath();
            callback.onLoaded(adItem, position);
        } else {
            callback.onEmpty();
        }
    }
}
