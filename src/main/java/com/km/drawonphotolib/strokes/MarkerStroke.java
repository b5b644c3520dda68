package com.km.drawonphotolib.strokes;

import com.km.drawonphotolib.brushes.BrushMarker;

/** The cover view's name for BrushMarker. */
public class MarkerStroke extends BrushMarker {
}
