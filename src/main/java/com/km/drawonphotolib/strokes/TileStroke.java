package com.km.drawonphotolib.strokes;

import com.km.drawonphotolib.brushes.BrushTile;

/** The cover view's name for BrushTile. */
public class TileStroke extends BrushTile {
    public TileStroke(int width, int height) {
        super(width, height);
    }
}
