package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/** A thin line that swings from side to side of the path, as wide as the brush size. */
public class BrushWave extends BrushBase {
    @Override
    protected void drawStroke(Canvas canvas, Paint paint) {
        float amplitude = Math.max(2, getSize() / 2f);
        Path wave = new Path();
        float d = 0;
        for (float[] at : along(2)) {
            float o = amplitude * (float) Math.sin(d / amplitude);
            float x = at[0] - at[3] * o;
            float y = at[1] + at[2] * o;
            if (d == 0) {
                wave.moveTo(x, y);
            } else {
                wave.lineTo(x, y);
            }
            d += 2;
        }
        paint.setStrokeWidth(Math.max(1, getSize() / 4f));
        canvas.drawPath(wave, paint);
    }
}
