package com.km.drawonphotolib.drawing;

/** A brush's settings as the editors read them back to preset the next panel. */
public interface DrawingObject {
    int getColor();

    int getAlpha();

    int getSize();

    int getStyle();

    int getSoftness();

    int getDensity();
}
