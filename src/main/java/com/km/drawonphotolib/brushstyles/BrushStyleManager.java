package com.km.drawonphotolib.brushstyles;

/** The one shared style registry; the styles themselves are the BrushStyles constants. */
public final class BrushStyleManager {
    private static final BrushStyleManager INSTANCE = new BrushStyleManager();

    private BrushStyleManager() {
    }

    public static BrushStyleManager getInstance() {
        return INSTANCE;
    }
}
