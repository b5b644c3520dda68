package com.km.photos.cutcollage.framescollages;

/** The scale of a frame's slot rects against the frame image: 1 while the slots keep its pixels. */
public class FrameScale {
    public static float factor = 1f;
}
