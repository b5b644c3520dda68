package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

/** An ink line that thins where the finger moves fast, down to a third of the size. */
public class BrushPen extends BrushBase {
    @Override
    protected void drawStroke(Canvas canvas, Paint paint) {
        for (int i = 0; i < points.size(); i++) {
            PointF a = points.get(Math.max(0, i - 1));
            PointF b = points.get(i);
            float speed = (float) Math.hypot(b.x - a.x, b.y - a.y) / Math.max(1, getSize() * 4);
            paint.setStrokeWidth(Math.max(1, getSize() * Math.max(0.33f, 1 - speed)));
            canvas.drawLine(a.x, a.y, b.x, b.y, paint);
        }
    }
}
