package com.km.photos.cutcollage;

/** One saved image in a grid: its label and its file path. */
public class ImageItem {
    private final String label;
    private final String path;

    public ImageItem(String label, String path) {
        this.label = label;
        this.path = path;
    }

    public String getLabel() {
        return label;
    }

    public String getPath() {
        return path;
    }
}
