/*
 * Data record for one collage item: title, thumbnail and path are fixed at construction, while
 * folder, category, id and owner stay null until their setters run.
 */
package com.km.photos.cutcollage.model;

public class CollageInfo {
    private String category;
    private String thumbnail;
    private String title;
    private String path;
    private String folder;
    private String id;
    private String owner;

    /**
     * Argument order is title, thumbnail, path (the full-size image).
     */
    public CollageInfo(String title, String thumbnail, String path) {
        // Stored as given, without null or empty checks; these three have no setters, so they
        // never change afterwards.
        this.title = title;
        this.path = path;
        this.thumbnail = thumbnail;
    }

    public String getFolder() {
        return folder;
    }

    public String getCategory() {
        return category;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }
}
