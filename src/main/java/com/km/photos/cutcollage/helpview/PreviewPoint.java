package com.km.photos.cutcollage.helpview;

/**
 * One point of HelpCutView's scripted demo cut, in the coordinates of a 480 px wide photo. The
 * script gives every point the same last two values, which nothing reads.
 */
public class PreviewPoint {
    private final int x;
    private final int y;

    public PreviewPoint(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
