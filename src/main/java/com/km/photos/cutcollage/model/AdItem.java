package com.km.photos.cutcollage.model;

/**
 * One cross-promotion entry: the video's address (a local file once downloaded) and the store
 * package a tap opens.
 */
public class AdItem {
    public String path;
    public String packageId;
}
