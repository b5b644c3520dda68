package com.km.photos.cutcollage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Colour effects and the mirror for the advanced editor and the cover's effects screen. Each
 * returns a new ARGB_8888 bitmap and leaves the source as it is; transparency is kept.
 */
public class BitmapEffects {

    public static Bitmap toGrayscale(Bitmap source) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        return filter(source, matrix);
    }

    public static Bitmap toSepia(Bitmap source) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        ColorMatrix tint = new ColorMatrix();
        tint.setScale(1f, 0.89f, 0.71f, 1f);
        matrix.postConcat(tint);
        return filter(source, matrix);
    }

    /** Faded, warm and low in contrast. */
    public static Bitmap toOldPhoto(Bitmap source) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0.3f);
        ColorMatrix fade = new ColorMatrix(new float[]{
                0.8f, 0, 0, 0, 45,
                0, 0.75f, 0, 0, 35,
                0, 0, 0.6f, 0, 20,
                0, 0, 0, 1, 0});
        matrix.postConcat(fade);
        return filter(source, matrix);
    }

    /** Mirrored left to right. */
    public static Bitmap toMirrored(Bitmap source) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1, 1);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    public static Bitmap applySepia(Bitmap source) {
        return toSepia(source);
    }

    public static Bitmap applyBlackWhite(Bitmap source) {
        return toGrayscale(source);
    }

    public static Bitmap applyBlueTone(Bitmap source) {
        return tone(source, 0.6f, 0.8f, 1.3f);
    }

    public static Bitmap applyGreenTone(Bitmap source) {
        return tone(source, 0.6f, 1.3f, 0.6f);
    }

    public static Bitmap applyRedTone(Bitmap source) {
        return tone(source, 1.3f, 0.6f, 0.6f);
    }

    /** Grey values, then each channel scaled. */
    private static Bitmap tone(Bitmap source, float red, float green, float blue) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        ColorMatrix tint = new ColorMatrix();
        tint.setScale(red, green, blue, 1f);
        matrix.postConcat(tint);
        return filter(source, matrix);
    }

    private static Bitmap filter(Bitmap source, ColorMatrix matrix) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }
}
