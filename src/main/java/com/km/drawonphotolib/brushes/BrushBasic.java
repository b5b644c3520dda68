package com.km.drawonphotolib.brushes;

/** The plain round stroke along the finger's path. */
public class BrushBasic extends BrushBase {
}
