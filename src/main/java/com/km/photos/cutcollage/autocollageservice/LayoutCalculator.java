package com.km.photos.cutcollage.autocollageservice;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The auto collage's layouts: for 3, 4 and 5 photos two layouts each, every one a list of photo
 * centres as fractions of the canvas width and height.
 */
public class LayoutCalculator {
    private static final float[][][] LAYOUTS = {
            {{0.3f, 0.25f}, {0.5f, 0.5f}, {0.7f, 0.75f}},
            {{0.3f, 0.3f}, {0.7f, 0.3f}, {0.5f, 0.72f}},
            {{0.28f, 0.27f}, {0.72f, 0.27f}, {0.28f, 0.73f}, {0.72f, 0.73f}},
            {{0.5f, 0.2f}, {0.25f, 0.5f}, {0.75f, 0.5f}, {0.5f, 0.8f}},
            {{0.28f, 0.22f}, {0.72f, 0.22f}, {0.5f, 0.5f}, {0.28f, 0.78f}, {0.72f, 0.78f}},
            {{0.3f, 0.17f}, {0.7f, 0.33f}, {0.3f, 0.5f}, {0.7f, 0.67f}, {0.3f, 0.83f}},
    };

    /** A random layout for that many photos, or -1 when there is none. */
    public static int pickLayoutIndex(int count) {
        List<Integer> fitting = new ArrayList<>();
        for (int i = 0; i < LAYOUTS.length; i++) if (LAYOUTS[i].length == count) fitting.add(i);
        return fitting.isEmpty() ? -1 : fitting.get(new Random().nextInt(fitting.size()));
    }

    /** The centres of the layout's photos on a width x height canvas; empty for no layout. */
    public static List<Point> computePositions(int width, int height, int count, int layoutIndex) {
        List<Point> points = new ArrayList<>();
        if (layoutIndex < 0 || layoutIndex >= LAYOUTS.length) return points;
        for (int i = 0; i < LAYOUTS[layoutIndex].length && i < count; i++)
            points.add(new Point(Math.round(LAYOUTS[layoutIndex][i][0] * width), Math.round(LAYOUTS[layoutIndex][i][1] * height)));
        return points;
    }
}
