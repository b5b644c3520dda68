package com.km.photos.cutcollage;

/** Told of the drawable picked in the strip that TextureMenu fills. */
public interface TextureSelectListener {
    void onTextureSelected(int drawableId);
}
