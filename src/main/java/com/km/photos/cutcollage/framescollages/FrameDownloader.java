/*
 * Each category method forwards to download, folder or images with a fixed category name. download
 * runs an AsyncTask that skips the network when frames.txt already exists. Otherwise it buffers
 * the whole zip in memory while reporting percent progress, then extracts it under
 * filesDir/frames. onSuccess receives the category folder's path, onFailure covers any failure,
 * and onComplete follows either one. images lists the png and jpeg files of a category folder,
 * sorted, to match FrameListLoader's sorted lines.
 */
package com.km.photos.cutcollage.framescollages;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads a frame pack, BASE_URL + category + ".zip", and unzips it into filesDir/frames, so a
 * category's folder is filesDir/frames/<category>. The zip holds <category>/<frame images> and
 * <category>/frames.txt, one line a frame: "<image> <width> <height> <left> <top> <right> <bottom>",
 * the image's size and its photo slot in px. Callbacks run on the UI thread.
 */
public class FrameDownloader {

    /**
     * The category name and .zip are appended directly, so the base must end with a slash.
     */
    public static final String BASE_URL = "https://cdn.collage-assets.example/framecollages/";

    /**
     * All four methods are called on the UI thread, from the task's progress and post-execute
     * steps.
     */
    public interface DownloadCallback {
        void onSuccess(String folder);

        void onFailure();

        /**
         * Percent runs from 0 to 100 and is sent only when the server reports a content length.
         */
        void onProgress(int percent);

        /**
         * Called after onSuccess or onFailure in every outcome, so it suits closing a progress
         * view.
         */
        void onComplete();
    }

    public void downloadWaterfallFrames(Activity activity, DownloadCallback callback, boolean unused) {
        download(activity, "waterfall", callback);
    }

    public void downloadForestFrames(Activity activity, DownloadCallback callback, boolean unused) {
        download(activity, "forest", callback);
    }

    public void downloadBeachFrames(Activity activity, DownloadCallback callback, boolean unused) {
        download(activity, "beach", callback);
    }

    public void downloadNatureFrames(Activity activity, DownloadCallback callback, boolean unused) {
        download(activity, "nature", callback);
    }

    public void downloadWildFrames(Activity activity, DownloadCallback callback, boolean unused) {
        download(activity, "wild", callback);
    }

    public File getWaterfallFolder(Context context) {
        return folder(context, "waterfall");
    }

    public File getForestFolder(Context context) {
        return folder(context, "forest");
    }

    public File getBeachFolder(Context context) {
        return folder(context, "beach");
    }

    public File getNatureFolder(Context context) {
        return folder(context, "nature");
    }

    public File getWildFolder(Context context) {
        return folder(context, "wild");
    }

    /** The frame images of a category, or null when its pack is not downloaded. */
    public File[] getWaterfallImages(Context context) {
        return images(getWaterfallFolder(context));
    }

    public File[] getForestImages(Context context) {
        return images(getForestFolder(context));
    }

    public File[] getBeachImages(Context context) {
        return images(getBeachFolder(context));
    }

    public File[] getNatureImages(Context context) {
        return images(getNatureFolder(context));
    }

    public File[] getWildImages(Context context) {
        return images(getWildFolder(context));
    }

    private static File folder(Context context, String category) {
        // For example, waterfall gives <filesDir>/frames/waterfall, the same folder extraction
        // fills, because zip entry names begin with the category.
        return new File(context.getFilesDir(), "frames" + File.separator + category);
    }

    /** Sorted by name, the order of the frames in frames.txt as FrameListLoader reads them. */
    private static File[] images(File folder) {
        // Matches names ending in .png, .jpg or .jpeg in any case; a folder that does not exist
        // gives null, not an empty array.
        File[] images = folder.isDirectory() ? folder.listFiles((dir, name) -> name.matches("(?i).*\\.(png|jpe?g)")) : null;
        // File compares by path, so within one folder this is name order.
        if (images != null) Arrays.sort(images);
        return images;
    }

    private static void download(Context context, String category, DownloadCallback callback) {
        File folder = folder(context, category);
        new AsyncTask<Void, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                // A pack unzipped before is found, not downloaded again.
                if (new File(folder, "frames.txt").isFile()) return true;
                try {
                    URLConnection connection = new URL(BASE_URL + category + ".zip").openConnection();
                    // getContentLength returns -1 when the length is unknown, which turns off
                    // progress reports.
                    int length = connection.getContentLength();
                    // The whole zip is held in memory, so extraction starts only after the
                    // download has finished.
                    ByteArrayOutputStream zip = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    InputStream input = connection.getInputStream();
                    for (int n; (n = input.read(buffer)) != -1; ) {
                        zip.write(buffer, 0, n);
                        // Example: with a length of 400000 bytes, 100000 bytes read gives
                        // 100000*100/400000 = 25.
                        if (length > 0) publishProgress(zip.size() * 100 / length);
                    }
                    input.close();
                    // Entries are resolved against filesDir/frames, not the category folder,
                    // because their names carry the category prefix.
                    File root = folder.getParentFile();
                    ZipInputStream entries = new ZipInputStream(new ByteArrayInputStream(zip.toByteArray()));
                    for (ZipEntry entry; (entry = entries.getNextEntry()) != null; ) {
                        File file = new File(root, entry.getName());
                        // Entries that would land outside the frames folder are refused.
                        if (!file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) return false;
                        if (entry.isDirectory()) {
                            file.mkdirs();
                            continue;
                        }
                        // Parent folders are made because an entry's folder may come later in the
                        // zip, or never appear as a directory entry.
                        file.getParentFile().mkdirs();
                        FileOutputStream out = new FileOutputStream(file);
                        for (int n; (n = entries.read(buffer)) != -1; ) out.write(buffer, 0, n);
                        out.close();
                    }
                    entries.close();
                    // Success also needs the category folder to exist, so a zip whose entries use
                    // a different top folder counts as a failure.
                    return folder.isDirectory();
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                callback.onProgress(values[0]);
            }

            @Override
            protected void onPostExecute(Boolean success) {
                // onSuccess receives the category folder's absolute path, where frames.txt and the
                // images now are.
                if (success) callback.onSuccess(folder.getAbsolutePath());
                else callback.onFailure();
                callback.onComplete();
            }
        }.execute();
    }
}
