package com.km.drawonphotolib.strokes;

import com.km.drawonphotolib.brushes.BrushCalligraphy;

/** The cover view's name for BrushCalligraphy. */
public class CalligraphyStroke extends BrushCalligraphy {
}
