package com.km.drawonphotolib.strokes;

import com.km.drawonphotolib.brushes.BrushBasic;

/** The cover view's name for BrushBasic. */
public class SolidStroke extends BrushBasic {
}
