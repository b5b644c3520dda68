package com.km.photos.cutcollage.framescollages;

import android.app.Activity;

import com.km.photos.cutcollage.k.BitmapSticker;
import com.km.photos.cutcollage.k.ImageItem;
import com.km.photos.cutcollage.k.TextSticker;

/**
 * What an item's select handle does: the item becomes selected, showing its border and icons
 * on the canvas's next redraw.
 */
public class ItemSelectionHelper {
    public static void onItemSelected(Activity activity, Object item) {
        if (item instanceof TextSticker) {
            ((TextSticker) item).setSelected(true);
        } else if (item instanceof BitmapSticker) {
            ((BitmapSticker) item).setShowBorder(true);
        } else if (item instanceof ImageItem) {
            ((ImageItem) item).setShowBorder(true);
        }
    }
}
