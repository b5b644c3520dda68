/*
 * Keeps the picked colour as an HSV triple and derives both drawing and touch handling from two
 * rectangles worked out from the current view size: the square on the left for saturation and
 * value, the bar on the right for hue. A gesture that goes down right of the split line edits hue
 * until it ends; every event of a gesture updates hsv, redraws and notifies the listener. setColor
 * converts an ARGB colour into the same triple, and getColor always returns it fully opaque.
 */
package com.km.colorpickerview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Picks a colour by touch: a saturation/value square for the current hue, and a hue bar to its
 * right. Both are drawn inside a margin of getDrawingOffset() pixels.
 */
public class ColorPickerView extends View {
    /**
     * Density-scaled pixels fixed at construction; offset is both the margin around both areas and
     * the cursor ring's radius.
     */
    private final float offset, barWidth, gap;
    /**
     * Hue in degrees 0-360, then saturation and value 0-1; it starts at pure red.
     */
    private final float[] hsv = {0f, 1f, 1f};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnColorChangedListener listener;
    /**
     * Set only on ACTION_DOWN, so dragging across the split keeps editing the area the gesture
     * started on.
     */
    private boolean onBar;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        offset = 8 * density;
        barWidth = 30 * density;
        gap = 10 * density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height ignores its spec and makes the square area square. Example at density 1:
        // width 300 gives height 300-30-10 = 260, and the square runs 8..252 both ways.
        setMeasuredDimension(width, (int) (width - barWidth - gap));
    }

    private RectF square() {
        return new RectF(offset, offset, getWidth() - offset - barWidth - gap, getHeight() - offset);
    }

    private RectF bar() {
        return new RectF(getWidth() - offset - barWidth, offset, getWidth() - offset, getHeight() - offset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF square = square(), bar = bar();
        // The hue at full saturation and value, shown at the square's top-right corner.
        int hue = Color.HSVToColor(new float[]{hsv[0], 1f, 1f});
        paint.setStyle(Paint.Style.FILL);
        // Multiplying a white-to-hue horizontal gradient by a white-to-black vertical one makes
        // saturation grow to the right and value fall downward, the same mapping onTouchEvent uses
        // for hsv[1] and hsv[2].
        paint.setShader(new ComposeShader(
                new LinearGradient(square.left, 0, square.right, 0, Color.WHITE, hue, Shader.TileMode.CLAMP),
                new LinearGradient(0, square.top, 0, square.bottom, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP),
                PorterDuff.Mode.MULTIPLY));
        canvas.drawRect(square, paint);
        int[] hues = new int[7];
        for (int i = 0; i < 7; i++) {
            // Seven stops from 360 down to 0 in 60-degree steps, so red is at both ends and hue
            // falls from top to bottom, as onTouchEvent reads it.
            hues[i] = Color.HSVToColor(new float[]{360f - i * 60f, 1f, 1f});
        }
        paint.setShader(new LinearGradient(0, bar.top, 0, bar.bottom, hues, null, Shader.TileMode.CLAMP));
        canvas.drawRect(bar, paint);
        paint.setShader(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(offset / 3);
        paint.setColor(Color.WHITE);
        // The ring sits where onTouchEvent's mapping would set the current saturation and value,
        // so touching it leaves the colour unchanged.
        canvas.drawCircle(square.left + hsv[1] * square.width(), square.top + (1 - hsv[2]) * square.height(), offset, paint);
        // Hue 360 is at the bar's top and 0 at its bottom.
        float y = bar.top + (1 - hsv[0] / 360f) * bar.height();
        canvas.drawRect(bar.left, y - offset / 3, bar.right, y + offset / 3, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The split lies halfway across the gap between square and bar.
            onBar = event.getX() >= bar().left - gap / 2;
        }
        RectF area = onBar ? bar() : square();
        // Positions outside the area clamp to its edge, pinning the value at 0 or 1. Example: a
        // square from 8 to 252 and x 130 give fx (130-8)/244 = 0.5.
        float fx = Math.max(0f, Math.min(1f, (event.getX() - area.left) / area.width()));
        float fy = Math.max(0f, Math.min(1f, (event.getY() - area.top) / area.height()));
        if (onBar) {
            // The top edge gives 360 and the bottom 0, both red.
            hsv[0] = 360f * (1 - fy);
        } else {
            hsv[1] = fx;
            hsv[2] = 1 - fy;
        }
        invalidate();
        // The listener hears every event, moves and lifts included, not only the final choice.
        if (listener != null) {
            listener.onColorChanged(getColor());
        }
        // Consumes every event so the rest of the gesture keeps arriving here.
        return true;
    }

    public float getDrawingOffset() {
        return offset;
    }

    public int getColor() {
        return Color.HSVToColor(hsv);
    }

    public void setColor(int color, boolean notify) {
        // Overwrites hsv in place, so the cursor and bar marker move on the next draw.
        Color.colorToHSV(color, hsv);
        invalidate();
        // With notify false the view only redraws, so a host can set a starting colour without
        // hearing it back.
        if (notify && listener != null) {
            listener.onColorChanged(getColor());
        }
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public interface OnColorChangedListener {
        void onColorChanged(int newColor);
    }
}
