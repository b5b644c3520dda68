/*
 * Builds once a 32x32 grain bitmap in which a seeded random leaves about a third of the pixels
 * transparent and paints the rest opaque in the brush colour, tiles it as the paint's shader, and
 * roughens the path with a discrete path effect.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.DiscretePathEffect;
import android.graphics.Paint;
import android.graphics.Shader;

import java.util.Random;

/** A rough-edged stroke through a grain where about a third of the pixels stay bare. */
public class BrushChalk extends BrushBase {
    /**
     * Built on the first draw with the colour current then, and reused on every later draw.
     */
    private Shader grain;

    @Override
    protected void drawStroke(Canvas canvas, Paint paint) {
        if (grain == null) {
            Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
            // A fixed seed gives the same grain pattern on every stroke and every redraw.
            Random random = new Random(7);
            for (int x = 0; x < 32; x++) {
                for (int y = 0; y < 32; y++) {
                    if (random.nextInt(3) > 0) {
                        // Alpha is forced to full here; the stroke's opacity comes from the paint
                        // alpha that draw sets.
                        bitmap.setPixel(x, y, getColor() | 0xFF000000);
                    }
                }
            }
            grain = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
        paint.setShader(grain);
        // Segments 4 px long, each displaced by up to a sixth of the size, at least 1 px.
        paint.setPathEffect(new DiscretePathEffect(4, Math.max(1, getSize() / 6f)));
        canvas.drawPath(path, paint);
    }
}
