package com.km.drawonphotolib.brushes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

/**
 * A star, tinted with the colour and twice the brush size, stamped along the path; a higher
 * density sets the stamps closer.
 */
public class BrushStamp extends BrushBase {
    private final Drawable stamp;

    public BrushStamp(Context context) {
        stamp = context.getResources().getDrawable(android.R.drawable.star_big_on, null).mutate();
    }

    @Override
    protected void drawStroke(Canvas canvas, Paint paint) {
        int half = Math.max(1, getSize());
        stamp.setColorFilter(new PorterDuffColorFilter(paint.getColor(), PorterDuff.Mode.SRC_IN));
        stamp.setAlpha(paint.getAlpha());
        for (float[] at : along(Math.max(2, half * 40f / Math.max(1, getDensity())))) {
            stamp.setBounds((int) at[0] - half, (int) at[1] - half, (int) at[0] + half, (int) at[1] + half);
            stamp.draw(canvas);
        }
    }
}
