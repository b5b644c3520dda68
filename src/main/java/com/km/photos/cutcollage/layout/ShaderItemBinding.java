/*
 * Gives typed access to the shader list item, a card root holding a ShapeableImageView. inflate
 * creates it and defers to bind, which treats the root as the card and requires the iv_shader
 * child, throwing with its resource name if it is absent.
 */
package com.km.photos.cutcollage.layout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;
import com.km.photos.cutcollage.R;

public final class ShaderItemBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final ShapeableImageView ivShader;

  private ShaderItemBinding(@NonNull MaterialCardView rootView, @NonNull MaterialCardView cardView,
      @NonNull ShapeableImageView ivShader) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.ivShader = ivShader;
  }

  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ShaderItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_item_shader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShaderItemBinding bind(@NonNull View rootView) {
    // The card field is the root itself, taken before the lookup, so getRoot() and cardView return
    // the same object.
    MaterialCardView cardView = (MaterialCardView) rootView;

    int id;
    missingId: {
      id = R.id.iv_shader;
      // The child must be a ShapeableImageView here, whereas the colour items cast the same id to
      // AppCompatImageView, so this one id maps to a different view type in each layout.
      ShapeableImageView ivShader = (ShapeableImageView) rootView.findViewById(id);
      if (ivShader == null) {
        break missingId;
      }

      return new ShaderItemBinding((MaterialCardView) rootView, cardView, ivShader);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
