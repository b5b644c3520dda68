/*
 * Binds the colour-choice list item, whose root is a card holding one image view, to typed fields.
 * inflate creates the item and delegates to bind, which checks for the image child and throws a
 * NullPointerException naming it when it is absent.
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

public final class ChooseColorItemBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final AppCompatImageView ivShader;

  private ChooseColorItemBinding(@NonNull MaterialCardView rootView,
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
  public static ChooseColorItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_item_choose_color, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChooseColorItemBinding bind(@NonNull View rootView) {
    // The root doubles as cardView; this cast runs before any lookup, so a root of another type
    // raises ClassCastException before the missing-view check.
    MaterialCardView cardView = (MaterialCardView) rootView;

    int id;
    missingId: {
      id = R.id.iv_shader;
      AppCompatImageView ivShader = (AppCompatImageView) rootView.findViewById(id);
      if (ivShader == null) {
        break missingId;
      }

      // rootView and cardView end up as the same card, so getRoot() and cardView refer to one
      // object.
      return new ChooseColorItemBinding((MaterialCardView) rootView, cardView, ivShader);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
