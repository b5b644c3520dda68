/*
 * Gson model for the root of the sticker JSON, with its sticker and category lists. Gson leaves a
 * list null when its key is absent.
 */
package com.km.photos.rewamp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StickerCatalog {

    @SerializedName("stickers")
    @Expose
    private List<Sticker> stickers;

    @SerializedName("categories")
    @Expose
    private List<StickerCategory> categories;

    public List<StickerCategory> getCategories() {
        return categories;
    }

    public List<Sticker> getStickers() {
        return stickers;
    }
}
