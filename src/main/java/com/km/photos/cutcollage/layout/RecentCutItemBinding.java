/*
 * Wraps the recent-cut row in typed fields; the row uses the same two child ids as the cut-photo
 * row, under a ConstraintLayout root. inflate builds it from row_item_recent_cut and calls bind.
 * bind requires card_cut and iv_cut and, when either is missing, throws a NullPointerException
 * naming the first one not found.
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

public final class RecentCutItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCardView cardCut;

  @NonNull
  public final AppCompatImageView ivCut;

  private RecentCutItemBinding(@NonNull ConstraintLayout rootView,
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
  public static RecentCutItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A false attach flag keeps the returned view equal to the row root, which bind needs because
    // it casts that view to ConstraintLayout.
    View root = inflater.inflate(R.layout.row_item_recent_cut, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecentCutItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.card_cut;
      MaterialCardView cardCut = (MaterialCardView) rootView.findViewById(id);
      if (cardCut == null) {
        break missingId;
      }

      id = R.id.iv_cut;
      AppCompatImageView ivCut = (AppCompatImageView) rootView.findViewById(id);
      if (ivCut == null) {
        break missingId;
      }

      // The root cast comes after both lookups, so the order of checks decides which failure
      // appears first when the layout is wrong in two ways.
      return new RecentCutItemBinding((ConstraintLayout) rootView, cardCut, ivCut);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
