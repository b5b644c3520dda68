/*
 * Saves a bitmap as a PNG in the background and reports the result. onPreExecute shows a
 * ProcessDialog; doInBackground crops to the non-transparent area, adds a watermark unless
 * purchased, writes the PNG to a file in the app's view-creation directory and copies those bytes
 * into the gallery; onPostExecute closes the dialog, shows a ready ad, then calls the listener or
 * shows a failure toast. saved, savedUri, imageFile and tempFile are filled on the worker thread
 * and read in onPostExecute.
 */
package com.km.photos.cutcollage;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.storage.FilePaths;

import com.dexati.adclient.AdManager;
import com.km.inapppurchase.PurchaseUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SaveImageTask extends AsyncTask<Void, Void, Void> {
    /**
     * Replaced by the cropped and watermarked copies as saving proceeds and recycled at the end;
     * when cropping finds no content and no watermark is added, that is the caller's own bitmap.
     */
    private Bitmap bitmap;
    private File imageFile;
    private File tempFile;
    private Uri savedUri;
    private boolean saved;
    private Activity activity;
    private OnImageSavedListener callback;
    private ProcessDialog progressDialog;

    public SaveImageTask(Activity activity, Bitmap bitmap, OnImageSavedListener callback) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.callback = callback;
    }

    /**
     * Draws the original onto a new ARGB_8888 bitmap of the same size, so the result is mutable
     * whatever the source config, then draws the logo over it; the original is left as is and the
     * decoded logo is recycled.
     */
    public static Bitmap addWatermark(Context context, Bitmap original) {
        Bitmap watermarkImageBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.watermark_logo);

        int w, h;
        Canvas c;
        Bitmap bmp;

        //prepare the watermark image
        float ratio = (float) watermarkImageBitmap.getHeight() / (float) watermarkImageBitmap.getWidth();

        //create a mutable empty bitmap with the same size as the original
        bmp = original;
        w = bmp.getWidth();
        h = bmp.getHeight();
        bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        //create canvas
        c = new Canvas(bmp);

        //draw the orginal bitmap
        c.drawBitmap(original, 0, 0, null);

        //draw the watermark bitmap, a quarter of the width wide, 20 px from the bottom right corner
        RectF rectF = new RectF(0, 0, w / 4.0F,
                w / 4.0F * ratio);
        // Example: an 800x600 image and a 200x100 logo give ratio 0.5 and a 200x100 box, moved to
        // left 580 and top 480.
        rectF.offsetTo(w - rectF.width() - 20, h - rectF.height() - 20);
        c.drawBitmap(watermarkImageBitmap, null, rectF, null);
        watermarkImageBitmap.recycle();
        return bmp;
    }

    /**
     * Scans every pixel for non-transparent content. If there is none, the bitmap comes back
     * unchanged.
     */
    private Bitmap cropToContent(Bitmap bm) {
        // Bounds start inverted, smallest at the full size and largest at zero, so the first
        // non-transparent pixel sets all four.
        int smallX = bm.getWidth();
        int bigX = 0;
        int smallY = bm.getHeight();
        int bigY = 0;
        for (int x = 0; x < bm.getWidth(); x++) {
            for (int y = 0; y < bm.getHeight(); y++) {
                if (bm.getPixel(x, y) != Color.TRANSPARENT) {
                    if (smallY > y) smallY = y;
                    if (bigY < y) bigY = y;
                    if (smallX > x) smallX = x;
                    if (bigX < x) bigX = x;
                }
            }
        }
        // Example: if only pixel (3,5) has content, both x bounds are 3 and both y bounds 5,
        // giving a 1x1 crop; with no content, w is 1 minus the width, never positive, so no crop
        // happens.
        final int w = bigX - smallX + 1;
        final int h = bigY - smallY + 1;
        if (w > 0 && h > 0) {
            bm = Bitmap.createBitmap(bm, smallX, smallY, w, h);
        }
        return bm;
    }

    /**
     * Second-resolution timestamp, so two saves in the same second get the same name.
     */
    public static String generateFileName() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        return formatter.format(new Date()) + ".png";
    }

    private boolean saveBitmapToFile() {
        if (bitmap == null || bitmap.isRecycled()) return false;
        bitmap = cropToContent(bitmap);
        if (bitmap == null || bitmap.isRecycled()) return false;
        final File cameraDirectory = AppUtils.getCameraDirectory();
        if (!cameraDirectory.exists()) cameraDirectory.mkdirs();
        String fileName = generateFileName();
        imageFile = new File(cameraDirectory, fileName);
        // A second PNG copy kept in the app's own storage; its path goes to the listener.
        String filepath = FilePaths.create(activity).viewCreationDir + fileName;
        tempFile = new File(filepath);
        File parent = tempFile.getParentFile();
        parent.mkdirs();
        boolean result = false;

        if (!PurchaseUtils.isPurchased(activity)) {

            bitmap = SaveImageTask.addWatermark(activity, bitmap);
        }

        OutputStream outputStream = null;
        try {
            // On Android Q and later a MediaStore row is inserted under DCIM with the app name as
            // folder, and imageFile only supplies the display name; earlier versions write
            // imageFile itself in the camera directory, register its path and build a FileProvider
            // Uri with the package name plus .FileProvider as authority.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                //writing media using mediastore
                ContentResolver resolver = activity.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, imageFile.getName());
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                values.put(MediaStore.MediaColumns.ALBUM, activity.getString(R.string.app_name));
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + activity.getString(R.string.app_name));

                Uri imageUri = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);

                outputStream = resolver.openOutputStream(imageUri);
                savedUri = imageUri;
            } else {
                outputStream = new FileOutputStream(imageFile);
                String filePath = imageFile.getPath();
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                values.put(MediaStore.Images.Media.DATE_TAKEN, imageFile.lastModified());
                activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                savedUri = FileProvider.getUriForFile(activity, activity.getPackageName()+".FileProvider", imageFile);
            }
            // The PNG is encoded once into the temp file, then copied in 1 KB chunks to the
            // gallery stream, so both copies hold the same bytes; PNG is lossless, so quality 90
            // has no effect.
            FileOutputStream tempFileOutputStream = new FileOutputStream(tempFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, tempFileOutputStream);
            tempFileOutputStream.flush();
            tempFileOutputStream.close();
            InputStream inputStream = new FileInputStream(tempFile);
            final int BUFFER_SIZE = 1024;
            byte[] buffer = new byte[BUFFER_SIZE];
            int length = 0;
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
            outputStream.flush();
            outputStream.close();
            inputStream.close();

            activity.getContentResolver().notifyChange(savedUri, null);

            result = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
            System.gc();
        }
        return result;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        saved = saveBitmapToFile();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // The ad is shown whenever one is ready, whether or not the save succeeded.
        if (AdManager.isAdReady(activity.getApplication())) {
            AdManager.showAd(activity);
        }
        if (saved) {
            if (callback != null) {
                callback.onImageSaved(savedUri, imageFile != null ? imageFile.getAbsolutePath() : null, tempFile != null ? tempFile.getAbsolutePath() : null);
            }
        } else {
            Toast.makeText(activity, activity.getString(R.string.txt_Saving_failed), Toast.LENGTH_SHORT).show();
        }
        super.onPostExecute(aVoid);
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProcessDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.txt_saving));
        super.onPreExecute();
    }

    /**
     * uri is the MediaStore entry on Q and later or a FileProvider Uri before; path is the
     * camera-directory file, which this task writes only before Q; tempFilePath is the app-storage
     * copy.
     */
    public interface OnImageSavedListener {
        void onImageSaved(Uri uri, String path, String tempFilePath);
    }
}
