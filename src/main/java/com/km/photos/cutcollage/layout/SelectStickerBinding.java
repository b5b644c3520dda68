/*
 * Binds the activity_select_sticker layout under a ConstraintLayout root: two RecyclerViews, a
 * MaterialToolbar and an AppCompatTextView. inflate creates the tree and calls bind, which
 * resolves the four ids in turn. bind returns a binding only when all four are found; otherwise it
 * throws with the name of the first missing id.
 */
package com.km.photos.cutcollage.layout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.km.photos.cutcollage.R;

public final class SelectStickerBinding {
  private final ConstraintLayout rootView;

  /**
   * Distinct from rvStickerCategory: each list has its own id and is looked up separately.
   * Swapping the two ids in the layout would therefore swap these fields without any error.
   */
  public final RecyclerView rvSticker;

  public final RecyclerView rvStickerCategory;

  public final MaterialToolbar toolbarStickers;

  public final AppCompatTextView tvTitleStickerCategory;

  private SelectStickerBinding(@NonNull ConstraintLayout rootView, @NonNull RecyclerView rvSticker,
      @NonNull RecyclerView rvStickerCategory, @NonNull MaterialToolbar toolbarStickers,
      @NonNull AppCompatTextView tvTitleStickerCategory) {
    this.rootView = rootView;
    this.rvSticker = rvSticker;
    this.rvStickerCategory = rvStickerCategory;
    this.toolbarStickers = toolbarStickers;
    this.tvTitleStickerCategory = tvTitleStickerCategory;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectStickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectStickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root. When attachToParent is true,
    // parent must be non-null for addView.
    View root = inflater.inflate(R.layout.activity_select_sticker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectStickerBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Breaking out on the first null skips all later lookups. With rv_sticker missing, the report
    // names rv_sticker even if other ids are missing too.
    missingId: {
      id = R.id.rv_sticker;
      RecyclerView rvSticker = rootView.findViewById(id);
      if (rvSticker == null) {
        break missingId;
      }

      id = R.id.rv_sticker_category;
      RecyclerView rvStickerCategory = rootView.findViewById(id);
      if (rvStickerCategory == null) {
        break missingId;
      }

      id = R.id.toolbar_stickers;
      MaterialToolbar toolbarStickers = rootView.findViewById(id);
      if (toolbarStickers == null) {
        break missingId;
      }

      id = R.id.tv_title_sticker_category;
      AppCompatTextView tvTitleStickerCategory = rootView.findViewById(id);
      if (tvTitleStickerCategory == null) {
        break missingId;
      }

      return new SelectStickerBinding((ConstraintLayout) rootView, rvSticker, rvStickerCategory,
          toolbarStickers, tvTitleStickerCategory);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
