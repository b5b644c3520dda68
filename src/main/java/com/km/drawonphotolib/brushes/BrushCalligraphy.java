/*
 * Draws, for each point, a filled parallelogram swept by the nib from the previous point to this
 * one; the nib runs from (-d, +d) to (+d, -d), a diagonal about 0.99 times the size long.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

/** A flat nib held at 45 degrees: wide across that angle, a hairline along it. */
public class BrushCalligraphy extends BrushBase {
    @Override
    protected void drawStroke(Canvas canvas, Paint paint) {
        // Size 20 gives d 7 and a nib 14·√2 ≈ 19.8 px long.
        float d = getSize() * 0.35f;
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(1);
        Path nib = new Path();
        for (int i = 0; i < points.size(); i++) {
            // The first point pairs with itself, giving a bare nib line.
            PointF a = points.get(Math.max(0, i - 1));
            PointF b = points.get(i);
            nib.reset();
            nib.moveTo(a.x - d, a.y + d);
            nib.lineTo(a.x + d, a.y - d);
            nib.lineTo(b.x + d, b.y - d);
            nib.lineTo(b.x - d, b.y + d);
            nib.close();
            canvas.drawPath(nib, paint);
        }
    }
}
