package com.km.photos.cutcollage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapUtils {

    /**
     * Calculate an inSampleSize for use in a
     * BitmapFactory.Options object when decoding bitmaps using the
     * decode* methods from
     * BitmapFactory. The value is the rounded ratio of the shorter side to
     * the matching requested side, raised until the sampled image has at
     * most twice the requested pixel count.
     *
     * @param options   An options object with out* params already populated (run
     *                  through a decode* method with inJustDecodeBounds==true
     * @param reqWidth  The requested width of the resulting bitmap
     * @param reqHeight The requested height of the resulting bitmap
     * @return The value to be used for inSampleSize
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                            int reqHeight) {

        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // Example: a 4000x3000 image with 1000x1000 requested. Width is larger, so the ratio is
        // round(3000/1000) = 3. 12,000,000 / 9 is about 1.33M, which is under the 2M cap, so the
        // result is 3.
        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            final int heightRatio;
            final int widthRatio;

            if (width > height) {
                heightRatio = Math.round((float) height / (float) reqHeight);

                inSampleSize = heightRatio;
            } else {
                widthRatio = Math.round((float) width / (float) reqWidth);

                inSampleSize = widthRatio;
            }

            final float totalPixels = width * height;

            // Anything more than 2x the requested pixels we'll sample down further
            final float totalReqdPixelsCap = reqWidth * reqHeight * 2;

            // Raises the sample size one step at a time until the sampled pixel count is at most
            // twice the requested count.
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqdPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    /**
     * Copies the image behind a content Uri to a temporary file, decodes it
     * sampled down toward the requested width and height and rotates it by
     * the EXIF orientation read from the temporary file.
     *
     * @param selectedImage  Uri of the image
     * @param reqWidth       The requested width of the resulting bitmap
     * @param reqHeight      The requested height of the resulting bitmap
     * @return The decoded bitmap, or null if the image could not be opened
     * or memory ran out
     */
    public static Bitmap decodeSampledBitmap(Context context, Uri selectedImage, int reqWidth,
                                             int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmap = null;
        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(selectedImage);
            // The temporary file always has the same name, so each call overwrites the copy left
            // by the previous one.
            File tempfile = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "tempfile.tmp");
            OutputStream output = new FileOutputStream(tempfile);
            try {
                byte[] buffer = new byte[1024];
                int read;

                while ((read = inputStream.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                }
            } catch (IOException e) {
                Log.e("path", e.toString());
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } finally {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // the input stream is used up by the copy, so read the bounds from the copy
            bitmap = BitmapFactory.decodeFile(tempfile.getAbsolutePath(), options);

            // Calculate inSampleSize
            BitmapFactory.Options option = new BitmapFactory.Options();

            // When the image already fits, inSampleSize stays at its default of 1 and the image is
            // decoded at full size.
            if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
                option.inSampleSize = BitmapUtils.calculateInSampleSize(options, reqWidth, reqHeight);
            }
            // The first stream was read to its end by the copy, so it is closed and a fresh one is
            // opened for the real decode.
            com.km.aicut.utils.AppUtils.closeQuietly(inputStream);
            inputStream = context.getContentResolver().openInputStream(selectedImage);

            bitmap = BitmapFactory.decodeStream(inputStream, null, option);
            // EXIF is read from the temporary copy, because a content Uri gives no file path.
            bitmap = rotateBitmapByExif(bitmap, tempfile.getAbsolutePath());
        } catch (FileNotFoundException e) {
            bitmap = null;
        } catch (OutOfMemoryError e) {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            System.gc();
            bitmap = null;
        } finally {
            // If opening the stream failed, inputStream is null. The NullPointerException from
            // close is swallowed here.
            try {
                inputStream.close();
            } catch (Exception ignored) {
            }
        }
        return bitmap;
    }

    /**
     * When a rotation applies, the input bitmap is recycled and a new one is returned. Callers
     * must use only the return value. Other orientation values, and any exception, return the
     * input unchanged.
     */
    public static Bitmap rotateBitmapByExif(Bitmap bitmap, String imagePath) {
        Bitmap returnedBitmap = bitmap;
        try {

            final ExifInterface exifInterface = new ExifInterface(imagePath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Matrix matrix = new Matrix();
            float rotation = 0;

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
            }

            if (rotation != 0) {
                matrix.postRotate(rotation);
                returnedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                bitmap.recycle();
            }
        } catch (Exception ignored) {
        }
        return returnedBitmap;
    }

    /** The bitmap to write out: itself when it is ARGB_8888, else an ARGB_8888 copy. */
    public static Bitmap prepareBitmap(Bitmap bitmap) {
        return bitmap.getConfig() == Bitmap.Config.ARGB_8888 ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }
}
