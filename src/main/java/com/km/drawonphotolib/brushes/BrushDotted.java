package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

/** Round dots of the brush size along the path; a higher density sets them closer. */
public class BrushDotted extends BrushBase {
    @Override
    protected void drawStroke(Canvas canvas, Paint paint) {
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setPathEffect(new DashPathEffect(new float[]{0, getSize() + 200f / Math.max(1, getDensity())}, 0));
        canvas.drawPath(path, paint);
    }
}
