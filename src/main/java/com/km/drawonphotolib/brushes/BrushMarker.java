package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;

/** A broad, square-ended, half-transparent stroke like a felt marker. */
public class BrushMarker extends BrushBase {
    @Override
    protected void drawStroke(Canvas canvas, Paint paint) {
        paint.setAlpha(paint.getAlpha() / 2);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setStrokeWidth(getSize() * 1.5f);
        canvas.drawPath(path, paint);
    }
}
