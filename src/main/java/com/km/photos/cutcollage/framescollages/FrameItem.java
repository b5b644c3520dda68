/*
 * Holds a frame's image uri, its size in pixels and its slot rects, and computes each slot's
 * centre once in the constructor, so centers and rects share indexes.
 */
package com.km.photos.cutcollage.framescollages;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * One frame: its image (a file:// uri), the image's size in px and its photo slots, rects in the
 * image's px.
 */
public class FrameItem {

    /** A slot's centre, in the frame image's px. */
    public static class Center {
        private final float x;
        private final float y;

        Center(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }

    private final String imagePath;
    private final int width;
    private final int height;
    private final List<Rect> rects;
    /**
     * Filled in rect order, so centre i belongs to rect i; the rects list is stored as given, and
     * later changes to it do not update the centres.
     */
    private final List<Center> centers = new ArrayList<>();

    public FrameItem(String imagePath, int width, int height, List<Rect> rects) {
        this.imagePath = imagePath;
        this.width = width;
        this.height = height;
        this.rects = rects;
        for (Rect rect : rects) {
            // exactCenterX keeps half pixels: a rect of 0,0,101,50 gives a centre of 50.5, 25.0.
            centers.add(new Center(rect.exactCenterX(), rect.exactCenterY()));
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public float getFrameWidth() {
        // Returns the same size as getWidth, as a float for layout arithmetic.
        return width;
    }

    public float getFrameHeight() {
        return height;
    }

    public List<Rect> getRects() {
        return rects;
    }

    public List<Center> getCenters() {
        return centers;
    }

    public String getImagePath() {
        return imagePath;
    }
}
