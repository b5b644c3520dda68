package com.km.photos.cutcollage;

/** Told by EraseView once it has its size, so the images can be scaled to it. */
public interface OnLoadedListener {
    void onLoaded();
}
