package com.km.drawonphotolib.strokes;

import com.km.drawonphotolib.brushes.BrushEraser;

/** The cover view's name for BrushEraser. */
public class EraseStroke extends BrushEraser {
}
