package com.km.drawonphotolib.strokes;

import android.content.Context;

import com.km.drawonphotolib.brushes.BrushStamp;

/** The cover view's name for BrushStamp. */
public class StampStroke extends BrushStamp {
    public StampStroke(Context context) {
        super(context);
    }
}
