package com.km.photos.cutcollage;

/**
 * timestamp is boxed and stays null until setTimestamp is called.
 */
public class SavedImageItem {
    private Long timestamp;
    private String path;


    public Long getTimestamp() {
        return timestamp;
    }

    public String getPath() {
        return path;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
