/*
 * Samples the path every half cell, gathers every grid cell within reach of each sample into an
 * ordered set so each cell is drawn once, then fills each cell, inset by a pixel, with a shade of
 * the colour that depends only on the cell's coordinates.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Fills the grid cells that the stroke covers, each in a slightly different shade of the colour.
 * The cell size comes from the view size.
 */
public class BrushMosaic extends BrushBase {
    private final int cell;

    public BrushMosaic(int width, int height) {
        // One fortieth of the smaller view side, at least 4 px; a 1080x1920 view gives 27 px
        // cells.
        cell = Math.max(4, Math.min(width, height) / 40);
    }

    @Override
    protected void drawStroke(Canvas canvas, Paint paint) {
        // Cells to add on each side of a sample; size 60 with 27 px cells gives 30/27 = 1, a 3x3
        // block.
        int reach = getSize() / 2 / cell;
        Set<Long> cells = new LinkedHashSet<>();
        for (float[] at : along(cell / 2f)) {
            long cx = (long) Math.floor(at[0] / cell);
            long cy = (long) Math.floor(at[1] / cell);
            for (long x = cx - reach; x <= cx + reach; x++) {
                for (long y = cy - reach; y <= cy + reach; y++) {
                    // Packs both cell indices into one long, masking y to 32 bits so a negative y
                    // cannot spill into x's half.
                    cells.add(x << 32 | (y & 0xFFFFFFFFL));
                }
            }
        }
        int alpha = paint.getAlpha();
        paint.setStyle(Paint.Style.FILL);
        for (long key : cells) {
            int x = (int) (key >> 32);
            int y = (int) key;
            // The factor runs from 0.7 to 1.1375 in eight steps fixed per cell, so redraws keep
            // the same pattern; brighter channels are capped at 255 below.
            float shade = 0.7f + ((x * 7 + y * 13) & 7) / 16f;
            int c = getColor();
            paint.setColor(Color.rgb(Math.min(255, (int) (Color.red(c) * shade)),
                    Math.min(255, (int) (Color.green(c) * shade)), Math.min(255, (int) (Color.blue(c) * shade))));
            // setColor with an opaque rgb also sets alpha to 255, so the stroke's alpha is put
            // back after it.
            paint.setAlpha(alpha);
            canvas.drawRect(x * cell + 1, y * cell + 1, (x + 1) * cell - 1, (y + 1) * cell - 1, paint);
        }
    }
}
