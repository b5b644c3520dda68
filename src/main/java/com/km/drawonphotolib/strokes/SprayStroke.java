package com.km.drawonphotolib.strokes;

import com.km.drawonphotolib.brushes.BrushSpray;

/** The cover view's name for BrushSpray. */
public class SprayStroke extends BrushSpray {
}
