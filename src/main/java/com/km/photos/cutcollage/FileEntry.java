/*
 * Holds an image path and a timestamp; setLastModified and setModified both store into the same
 * timestamp, which stays null until one of the setters runs.
 */
package com.km.photos.cutcollage;

public class FileEntry {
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

    public void setLastModified(long lastModified) {
        setTimestamp(lastModified);
    }

    public void setModified(long modified) {
        setTimestamp(modified);
    }

    public void setPath(String path) {
        this.path = path;
    }
}
