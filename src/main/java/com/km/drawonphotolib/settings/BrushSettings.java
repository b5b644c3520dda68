package com.km.drawonphotolib.settings;

import com.km.drawonphotolib.brushes.BrushBasic;

/**
 * The panel's preset, which the host keeps between openings: the settings of the brush chosen
 * last, held by a brush's own setters.
 */
public class BrushSettings extends BrushBasic {
}
