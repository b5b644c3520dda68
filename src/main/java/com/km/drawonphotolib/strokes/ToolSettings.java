package com.km.drawonphotolib.strokes;

import com.km.drawonphotolib.brushes.BrushWave;

/** The cover view's name for BrushWave. */
public class ToolSettings extends BrushWave {
}
