package com.km.drawonphotolib.strokes;

import com.km.drawonphotolib.brushes.BrushChalk;

/** The cover view's name for BrushChalk. */
public class ChalkStroke extends BrushChalk {
}
