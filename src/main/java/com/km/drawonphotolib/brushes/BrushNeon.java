package com.km.drawonphotolib.brushes;

import android.graphics.Color;

/** A neon tube: the coloured halo of the glow brush around a white core. */
public class BrushNeon extends BrushGlow {
    @Override
    protected int coreColor() {
        return Color.WHITE;
    }
}
