package com.km.drawonphotolib.strokes;

import com.km.drawonphotolib.brushes.BrushTile;

/** The cover view's name for BrushTile. */
public class FrameListLoader extends BrushTile {
    public FrameListLoader(int width, int height) {
        super(width, height);
    }
}
