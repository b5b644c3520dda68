package com.km.drawonphotolib.brushes;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;

/** The path with edges blurred by the softness radius. */
public class BrushSoft extends BrushBase {
    @Override
    protected void drawStroke(Canvas canvas, Paint paint) {
        paint.setMaskFilter(new BlurMaskFilter(Math.max(1, getSoftness()), BlurMaskFilter.Blur.NORMAL));
        canvas.drawPath(path, paint);
    }
}
