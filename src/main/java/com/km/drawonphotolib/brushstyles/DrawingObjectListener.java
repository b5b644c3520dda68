package com.km.drawonphotolib.brushstyles;

/** Told of the brush the panel produced; the host copies its settings to its canvas. */
public interface DrawingObjectListener {
    void onDrawingObjectChanged(Object drawingObject);
}
