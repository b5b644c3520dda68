package com.km.textartlib;

import com.km.photos.cutcollage.freecollage.i.FontLoader;

import java.util.HashMap;

/** The font loader (FontLoader) under the name the text art screen uses. */
public class TextArtFontLoader extends FontLoader {

    public static HashMap<String, String> loadFontPaths() {
        return loadSystemFontMap();
    }
}
