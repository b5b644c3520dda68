package com.km.drawonphotolib.strokes;

import com.km.drawonphotolib.brushes.BrushSketch;

/** The cover view's name for BrushSketch. */
public class SketchStroke extends BrushSketch {
}
