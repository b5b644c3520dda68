package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/** Wipes out what is under the path (DST_OUT) on the host's software layer; colour plays no part. */
public class BrushEraser extends BrushBase {
    @Override
    protected void drawStroke(Canvas canvas, Paint paint) {
        paint.setAlpha(255);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas.drawPath(path, paint);
    }
}
