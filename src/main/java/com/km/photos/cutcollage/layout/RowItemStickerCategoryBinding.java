/*
 * Binds one row of the row_item_sticker_category layout: a card, a thumbnail image and a name
 * text. Only the three-argument inflate exists, so callers always state a parent and whether to
 * attach. bind then resolves the three views in order and throws on the first one absent.
 */
package com.km.photos.cutcollage.layout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.card.MaterialCardView;
import com.km.photos.cutcollage.R;

/**
 * View binding for the row_item_sticker_category layout.
 */
public final class RowItemStickerCategoryBinding {

    @NonNull  private final ConstraintLayout rootView;

    @NonNull public final MaterialCardView cardThumb;

    @NonNull public final AppCompatImageView ivThumb;

    @NonNull public final AppCompatTextView tvCategoryName;

    private RowItemStickerCategoryBinding(@NonNull ConstraintLayout rootView,
        @NonNull MaterialCardView cardThumb, @NonNull AppCompatImageView ivThumb,
        @NonNull AppCompatTextView tvCategoryName) {
      this.rootView = rootView;
      this.cardThumb = cardThumb;
      this.ivThumb = ivThumb;
      this.tvCategoryName = tvCategoryName;
    }

    @NonNull
    public ConstraintLayout getRoot() {
      return rootView;
    }

    @NonNull
    public static RowItemStickerCategoryBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
      // Passes false to the inflater regardless of attachToParent. The parent only supplies layout
      // params, and root stays the row's own root view for bind.
      View root = inflater.inflate(R.layout.row_item_sticker_category, parent, false);
      if (attachToParent) {
        parent.addView(root);
      }
      return bind(root);
    }

    @NonNull
    public static RowItemStickerCategoryBinding bind(@NonNull View rootView) {
      int id;
      missingId: {
        id = R.id.card_thumb;
        MaterialCardView cardThumb = rootView.findViewById(id);
        if (cardThumb == null) {
          break missingId;
        }

        // ivThumb is looked up from rootView, not from inside cardThumb. findViewById searches the
        // whole subtree, so the image is found wherever it sits below the root.
        id = R.id.iv_thumb;
        AppCompatImageView ivThumb = rootView.findViewById(id);
        if (ivThumb == null) {
          break missingId;
        }

        id = R.id.tv_category_name;
        AppCompatTextView tvCategoryName = rootView.findViewById(id);
        if (tvCategoryName == null) {
          break missingId;
        }

        return new RowItemStickerCategoryBinding((ConstraintLayout) rootView, cardThumb, ivThumb,
            tvCategoryName);
      }
      // For example, a row without tv_category_name fails after card_thumb and iv_thumb were
      // found, with a message ending in id/tv_category_name.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
