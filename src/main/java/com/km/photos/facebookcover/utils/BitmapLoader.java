package com.km.photos.facebookcover.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.km.photos.cutcollage.BitmapUtils;

import java.io.InputStream;

/** Loads a picture from a file path (or a content uri) no larger than a given size. */
public class BitmapLoader {

    /**
     * Decodes the picture at a power-of-two sample size, then scales it down to fit maxWidth x
     * maxHeight, keeping its proportions when keepRatio is set. Null when it cannot be read.
     */
    public static Bitmap loadScaledBitmap(Context context, int maxWidth, int maxHeight, boolean keepRatio, Uri uri, String path) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(context, uri, path, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) return null;
            options.inSampleSize = BitmapUtils.calculateInSampleSize(options, maxWidth, maxHeight);
            options.inJustDecodeBounds = false;
            Bitmap bitmap = decode(context, uri, path, options);
            if (bitmap == null || (bitmap.getWidth() <= maxWidth && bitmap.getHeight() <= maxHeight)) return bitmap;
            float scaleX = (float) maxWidth / bitmap.getWidth();
            float scaleY = (float) maxHeight / bitmap.getHeight();
            if (keepRatio) scaleX = scaleY = Math.min(scaleX, scaleY);
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scaleX)),
                    Math.max(1, Math.round(bitmap.getHeight() * scaleY)), true);
            if (scaled != bitmap) bitmap.recycle();
            return scaled;
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }
    }

    public static Bitmap loadBitmap(Context context, String path, int maxWidth, int maxHeight) {
        return loadScaledBitmap(context, maxWidth, maxHeight, true, null, path);
    }

    private static Bitmap decode(Context context, Uri uri, String path, BitmapFactory.Options options) throws Exception {
        if (uri == null) return BitmapFactory.decodeFile(path, options);
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
