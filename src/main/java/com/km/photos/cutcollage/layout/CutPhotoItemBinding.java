/*
 * Maps the cut-photo row, a ConstraintLayout root containing a card and an image view, to typed
 * fields. inflate produces the row and calls bind, which finds card_cut and then iv_cut and
 * constructs the holder only when both exist; the first absent one is named in the thrown
 * exception.
 */
package com.km.photos.cutcollage.layout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.card.MaterialCardView;
import com.km.photos.cutcollage.R;

public final class CutPhotoItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCardView cardCut;

  @NonNull
  public final AppCompatImageView ivCut;

  private CutPhotoItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCardView cardCut, @NonNull AppCompatImageView ivCut) {
    this.rootView = rootView;
    this.cardCut = cardCut;
    this.ivCut = ivCut;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CutPhotoItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout parameters come from parent when one is given, even though the row is attached only
    // if attachToParent is true.
    View root = inflater.inflate(R.layout.row_item_cut_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CutPhotoItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.card_cut;
      MaterialCardView cardCut = (MaterialCardView) rootView.findViewById(id);
      if (cardCut == null) {
        break missingId;
      }

      // This lookup is reached only after card_cut was found, so a failure from here on reports
      // iv_cut; with both absent, the message names card_cut, the first in order.
      id = R.id.iv_cut;
      AppCompatImageView ivCut = (AppCompatImageView) rootView.findViewById(id);
      if (ivCut == null) {
        break missingId;
      }

      return new CutPhotoItemBinding((ConstraintLayout) rootView, cardCut, ivCut);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
