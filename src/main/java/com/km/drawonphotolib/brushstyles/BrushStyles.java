package com.km.drawonphotolib.brushstyles;

/**
 * The brush styles that the canvas views switch on when a stroke starts. A value is also the
 * style's place in the brush panel's list.
 */
public final class BrushStyles {
    public static final int BASIC = 0;
    /** The style a new editor starts with: the plain round stroke. */
    public static final int NORMAL = BASIC;
    public static final int LINE = 1;
    public static final int SKETCH = 2;
    public static final int CALLIGRAPHY = 3;
    public static final int ERASER = 4;
    public static final int TILE = 5;
    public static final int MOSAIC = 6;
    public static final int SOFT = 7;
    public static final int WAVE = 8;
    public static final int CHALK = 9;
    public static final int PEN = 10;
    public static final int MARKER = 11;
    public static final int CRAYON = 12;
    public static final int GLOW = 13;
    public static final int NEON = 14;
    public static final int SPRAY = 15;
    public static final int DOTTED = 16;
    public static final int STAMP = 17;

    private BrushStyles() {
    }
}
