package com.km.drawonphotolib.brushes;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;

/** A blurred halo of the colour, as wide as the density, around a narrower core. */
public class BrushGlow extends BrushBase {
    @Override
    protected void drawStroke(Canvas canvas, Paint paint) {
        int alpha = paint.getAlpha();
        paint.setMaskFilter(new BlurMaskFilter(Math.max(1, getDensity()), BlurMaskFilter.Blur.NORMAL));
        canvas.drawPath(path, paint);
        paint.setMaskFilter(null);
        paint.setColor(coreColor());
        paint.setAlpha(alpha);
        paint.setStrokeWidth(Math.max(1, getSize() / 3f));
        canvas.drawPath(path, paint);
    }

    /** The colour of the core line. */
    protected int coreColor() {
        return getColor();
    }
}
