package com.km.photos.cutcollage.flip;

/** The edge a flip mirrors across: LEFT flips left to right, TOP flips top to bottom. */
public enum EdgeSide {
    LEFT, TOP
}
