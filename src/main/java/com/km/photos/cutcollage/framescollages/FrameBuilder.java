package com.km.photos.cutcollage.framescollages;

import android.content.Context;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * The frame of a loose photo (a searched photo opened without a frame pack): the photo itself is
 * the frame image, with one slot over all of it.
 */
public class FrameBuilder {

    public static FrameItem create(Context context, int width, int height, String url, boolean cropToFit) {
        List<Rect> rects = new ArrayList<Rect>();
        rects.add(new Rect(0, 0, width, height));
        return new FrameItem("file://" + url, width, height, rects);
    }
}
