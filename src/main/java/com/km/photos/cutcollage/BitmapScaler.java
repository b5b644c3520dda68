package com.km.photos.cutcollage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class BitmapScaler {
    /**
     * Returns a width x height bitmap with the source scaled to fit inside it, kept in proportion
     * and centred; the rest is transparent.
     */
    public static Bitmap scale(Bitmap source, int width, int height) {
        float factor = Math.min(width / (float) source.getWidth(), height / (float) source.getHeight());
        float scaledWidth = source.getWidth() * factor;
        float scaledHeight = source.getHeight() * factor;
        float left = (width - scaledWidth) / 2;
        float top = (height - scaledHeight) / 2;
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(source, null, new RectF(left, top, left + scaledWidth, top + scaledHeight),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}
