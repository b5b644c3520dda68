/*
 * A plain view that fills its whole area with a single colour, white until setColor is called.
 */
package com.km.photos.cutcollage.framescollages;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class RectColorView extends View {
    private int color;

    public RectColorView(Context context) {
        super(context);
        // Opaque white; all three constructors start from this value.
        this.color = Color.WHITE;
    }

    public RectColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.color = Color.WHITE;
    }

    /**
     * drawColor fills the entire canvas with the stored colour before the base View draws anything
     * over it.
     */
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(this.color);
        super.onDraw(canvas);
    }

    public RectColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.color = Color.WHITE;
    }

    /**
     * invalidate schedules a redraw, so the new colour appears on the next frame.
     */
    public void setColor(int color) {
        this.color = color;
        invalidate();
    }
}
