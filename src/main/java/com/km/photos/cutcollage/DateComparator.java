package com.km.photos.cutcollage;

import java.util.Comparator;

/**
 * Orders items newest first. An item with a null timestamp throws NullPointerException when
 * unboxed.
 */
public class DateComparator implements Comparator<SavedImageItem> {
    @Override
    public int compare(SavedImageItem o1, SavedImageItem o2) {
        return o2.getTimestamp().compareTo( o1.getTimestamp() );
    }
}
