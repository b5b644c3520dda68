package com.km.photos.facebookcover.touch;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.km.photos.cutcollage.k.ImageItem;

/**
 * A photo on the cover: an ImageItem that remembers the file it was decoded from, so the effects
 * screen can filter it, and that is hit-tested by its own box rather than a frame slot.
 */
public class ShapeItem extends ImageItem {
    private String path;
    private boolean locked;
    private boolean updated;

    public ShapeItem(Bitmap bitmap, Resources resources) {
        super(bitmap, resources);
        setClipEnabled(false);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** A locked photo keeps its placement. */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /** Whether the bitmap changed since the photo was placed (a new photo or a filtered one). */
    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    @Override
    public boolean applyState(Placement renderer) {
        return !locked && super.applyState(renderer);
    }

    /** The text shadow of a TextItem, carried from an old item to its replacement. */
    public static class Style {
        final float radius, dx, dy;
        final int color;

        Style(float radius, float dx, float dy, int color) {
            this.radius = radius;
            this.dx = dx;
            this.dy = dy;
            this.color = color;
        }
    }
}
