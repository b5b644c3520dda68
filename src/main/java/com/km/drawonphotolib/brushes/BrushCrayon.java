package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

/** Waxy strands side by side across the width, each broken by small gaps of its own rhythm. */
public class BrushCrayon extends BrushBase {
    @Override
    protected void drawStroke(Canvas canvas, Paint paint) {
        float strand = Math.max(1, getSize() / 5f);
        paint.setStrokeWidth(strand);
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setAlpha(paint.getAlpha() * 4 / 5);
        for (int i = -2; i <= 2; i++) {
            paint.setPathEffect(new DashPathEffect(new float[]{5 + i, 2, 3, 1 + (i & 1)}, i * 2));
            canvas.save();
            canvas.translate(i * strand * 0.7f, i * strand * 0.7f);
            canvas.drawPath(path, paint);
            canvas.restore();
        }
    }
}
