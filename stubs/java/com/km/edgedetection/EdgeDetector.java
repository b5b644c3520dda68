/*
 * Stand-in for the maker's edge-detection library (not served). The library finds the object's
 * edge inside the band the user painted; this stand-in cuts along the band's closed path itself:
 * the view image is kept inside the path and the clip rect, everything else turns transparent.
 */
package com.km.edgedetection;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

public class EdgeDetector {

    /**
     * Returns a new bitmap of the view image's size holding the part of the image inside the closed
     * path and the clip rect (the shown image). An empty or missing path gives a transparent bitmap;
     * the result is never null.
     */
    public static Bitmap cutAlongEdge(Bitmap viewImage, Path edgePath, Rect clip) {
        Bitmap result = Bitmap.createBitmap(viewImage.getWidth(), viewImage.getHeight(), Bitmap.Config.ARGB_8888);
        if (edgePath == null || edgePath.isEmpty()) {
            return result;
        }
        Path closed = new Path(edgePath);
        closed.close();
        Canvas canvas = new Canvas(result);
        if (clip != null) {
            canvas.clipRect(clip);
        }
        canvas.clipPath(closed);
        canvas.drawBitmap(viewImage, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}
