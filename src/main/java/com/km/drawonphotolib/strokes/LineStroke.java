package com.km.drawonphotolib.strokes;

import com.km.drawonphotolib.brushes.BrushLine;

/** The cover view's name for BrushLine. */
public class LineStroke extends BrushLine {
}
