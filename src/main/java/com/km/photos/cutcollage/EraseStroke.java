package com.km.photos.cutcollage;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/** One finished eraser or restore stroke: its path, width, mode and the paint it was drawn with. */
public class EraseStroke {
    private final Path path;
    private final int width;
    private final int mode;
    private final Paint paint;

    public EraseStroke(Path path, int width, int mode, Paint paint) {
        this.path = path;
        this.width = width;
        this.mode = mode;
        this.paint = new Paint(paint);
        this.paint.setStrokeWidth(width);
    }

    public Path getPath() {
        return path;
    }

    public int getWidth() {
        return width;
    }

    public int getMode() {
        return mode;
    }

    public void draw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }
}
