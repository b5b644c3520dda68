package com.km.drawonphotolib.strokes;

import com.km.drawonphotolib.brushes.BrushSoft;

/** The cover view's name for BrushSoft. */
public class SoftStroke extends BrushSoft {
}
