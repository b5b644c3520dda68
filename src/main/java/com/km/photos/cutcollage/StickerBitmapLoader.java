package com.km.photos.cutcollage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * Decodes a cut file for pasting, as the paste screens do: halved while both sides stay at least
 * the shorter screen side, then turned upright from its EXIF orientation.
 */
public class StickerBitmapLoader {
    private final int screenWidth;
    private final int screenHeight;

    public StickerBitmapLoader(Context context, int screenWidth, int screenHeight) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    /** Null when the file can't be decoded; rotate turns it by its EXIF orientation. */
    public Bitmap loadBitmap(String path, boolean rotate) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        int side = Math.min(screenWidth, screenHeight);
        int widthTmp = o.outWidth, heightTmp = o.outHeight;
        int scale = 1;
        while (widthTmp / 2 >= side && heightTmp / 2 >= side) {
            widthTmp /= 2;
            heightTmp /= 2;
            scale *= 2;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = scale;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        int rotation = rotate && bitmap != null ? exifRotation(path) : 0;
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.recycle();
            bitmap = rotated;
        }
        return bitmap;
    }

    private static int exifRotation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
            if (orientation == 6) return 90;
            if (orientation == 3) return 180;
            if (orientation == 8) return 270;
        } catch (IOException e) {
        }
        return 0;
    }
}
