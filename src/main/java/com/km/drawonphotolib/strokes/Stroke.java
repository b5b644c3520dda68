package com.km.drawonphotolib.strokes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.km.drawonphotolib.drawing.DrawingObject;

/** One stroke as the cover view holds it: set up, fed with the gesture's touches and drawn. */
public interface Stroke extends DrawingObject {
    void setColor(int color);

    void setSize(int size);

    void setSoftness(float softness);

    void setDensity(int density);

    void setCap(Paint.Cap cap);

    void onTouch(MotionEvent event);

    void draw(Canvas canvas);
}
