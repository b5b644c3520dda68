package com.km.drawonphotolib.strokes;

import com.km.drawonphotolib.brushes.BrushCrayon;

/** The cover view's name for BrushCrayon. */
public class CrayonStroke extends BrushCrayon {
}
