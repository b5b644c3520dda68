package com.km.photos.cutcollage.framescollages;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.km.photos.cutcollage.k.ImageItem;

/**
 * A photo of a frame collage: an ImageItem that DrawView.arrangeFrameImages puts into a free slot
 * of the frame when it is a frame image, with the path it was loaded from.
 */
public class CollageImage extends ImageItem {
    private String imagePath;
    private boolean sticker;
    private boolean frameImage;

    public CollageImage(Bitmap bitmap, Resources resources) {
        super(bitmap, resources);
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public boolean isSticker() {
        return sticker;
    }

    public void setSticker(boolean sticker) {
        this.sticker = sticker;
    }

    public boolean isFrameImage() {
        return frameImage;
    }

    public void setFrameImage(boolean frameImage) {
        this.frameImage = frameImage;
    }
}
