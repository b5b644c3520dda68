/*
 * Draws its text in one of three ways. It can be a plain layout centred vertically, the same
 * layout under a canvas skew, or a single line bent along a circular arc when curvingAngle is
 * non-zero. The skew factors and angle are plain fields read by onDraw, so callers set them and
 * then request a redraw. Every transform happens between canvas.save and canvas.restore, so none
 * of it carries over to the next draw. The Path, RectF and Matrix fields are reused across draws.
 */
package com.km.photos.rewamp.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

public class TextArtView extends AppCompatTextView {

    /**
     * Skew factors passed to Matrix.setSkew and Canvas.skew; both at 0 means no skew.
     */
    private float skewX;
    private float skewY;
    /**
     * Degrees of arc for curved text. 0 draws straight text, positive bends along the top of a
     * circle and negative along the bottom.
     */
    private int curvingAngle = 0;
    private final Path path = new Path();
    private final RectF bounds = new RectF();
    private final Matrix skewMatrix = new Matrix();

    public TextArtView(Context context) {
        super(context);
    }

    public TextArtView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextArtView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void drawCurvedText(Canvas canvas, float horizontalPaddingCurved, float verticalPaddingCurved, float heightScale) {
        // Newlines become spaces because drawTextOnPath lays out a single run of text along the
        // path.
        final String text = getText().toString().replace("\n", " ");
        // keep the sweep angle inside a full circle
        int angle = curvingAngle + 6;
        if (curvingAngle >= 360) {
            angle = 359;
        } else if (curvingAngle <= -360) {
            angle = -359;
        }
        float spaceLength;
        float textOffset = 0;
        // ----------------------- get text length ---------------------------------
        spaceLength = getPaint().measureText(text);
        if (getPaint().getStrokeWidth() > 0) {
            // A stroke adds its width on both ends of the measured length, and the text starts one
            // stroke width along the path so the outline at the start is not cut off.
            spaceLength += getPaint().getStrokeWidth() * 2;
            textOffset += getPaint().getStrokeWidth();
        }
        // ------------ size of the circle the text is curved on ----------------------
        float radius;
        // This is the diameter of a circle on which an arc of |angle| degrees is as long as the
        // text. Example: length 314 and angle 180 give 314 * 2 / π ≈ 200, a circle of diameter 200
        // whose half circumference is 314.
        radius = (float) ((spaceLength * 360 / Math.abs(angle)) / Math.PI);
        float arcLeft = (int) horizontalPaddingCurved + (getWidth() - 2 - radius) / 2;
        float arcTop = (int) verticalPaddingCurved;
        Paint.FontMetrics fontMetrics = getPaint().getFontMetrics();
        float textTop = (angle > 0) ? arcTop - fontMetrics.ascent : arcTop + (getHeight() * heightScale - 2 - radius - fontMetrics.descent);
        // ---------------------- slide the text position as a stroke state ----------------------------------
        textTop += (angle > 0.0D) ? (getPaint().getStrokeWidth() > 0) ? getPaint().getStrokeWidth() : 0 : (getPaint().getStrokeWidth() > 0) ? -getPaint().getStrokeWidth() : 0;
        // text runs along the top of the circle for positive angles, along the bottom otherwise
        int startAngle = angle > 0 ? 270 : 90;
        // ------------------------------ draw ---------------------------------
        // add the arc we calculated to path
        path.reset();
        // The arc is centred on startAngle. Example: angle 96 sweeps from 222 to 318 degrees
        // around 270, the top of the oval. Angle -84 sweeps from 132 back to 48 around 90, the
        // bottom.
        path.addArc(new RectF(arcLeft, textTop, arcLeft + radius, radius + textTop), startAngle - (angle / 2), angle);
        // center the path in the view
        RectF bound = new RectF();
        path.computeBounds(bound, true);
        // Moves the arc's bounding box onto the view centre, whatever arcLeft and textTop were.
        path.offset((getWidth() / 2) - bound.centerX(), (getHeight() / 2) - bound.centerY());
        // draw text by path
        canvas.drawTextOnPath(text, path, textOffset, 0, getPaint());
    }

    public int getCurvingAngle() {
        return curvingAngle;
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        canvas.save();
        final Layout layout = getLayout();
        // Skewing widens the drawn area. This translation, applied before the skew, shifts it back
        // by half the growth. Example: on a 200×100 canvas, skewX 0.5 maps the bounds to 250 wide,
        // and the text moves 25 left; skewX -0.5 moves it 25 right.
        if (skewX != 0 || skewY != 0) {
            // calculate the width and height of the skewed text
            bounds.set(0, 0, canvas.getWidth(), canvas.getHeight());
            skewMatrix.reset();
            skewMatrix.setSkew(skewX, skewY);
            skewMatrix.mapRect(bounds);
            final float boundsWidth = bounds.width() - canvas.getWidth();
            final float translateX = skewX > 0 ? -boundsWidth / 2f : boundsWidth / 2f;
            final float boundsHeight = bounds.height() - canvas.getHeight();
            final float translateY = skewY > 0 ? -boundsHeight / 2f : boundsHeight / 2f;
            canvas.translate(translateX, translateY);
        }
        // Curved text gets the skew as well, applied to the canvas before the arc is built.
        if (curvingAngle != 0) {
            canvas.skew(skewX, skewY);
            drawCurvedText(canvas, 0, 0, 1);
        } else if (skewX == 0 && skewY == 0) {
            // center the layout vertically
            canvas.translate(0, (canvas.getHeight() - layout.getHeight()) / 2f);
            // Draws the Layout directly instead of calling super.onDraw, so the layout is placed
            // by this code alone. Example: a 100-high canvas and a 40-high layout shift it down
            // 30.
            getLayout().draw(canvas);
        } else {
            canvas.skew(skewX, skewY);
            // center the layout vertically
            canvas.translate(0, (canvas.getHeight() - layout.getHeight()) / 2f);
            getLayout().draw(canvas);
        }
        canvas.restore();
    }

    /**
     * Only stores the factors and does not invalidate, so the caller must request a redraw.
     */
    public void setSkew(float skewX, float skewY) {
        this.skewX = skewX;
        this.skewY = skewY;
    }

    /**
     * Only stores the angle and does not invalidate, so the caller must request a redraw.
     */
    public void setCurvingAngle(int curvingAngle) {
        this.curvingAngle = curvingAngle;
    }

    @Override
    public void setShadowLayer(float radius, float dx, float dy, int color) {
        // Sets the shadow on the paint the curved and layout paths draw with, as well as through
        // the TextView.
        getPaint().setShadowLayer(radius, dx, dy, color);
        invalidate();
        super.setShadowLayer(radius, dx, dy, color);
    }

    /**
     * Opacity is the paint alpha, 0 to 255. It applies to the next draw because nothing is
     * invalidated here.
     */
    public void setTextOpacity(int opacity) {
        getPaint().setAlpha(opacity);
    }
}
