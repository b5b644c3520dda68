/*
 * Extends TextView so that a nonzero curvingAngle draws the text along a circular arc instead of
 * the normal layout; with angle 0 it draws as a plain TextView. The other fields only store values
 * for callers through getters and setters and are not read while drawing. setShadowLayer applies
 * the shadow to the view's paint as well as through TextView.
 */
package com.km.textartlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextArtLibTextArtView extends TextView {

    private Path curvePath = new Path();
    private int curvingAngle = 0;
    private int curveseekbarvalue;
    private String initialFontName;
    private int selectedFontPosition;
    private int selectedStylePosition = 0;
    private int shadowColor = Color.GREEN;
    private int textSizeSeekBarValue;

    public TextArtLibTextArtView(final Context context) {
        super(context);
    }

    /**
     * Sizes a circle so that an arc of curving degrees is as long as the text: diameter = length ×
     * 360 / |curving| / π. With 200 px of text and curving 90 the circumference is 800 and the
     * diameter about 254.6; in a 300 px wide view the left padding is (298 - 254.6) / 2, about
     * 21.7, which centres the circle.
     */
    private void drawCurvedText(Canvas canvas, float x, float y, final float pathOffset) {
        // Newlines become spaces because the text is drawn as one run along the path.
        final String text = getText().toString().replace("\n", " ");
        // The angle is offset by 6 and clamped to -359..359, since a sweep of 360 or more would
        // wrap past the full circle.
        int curving = curvingAngle + 6;
        if (curving < 360) {
            if (curving <= -360) {
                curving = -359;
            }
        } else {
            curving = 359;
        }
        final boolean increment = curving > 0;
        float strokeWidth = 0.0f;
        float totalTextLength = getPaint().measureText(text);
        // A stroke adds its width at both ends of the length, and the same width is used as the
        // start offset along the path.
        if (getPaint().getStrokeWidth() > 0.0f) {
            totalTextLength += getPaint().getStrokeWidth() * 2.0f;
            strokeWidth = 0.0f + getPaint().getStrokeWidth();
        }
        float diameter = totalTextLength * 360.0f / Math.abs(curving);
        diameter /= Math.PI;
        float leftPadding = ((getWidth() - 2.0f) - diameter) / 2.0f;
        x = ((float) ((int) x)) + leftPadding;
        float topPadding = (float) ((int) y);
        Paint.FontMetrics fm = getPaint().getFontMetrics();
        // A positive angle puts the text on top of the circle, with its baseline one ascent below
        // the view top. A negative angle places the circle so its bottom sits near the view's
        // bottom edge, and the text runs along the underside.
        if (increment) {
            y = topPadding - fm.ascent;
            if (getPaint().getStrokeWidth() > 0.0f) {
                y += getPaint().getStrokeWidth();
            }
        } else {
            y = topPadding + ((((getHeight() * pathOffset) - 2.0f) - diameter) - fm.descent);
            if (getPaint().getStrokeWidth() > 0.0f) {
                y -= getPaint().getStrokeWidth();
            }
        }
        this.curvePath.reset();
        // Arc angles run clockwise from the right, so 270 is the top and 90 the bottom, and the
        // arc is centred there; for example, curving 90 starts at 225 and sweeps 90. curving / 2
        // is integer division.
        this.curvePath.addArc(new RectF(x, y, x + diameter, y + diameter), (increment ? 270 : 90) - (curving / 2), curving);
        canvas.drawTextOnPath(text, this.curvePath, strokeWidth, 0.0f, getPaint());
    }

    public int getCurveseekbarvalue() {
        return this.curveseekbarvalue;
    }

    public int getCurvingAngle() {
        return this.curvingAngle;
    }

    public String getInitialFontName() {
        return this.initialFontName;
    }

    public int getSelectedFontPosition() {
        return this.selectedFontPosition;
    }

    public int getSelectedStylePosition() {
        return this.selectedStylePosition;
    }

    public int getTextSizeSeekBarValue() {
        return this.textSizeSeekBarValue;
    }

    public int getmShadowColor() {
        return this.shadowColor;
    }

    protected void onDraw(Canvas canvas) {
        // The canvas state is saved around the curved drawing, and super.onDraw is skipped so the
        // normal layout text is not drawn as well.
        if (this.curvingAngle != 0) {
            canvas.save();
            drawCurvedText(canvas, 0.0f, 0.0f, 1.0f);
            canvas.restore();
            return;
        }
        super.onDraw(canvas);
    }

    public void setCurveseekbarvalue(final int curveseekbarvalue) {
        this.curveseekbarvalue = curveseekbarvalue;
    }

    public void setCurvingAngle(final int curvingAngle) {
        this.curvingAngle = curvingAngle;
    }

    public void setInitialFontName(final String initialFontName) {
        this.initialFontName = initialFontName;
    }

    public void setSelectedFontPosition(final int selectedFontPosition) {
        this.selectedFontPosition = selectedFontPosition;
    }

    public void setSelectedStylePosition(final int selectedStylePosition) {
        this.selectedStylePosition = selectedStylePosition;
    }

    public void setShadowLayer(final float radius, final float dx, final float dy, final int shadowColor) {
        getPaint().setShadowLayer(radius, dx, dy, shadowColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The software layer, used so the paint's shadow layer is drawn.
            setLayerType(LAYER_TYPE_SOFTWARE, getPaint());
        }
        invalidate();
        super.setShadowLayer(radius, dx, dy, shadowColor);
    }

    public void setTextSizeSeekBarValue(final int textSizeSeekBarValue) {
        this.textSizeSeekBarValue = textSizeSeekBarValue;
    }

    public void setmShadowColor(final int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public TextArtLibTextArtView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public TextArtLibTextArtView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }
}
