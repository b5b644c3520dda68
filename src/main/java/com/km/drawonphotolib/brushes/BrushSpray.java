package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import java.util.Random;

/**
 * Fine dots scattered within the brush size around each touch point, density dots per point.
 * The same seed on every redraw keeps the dots where they first fell.
 */
public class BrushSpray extends BrushBase {
    @Override
    protected void drawStroke(Canvas canvas, Paint paint) {
        Random random = new Random(31);
        float dot = Math.max(1, getSize() / 12f);
        paint.setStyle(Paint.Style.FILL);
        for (PointF point : points) {
            for (int i = 0; i < Math.max(1, getDensity()); i++) {
                double angle = random.nextDouble() * 2 * Math.PI;
                double distance = Math.sqrt(random.nextDouble()) * getSize();
                canvas.drawCircle(point.x + (float) (Math.cos(angle) * distance),
                        point.y + (float) (Math.sin(angle) * distance), dot, paint);
            }
        }
    }
}
