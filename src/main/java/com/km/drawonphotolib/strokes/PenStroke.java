package com.km.drawonphotolib.strokes;

import com.km.drawonphotolib.brushes.BrushPen;

/** The cover view's name for BrushPen. */
public class PenStroke extends BrushPen {
}
