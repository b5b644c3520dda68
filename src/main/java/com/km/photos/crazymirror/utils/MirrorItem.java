package com.km.photos.crazymirror.utils;

import android.graphics.RectF;

/**
 * One mirror effect on one background, as a line of mirror.txt gives it: the effect's key, the
 * background drawable's name, and the regions of the background that hold the photo, each with
 * the flips of its copy.
 */
public class MirrorItem {
    public String key;
    public String drawableName;
    /** Each region as fractions (0..1) of the background's width and height. */
    public RectF[] regions;
    public boolean[] flipHorizontal;
    public boolean[] flipVertical;
}
