/*
 * Draws the path three times, shifted by -1, 0 and +1 times a third of the size to the side and
 * half that vertically in the opposite direction, each pass jittered by a discrete path effect.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.DiscretePathEffect;
import android.graphics.Paint;

/** Three thin, jittered pencil lines around the path, half as opaque as the colour. */
public class BrushSketch extends BrushBase {
    @Override
    protected void drawStroke(Canvas canvas, Paint paint) {
        float offset = getSize() / 3f;
        // Lines are a fifth of the size wide, at least 1 px.
        paint.setStrokeWidth(Math.max(1, getSize() / 5f));
        paint.setAlpha(paint.getAlpha() / 2);
        // 8-px segments displaced by up to the offset, at least 1 px.
        paint.setPathEffect(new DiscretePathEffect(8, Math.max(1, offset)));
        for (int i = -1; i <= 1; i++) {
            canvas.save();
            canvas.translate(i * offset, -i * offset / 2);
            canvas.drawPath(path, paint);
            canvas.restore();
        }
    }
}
