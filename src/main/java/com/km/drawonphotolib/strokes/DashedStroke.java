package com.km.drawonphotolib.strokes;

import com.km.drawonphotolib.brushes.BrushSketch;

/** The cover view's name for BrushSketch. */
public class DashedStroke extends BrushSketch {
}
