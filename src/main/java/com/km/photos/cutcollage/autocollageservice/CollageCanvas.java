package com.km.photos.cutcollage.autocollageservice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.km.photos.cutcollage.freecollage.StickerViewFreeCollage;
import com.km.photos.cutcollage.k.ImageItem;

import java.util.List;

/**
 * The service's off-screen collage: a StickerViewFreeCollage laid out at the given size, whose
 * texture and items redraw() paints into one bitmap.
 */
public class CollageCanvas {
    private final StickerViewFreeCollage view;
    private final Bitmap bitmap;

    public CollageCanvas(Context context, int width, int height) {
        view = new StickerViewFreeCollage(context);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    public void setTexture(Bitmap texture) {
        view.setTexture(texture);
    }

    public void redraw() {
        bitmap.eraseColor(Color.TRANSPARENT);
        view.draw(new Canvas(bitmap));
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public List<Object> getItems() {
        return view.getImages();
    }

    public void addItem(Object item) {
        view.addObject(item);
    }

    public void removeItem(Object item) {
        view.removeObject(item);
    }

    public void removePhoto(ImageItem photo) {
        view.removeObject(photo);
    }

    /** Puts the newest sticker (newest only) or the one the view picks with its top-left at origin. */
    public void placeItem(Context context, boolean newest, int[] origin) {
        view.placeItem(context, newest, origin);
    }

    public void clear() {
        view.getImages().clear();
    }
}
