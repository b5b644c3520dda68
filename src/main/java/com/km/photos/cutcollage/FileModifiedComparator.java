/*
 * Sorts entries newest timestamp first; every entry's timestamp must be set.
 */
package com.km.photos.cutcollage;

import java.util.Comparator;

public class FileModifiedComparator implements Comparator<FileEntry> {
    @Override
    public int compare(FileEntry o1, FileEntry o2) {
        return o2.getTimestamp().compareTo( o1.getTimestamp() );
    }
}
