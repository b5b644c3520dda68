package com.km.drawonphotolib.strokes;

import com.km.drawonphotolib.brushes.BrushMosaic;

/** The cover view's name for BrushMosaic. */
public class MosaicStroke extends BrushMosaic {
    public MosaicStroke(int width, int height) {
        super(width, height);
    }
}
