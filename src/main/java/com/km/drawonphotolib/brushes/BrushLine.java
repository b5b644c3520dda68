package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

/** A straight line from where the finger went down to where it is now. */
public class BrushLine extends BrushBase {
    @Override
    protected void drawStroke(Canvas canvas, Paint paint) {
        PointF from = points.get(0);
        PointF to = points.get(points.size() - 1);
        canvas.drawLine(from.x, from.y, to.x, to.y, paint);
    }
}
