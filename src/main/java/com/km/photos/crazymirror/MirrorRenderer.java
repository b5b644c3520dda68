package com.km.photos.crazymirror;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.km.photos.crazymirror.utils.MirrorItem;

/**
 * Composes a mirror picture: the background, and in each of the item's regions a copy of the
 * photo, cropped from its centre to the region's shape and flipped as the region says.
 */
public class MirrorRenderer {

    /** A new bitmap the size of the background; without a photo, the background alone. */
    public static Bitmap render(MirrorItem item, Bitmap background, Bitmap photo) {
        Bitmap result = background.copy(Bitmap.Config.ARGB_8888, true);
        if (photo == null) {
            return result;
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        for (int i = 0; i < item.regions.length; i++) {
            RectF region = new RectF(item.regions[i].left * result.getWidth(), item.regions[i].top * result.getHeight(),
                    item.regions[i].right * result.getWidth(), item.regions[i].bottom * result.getHeight());
            // The largest centred part of the photo with the region's proportions.
            float scale = Math.max(region.width() / photo.getWidth(), region.height() / photo.getHeight());
            float width = region.width() / scale, height = region.height() / scale;
            RectF source = new RectF((photo.getWidth() - width) / 2, (photo.getHeight() - height) / 2,
                    (photo.getWidth() + width) / 2, (photo.getHeight() + height) / 2);
            Matrix matrix = new Matrix();
            matrix.setRectToRect(source, region, Matrix.ScaleToFit.FILL);
            matrix.postScale(item.flipHorizontal[i] ? -1 : 1, item.flipVertical[i] ? -1 : 1,
                    region.centerX(), region.centerY());
            canvas.save();
            canvas.clipRect(region);
            canvas.drawBitmap(photo, matrix, paint);
            canvas.restore();
        }
        return result;
    }
}
