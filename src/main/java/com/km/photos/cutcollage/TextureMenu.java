/*
 * Builds a tappable thumbnail strip in code. setup clears the strip and then, for each drawable id
 * in order, adds a vertical item with a square, centre-cropped image and an optional label, wiring
 * its click to the listener.
 */
package com.km.photos.cutcollage;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Fills a strip with one thumbnail per drawable id (and its name under it when names are given);
 * a tap hands the drawable id to the listener.
 */
public class TextureMenu {

    public static void setup(Activity activity, LinearLayout strip, TextureSelectListener listener, int[] drawableIds) {
        setup(activity, strip, listener, drawableIds, null);
    }

    public static void setup(Activity activity, LinearLayout strip, final TextureSelectListener listener, int[] drawableIds, String[] names) {
        // Clearing first lets a screen call setup again to swap in a whole new set without
        // duplicating items.
        strip.removeAllViews();
        int size = activity.getResources().getDimensionPixelSize(R.dimen.texture_thumb_size);
        for (int i = 0; i < drawableIds.length; i++) {
            // Copied into a final local so each click listener keeps its own item's id.
            final int drawableId = drawableIds[i];
            LinearLayout item = new LinearLayout(activity);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            // Padding is a tenth of the thumbnail side, for example 10 px around a 100 px
            // thumbnail.
            item.setPadding(size / 10, size / 10, size / 10, size / 10);
            ImageView thumb = new ImageView(activity);
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumb.setImageResource(drawableId);
            item.addView(thumb, new LinearLayout.LayoutParams(size, size));
            // There may be fewer names than ids; items past the end of names simply get no label.
            if (names != null && i < names.length) {
                TextView label = new TextView(activity);
                label.setText(names[i]);
                item.addView(label);
            }
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onTextureSelected(drawableId);
                }
            });
            strip.addView(item);
        }
    }
}
