/*
 * Wraps the views of one sticker row. `inflate` builds the layout without attaching it, adds it to
 * the parent if asked, and passes the row to `bind`. `bind` looks up the thumbnail image and card
 * by id and throws as soon as either is absent, so a layout lacking one fails when the binding is
 * made rather than at first use.
 */
package com.km.photos.cutcollage.layout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.card.MaterialCardView;
import com.km.photos.cutcollage.R;

public final class ItemStickerBinding {
    private final ConstraintLayout rootView;
    public final AppCompatImageView ivThumb;
    public final MaterialCardView cardView;

    private ItemStickerBinding(ConstraintLayout rootView, AppCompatImageView ivThumb, MaterialCardView cardView) {
        this.rootView = rootView;
        this.ivThumb = ivThumb;
        this.cardView = cardView;
    }

    public static ItemStickerBinding bind(View view) {
        // ImageView with id @+id/iv_thumb
        int id = R.id.iv_thumb;
        AppCompatImageView ivThumb = view.findViewById(id);
        if (ivThumb == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }
        // MaterialCardView with id @+id/materialCardView
        id = R.id.materialCardView;
        MaterialCardView cardView = view.findViewById(id);
        if (cardView == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }
        // The cast requires that the bound view is the layout's root `ConstraintLayout`; any other
        // view type throws `ClassCastException`.
        return new ItemStickerBinding((ConstraintLayout) view, ivThumb, cardView);
    }

    public static ItemStickerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With false, `inflate` returns the row rather than the parent, which `bind` needs.
        View root = inflater.inflate(R.layout.row_item_sticker, parent, false);
        if (attachToParent) { parent.addView(root); }
        return bind(root);
    }

    public ConstraintLayout getRoot() { return rootView; }
}
