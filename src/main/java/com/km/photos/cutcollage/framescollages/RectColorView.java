package com.km.photos.cutcollage.framescollages;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view that fills its whole area with one solid color.
 */
public class RectColorView extends View {
    private int color;

    public RectColorView(Context context) {
        super(context);
        // -1 as an ARGB int is 0xFFFFFFFF, which is opaque white. All three constructors start
        // from this value.
        this.color = -1;
    }

    public RectColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.color = -1;
    }

    protected void onDraw(Canvas canvas) {
        // The color is drawn before the superclass draws, so any background or content from super
        // is painted on top of it.
        canvas.drawColor(this.color);
        super.onDraw(canvas);
    }

    public RectColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.color = -1;
    }

    public void setColor(int color) {
        this.color = color;
        // invalidate schedules a redraw so the new color shows on the next frame.
        invalidate();
    }
}
