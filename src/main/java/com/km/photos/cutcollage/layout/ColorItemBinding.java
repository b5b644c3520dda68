/*
 * Gives typed access to a colour list item built from a card that contains an image view. Callers
 * get a holder either from inflate, which builds the item under an optional parent, or from bind
 * on an existing view. Both paths end with the same lookup and the same error for an absent child.
 */
package com.km.photos.cutcollage.layout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.card.MaterialCardView;
import com.km.photos.cutcollage.R;

public final class ColorItemBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final AppCompatImageView ivShader;

  private ColorItemBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialCardView cardView, @NonNull AppCompatImageView ivShader) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.ivShader = ivShader;
  }

  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ColorItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the returned view is always the item root, not the parent; the
    // explicit addView below handles attaching.
    View root = inflater.inflate(R.layout.list_item_color, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ColorItemBinding bind(@NonNull View rootView) {
    // Because this cast comes first, the root must already be a card of the right type before the
    // child check runs.
    MaterialCardView cardView = (MaterialCardView) rootView;

    int id;
    missingId: {
      id = R.id.iv_shader;
      AppCompatImageView ivShader = (AppCompatImageView) rootView.findViewById(id);
      if (ivShader == null) {
        break missingId;
      }

      return new ColorItemBinding((MaterialCardView) rootView, cardView, ivShader);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
