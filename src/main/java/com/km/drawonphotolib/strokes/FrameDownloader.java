package com.km.drawonphotolib.strokes;

import com.km.drawonphotolib.brushes.BrushNeon;

/** The cover view's name for BrushNeon. */
public class FrameDownloader extends BrushNeon {
}
