package com.km.drawonphotolib.strokes;

import com.km.drawonphotolib.brushes.BrushDotted;

/** The cover view's name for BrushDotted. */
public class DotStroke extends BrushDotted {
}
