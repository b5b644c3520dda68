/*
 * Draws a swatch by filling the whole view grey, then clipping two pixels in from each edge and
 * filling the rest with the colour given to setColor.
 */
package com.km.colorpickerview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * A swatch filled with one colour inside a grey border.
 */
public class ColorPanelView extends View {
    private int color = Color.BLACK;

    public ColorPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        this.color = color;
        // Redraws, so the new colour shows at once.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.GRAY);
        // The clip leaves a 2-pixel grey frame; on a 4x4 view the clip is empty and only grey
        // shows.
        canvas.clipRect(2, 2, getWidth() - 2, getHeight() - 2);
        canvas.drawColor(color);
    }
}
