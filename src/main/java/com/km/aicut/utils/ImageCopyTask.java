/*
 * Copies the bytes behind a content URI into a file in the temp folder on a background thread
 * while a progress dialog blocks the screen. onPreExecute opens the dialog, doInBackground streams
 * the data, and onPostExecute turns the copied file into a FileProvider URI, passes it to the
 * callback and then closes the dialog. The activity is held weakly so the task does not keep it
 * alive.
 */
package com.km.aicut.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.core.content.FileProvider;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class ImageCopyTask extends AsyncTask<Void, Void, Boolean> {

    private final Uri sourceUri;
    private final File destFile;
    private final ResultCallback callback;
    private final ContentResolver resolver;
    private ProcessDialog progressDialog;
    private final WeakReference<Activity> activityRef;

    public interface ResultCallback {
        void onResult(Uri sourceUri, File destFile, boolean success);
    }

    public ImageCopyTask(Activity activity, Uri sourceUri, ResultCallback callback) {
        resolver = activity.getContentResolver();
        activityRef = new WeakReference<>(activity);
        this.sourceUri = sourceUri;
        this.callback = callback;
        // The temp folder is created here, on the calling thread, because DirectoryPaths only
        // builds the path.
        File dir = new File(DirectoryPaths.create(activity).tempDir);
        if (!dir.exists()) dir.mkdirs();

        // File name derived from the hash of the source URI
        String name = String.valueOf(sourceUri.toString().hashCode());
        // The same source URI always maps to the same file, so a repeat copy overwrites it; a
        // negative hash gives a name such as -12345.jpg.
        destFile = new File(dir.getAbsolutePath(), name + ".jpg");
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        InputStream inStream = null;
        FileOutputStream fos = null;
        try {
            inStream = resolver.openInputStream(sourceUri);
            BufferedInputStream bufin = new BufferedInputStream(inStream);
            // Both streams are closed on every path; a failed copy deletes its partial file.
            fos = new FileOutputStream(destFile);
            int length;
            // Bytes are copied unchanged in 1 KB chunks, so the .jpg extension does not convert
            // the image.
            byte[] buffer = new byte[1024];
            while ((length = bufin.read(buffer)) != -1) {
                fos.write(buffer, 0, length);
            }
            fos.flush();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            AppUtils.closeQuietly(fos);
            AppUtils.closeQuietly(inStream);
        }
        destFile.delete();
        return false;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        // On failure the callback receives the original source URI; on success it receives a
        // content URI for the copy, under the authority of the package name plus .FileProvider.
        Uri resultUri = sourceUri;
        if (success)
            resultUri = FileProvider.getUriForFile(activityRef.get(),
                    activityRef.get().getPackageName() + ".FileProvider",
                    destFile);

        // call the callback
        if (callback != null)
            callback.onResult(resultUri, destFile, success);
        if (progressDialog != null) progressDialog.dismiss();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (activityRef.get() != null) {
            progressDialog = new ProcessDialog(activityRef.get());
        }
    }
}
