/*
 * Holds the views of one search-category row. `inflate` creates the row layout, attaches it only
 * when asked, and hands it to `bind`. `bind` finds the thumbnail card, thumbnail image and
 * category name by id. The lookups are checked in turn, and the first absent view throws a
 * `NullPointerException` naming its resource, so a layout missing any of the three cannot produce
 * a binding.
 */
package com.km.photos.cutcollage.layout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.card.MaterialCardView;
import com.km.photos.cutcollage.R;

public final class RowItemSearchCategoryBinding {
    private final ConstraintLayout rootView;

    public final MaterialCardView cardThumb;
    public final AppCompatImageView ivThumb;
    public final AppCompatTextView tvCategoryName;

    private RowItemSearchCategoryBinding(ConstraintLayout rootView,
                                         MaterialCardView cardThumb,
                                         AppCompatImageView ivThumb,
                                         AppCompatTextView tvCategoryName) {
        this.rootView = rootView;
        this.cardThumb = cardThumb;
        this.ivThumb = ivThumb;
        this.tvCategoryName = tvCategoryName;
    }

    public static RowItemSearchCategoryBinding bind(View view) {
        // One id variable is reused for every lookup, so each failure message names the id just
        // searched for.
        int id;

        id = R.id.card_thumb;
        MaterialCardView cardThumb = view.findViewById(id);
        if (cardThumb == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = R.id.iv_thumb;
        AppCompatImageView ivThumb = view.findViewById(id);
        if (ivThumb == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = R.id.tv_category_name;
        AppCompatTextView tvCategoryName = view.findViewById(id);
        if (tvCategoryName == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        // The cast means `bind` accepts only the row's root view, not one of its children.
        return new RowItemSearchCategoryBinding((ConstraintLayout) view,
                cardThumb,
                ivThumb,
                tvCategoryName);
    }

    public static RowItemSearchCategoryBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // False keeps `inflate` returning the row itself. When `attachToParent` is true, the row
        // is added afterwards, so `parent` must then be non-null.
        View root = inflater.inflate(R.layout.row_item_search_category, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }
}
