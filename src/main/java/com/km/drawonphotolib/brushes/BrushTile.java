/*
 * Draws the stroke's path with a repeating bitmap of one rounded tile, so the stroke shows a grid
 * of tiles sized from the view.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

/** Paints square tiles of the colour with clear grout, laid on a grid sized from the view. */
public class BrushTile extends BrushBase {
    private final int tile;
    private Shader shader;

    public BrushTile(int width, int height) {
        // A 1080 x 1920 view gives 1080 / 24 = 45-pixel tiles; small views keep at least 6.
        tile = Math.max(6, Math.min(width, height) / 24);
    }

    @Override
    protected void drawStroke(Canvas canvas, Paint paint) {
        // Built on the first draw from the colour at that moment, then reused on every redraw.
        if (shader == null) {
            Bitmap bitmap = Bitmap.createBitmap(tile, tile, Bitmap.Config.ARGB_8888);
            Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The tile is made opaque so that the paint's alpha alone sets the opacity; the
            // 1-pixel inset leaves clear grout.
            fill.setColor(getColor() | 0xFF000000);
            new Canvas(bitmap).drawRoundRect(1, 1, tile - 1, tile - 1, 2, 2, fill);
            shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
        paint.setShader(shader);
        canvas.drawPath(path, paint);
    }
}
