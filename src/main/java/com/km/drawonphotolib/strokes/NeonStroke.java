package com.km.drawonphotolib.strokes;

import com.km.drawonphotolib.brushes.BrushNeon;

/** The cover view's name for BrushNeon. */
public class NeonStroke extends BrushNeon {
}
