package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.drawonphotolib.strokes.Stroke;

import java.util.ArrayList;
import java.util.List;

/**
 * One freehand stroke: the touch points of one gesture, a smoothed path through them, and the
 * settings it is drawn with. A host makes a new brush on ACTION_DOWN, feeds it every event of the
 * gesture through onTouch and draws it on each redraw. A brush that is never touched serves as a
 * template whose settings the host copies. Subclasses draw their own style in drawStroke.
 */
public abstract class BrushBase implements Stroke {
    protected final Path path = new Path();
    protected final List<PointF> points = new ArrayList<>();
    private final Paint paint = new Paint();
    private int color = Color.BLACK;
    private int size = 10;
    private int alpha = 255;
    private int style = BrushStyles.NORMAL;
    private int softness = 10;
    private int density = 20;
    private Paint.Cap cap = Paint.Cap.ROUND;

    /** Adds the event's point; the path runs through the midpoints, so it bends smoothly. */
    public void onTouch(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (points.isEmpty()) {
            path.moveTo(x, y);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            path.lineTo(x, y);
        } else {
            PointF last = points.get(points.size() - 1);
            path.quadTo(last.x, last.y, (x + last.x) / 2, (y + last.y) / 2);
        }
        points.add(new PointF(x, y));
    }

    public void draw(Canvas canvas) {
        if (points.isEmpty()) {
            return;
        }
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setAlpha(Color.alpha(color) * alpha / 255);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(size);
        paint.setStrokeCap(cap);
        paint.setStrokeJoin(Paint.Join.ROUND);
        drawStroke(canvas, paint);
    }

    /** Draws the stroke with a paint set up from the settings; the plain style strokes the path. */
    protected void drawStroke(Canvas canvas, Paint paint) {
        canvas.drawPath(path, paint);
    }

    /** Points every gap pixels along the path, each as x, y and the unit tangent there. */
    protected List<float[]> along(float gap) {
        List<float[]> out = new ArrayList<>();
        PathMeasure measure = new PathMeasure(path, false);
        float length = measure.getLength();
        if (length == 0) {
            out.add(new float[]{points.get(0).x, points.get(0).y, 1, 0});
        }
        for (float d = 0; d < length; d += gap) {
            float[] at = new float[4];
            float[] tan = new float[2];
            measure.getPosTan(d, at, tan);
            at[2] = tan[0];
            at[3] = tan[1];
            out.add(at);
        }
        return out;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /** The stroke width in pixels. */
    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    /** Opacity 0-255, applied over the colour's own alpha. */
    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    /** A BrushStyles value; hosts read it from a template to choose the brush of new strokes. */
    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    /** Blur radius in whole pixels; hosts keep it as a float or an int. */
    public int getSoftness() {
        return softness;
    }

    public void setSoftness(float softness) {
        this.softness = Math.round(softness);
    }

    /** How strong the effect of the glow, neon, spray, dotted and stamp styles is. */
    public int getDensity() {
        return density;
    }

    public void setDensity(int density) {
        this.density = density;
    }

    public void setCap(Paint.Cap cap) {
        this.cap = cap;
    }
}
