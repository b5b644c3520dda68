package com.km.drawonphotolib.strokes;

import com.km.drawonphotolib.brushes.BrushGlow;

/** The cover view's name for BrushGlow. */
public class GlowStroke extends BrushGlow {
}
