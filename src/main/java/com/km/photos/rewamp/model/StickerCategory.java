/*
 * Gson model for one sticker category. The icon value is appended to
 * SelectStickerActivity.STICKER_BASE_URL by StickerCategoryAdapter to build the icon address.
 */
package com.km.photos.rewamp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StickerCategory {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("icon")
    @Expose
    private String icon;
    @SerializedName("url")
    @Expose
    private String url;

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

}
