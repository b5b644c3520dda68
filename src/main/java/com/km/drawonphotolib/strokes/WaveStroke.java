package com.km.drawonphotolib.strokes;

import com.km.drawonphotolib.brushes.BrushWave;

/** The cover view's name for BrushWave. */
public class WaveStroke extends BrushWave {
}
