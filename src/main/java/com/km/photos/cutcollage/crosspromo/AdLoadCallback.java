package com.km.photos.cutcollage.crosspromo;

import com.km.photos.cutcollage.model.AdItem;

/** Told how an ad's video download ended. */
public interface AdLoadCallback {
    /** The video is in the file that adItem.path now names. */
    void onLoaded(AdItem adItem, int position);

    /** The video could not be had. */
    void onEmpty();
}
