/*
 * Static helpers used by the other utilities: one closes a stream while ignoring failures, one
 * opens the system settings page for this app, and one trims a bitmap to the box returned by the
 * native crop routine.
 */
package com.km.aicut.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Settings;

import com.km.autobackgroundremover_native.AutoBgRemoverNdkClass;

import java.io.Closeable;

public class AppUtils {

    /**
     * Does nothing on null and swallows any Throwable from close, so it can run in finally blocks
     * without replacing the method's result.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (Throwable ignore) {
        }
    }

    public static void openAppSettings(Activity activity) {
        final Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // The package-scheme URI tells the settings screen which app's details page to show.
        i.setData(Uri.fromParts("package", activity.getPackageName(), null));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(i);
    }

    public static Bitmap cropTransparent(Bitmap source) {
        try {
            int[] inputPix = new int[source.getWidth() * source.getHeight()];
            source.getPixels(inputPix, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
            // The edges arrive as left, right, top, bottom; for example {10, 90, 5, 45} gives an
            // 80x40 crop starting at (10, 5).
            int[] edges = AutoBgRemoverNdkClass.CropTransparentArea(inputPix, source.getWidth(), source.getHeight());
            int left = edges[0];
            int right = edges[1];
            int top = edges[2];
            int bottom = edges[3];

            int cropWidth = right - left;
            int cropHeight = bottom - top;
            // An empty or inverted box returns the uncropped source bitmap, and so does any
            // exception.
            if (cropWidth > 0 && cropHeight > 0) {
                return Bitmap.createBitmap(source, left, top, cropWidth, cropHeight);
            } else {
                return source;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return source;
        }
    }
}
