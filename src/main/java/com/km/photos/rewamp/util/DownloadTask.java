/*
 * Background task that downloads a zip from the given URL into the bgPackDir folder, reporting
 * percent progress, then extracts it into that same folder. AsyncTask runs onPreExecute, then
 * doInBackground on a worker thread, with onProgressUpdate and onPostExecute on the UI thread. The
 * item's status goes to DOWNLOADING at the start and to COMPLETE only after both download and
 * extraction succeed. Progress is pushed to whatever ProgressBar and ImageView the item holds at
 * that moment, and the result reaches the DownloadCallback as onSuccess(item) or a bare onFailure.
 */
package com.km.photos.rewamp.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.storage.FilePaths;

import com.km.photos.rewamp.model.DownloadItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class DownloadTask extends AsyncTask<Void, Integer, Boolean> {

    private static final String TAG = DownloadTask.class.getSimpleName();

    private final DownloadItem item;
    private Context context;
    private int lastRead;
    private final DownloadCallback callback;
    private File zipFile;

    public DownloadTask(DownloadItem item, Context context, String url, DownloadCallback callback) {
        this.item = item;
        this.context = context;
        baseUrl = url;
        // The folder must exist before FileOutputStream can create the zip file inside it.
        new File(FilePaths.create(context).bgPackDir).mkdirs();
        // The file is named from the item's url key, while the download address is the separate
        // url argument.
        zipFile = new File(FilePaths.create(context).bgPackDir, item.getUrl() + ".zip");
        this.callback = callback;
    }

    private final String baseUrl;

    @Override
    protected void onPreExecute() {
        item.setStatus(DownloadItem.DownloadStatus.DOWNLOADING);
    }


    /**
     * Depth first, because File.delete removes a directory only when it is empty. listFiles
     * returns null for a plain file or an unreadable folder, which ends the recursion.
     */
    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    /**
     * Returns false when the archive cannot be read whole or an entry cannot be written or fails the
     * path check; the pack's folder is then removed, so that it is not taken for downloaded.
     */
    private boolean unzip(File zipFile, File targetDirectory) {
        try {
            ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
            ZipEntry ze;
            byte[] buffer = new byte[4096];
            // The trailing separator stops a sibling such as /a/pack2 from passing the prefix
            // check for /a/pack.
            String canonicalPath = targetDirectory.getCanonicalPath() + File.separatorChar;
            int entries = 0;
            while ((ze = zis.getNextEntry()) != null) {
                entries++;
                File file = new File(canonicalPath, ze.getName());
                String entryPath = file.getCanonicalPath();
                // Names containing ".." resolve outside the target. The exception lands in the
                // catch below, which cleans up and returns false.
                if (!entryPath.startsWith(canonicalPath)) {
                    throw new SecurityException("Cannot use traversal characters  in Zip files");
                }
                if (ze.isDirectory()) {
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    Log.e(TAG, "" + ze.getName());
                } else {
                    String parent = file.getParentFile().exists() ?
                            file.getParentFile().getPath() : null;
                    if (parent == null) {
                        file.getParentFile().mkdirs();
                    }
                    FileOutputStream fout = new FileOutputStream(file);
                    int count;
                    // read returns -1 at the end of the current entry, not of the archive, so this
                    // loop copies exactly one entry.
                    while ((count = zis.read(buffer)) != -1) {
                        fout.write(buffer, 0, count);
                    }
                    Log.e(TAG, "" + ze.getName());
                    fout.close();
                }

            }
            zis.close();
            // A damaged entry header or a cut-off archive ends the stream without an error; the
            // central directory tells how many entries there are.
            try (ZipFile whole = new ZipFile(zipFile)) {
                // Example: an archive listing 10 entries whose stream stopped after 7 fails with
                // "7 of 10 entries read".
                if (entries != whole.size()) {
                    throw new ZipException(entries + " of " + whole.size() + " entries read");
                }
            }
            return true;
        } catch (Exception e) {
            deleteTree(new File(targetDirectory, item.getUrl()));
            return false;
        }
    }


    @Override
    protected Boolean doInBackground(Void... voids) {
        // Set again on the worker thread. The status field is volatile, so the UI thread sees the
        // write.
        item.setStatus(DownloadItem.DownloadStatus.DOWNLOADING);
        try {
            URL url = new URL(baseUrl);
            URLConnection connection = url.openConnection();
            connection.connect();
            // getting file length
            int lengthOfFile = connection.getContentLength();
            // input stream to read file - with 8k buffer
            InputStream input = new BufferedInputStream(url.openStream(), 8192);
            // Output stream to write file
            OutputStream output = new FileOutputStream(zipFile);
            byte data[] = new byte[1024];
            long total = 0;
            while ((lastRead = input.read(data)) != -1) {
                total += lastRead;
                // publishing the progress....
                // After this onProgressUpdate will be called
                publishProgress((int) ((total * 100) / lengthOfFile));
                // writing data to file
                output.write(data, 0, lastRead);
            }
            // flushing output
            output.flush();
            // closing streams
            output.close();
            input.close();
            // Extraction starts only after the output stream is closed so the archive is complete
            // on disk; a failed extraction is a failed download.
            if (!unzip(zipFile, zipFile.getParentFile())) {
                return false;
            }
            // Set on the worker thread, and set once more in onPostExecute on the UI thread.
            item.setStatus(DownloadItem.DownloadStatus.COMPLETE);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Every failure path, whether network, file or extraction, reaches onFailure with no
        // detail of the cause.
        if (result) {
            item.setStatus(DownloadItem.DownloadStatus.COMPLETE);
            callback.onSuccess(item);
        } else {
            callback.onFailure();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Progress is recorded on the item whether or not a bar is attached.
        item.setProgress(values[0]);
        ProgressBar progressBar = item.getProgressBar();
        ImageView imageView = item.getImageView();
        // With a bar attached, it switches from indeterminate to the percent value and the item's
        // ImageView is hidden.
        if (progressBar != null) {
            progressBar.setIndeterminate(false);
            progressBar.setProgress(item.getProgress());
            imageView.setVisibility(View.GONE);
            progressBar.invalidate();
        }
    }

    /**
     * Both methods are called from onPostExecute, on the UI thread.
     */
    public interface DownloadCallback {
        void onFailure();

        void onSuccess(DownloadItem item);
    }
}
