/*
 * Binds the eight views of the activity_settings layout under its ConstraintLayout root: three
 * MaterialCardViews, three TextViews, an AppCompatImageView and a Switch. inflate builds the tree
 * and calls bind, which looks up each id in order. bind either returns a binding holding all eight
 * views or throws naming the first one not found.
 */
package com.km.photos.cutcollage.layout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.card.MaterialCardView;
import com.km.photos.cutcollage.R;

public final class SettingsBinding {
  private final ConstraintLayout rootView;

  public final MaterialCardView cardDeleteAllCut;

  public final MaterialCardView cardMagnify;

  public final MaterialCardView cardManageCut;

  public final TextView deleteCutPhoto;

  public final AppCompatImageView ivClose;

  public final TextView manageCutPhoto;

  /**
   * This is the framework android.widget.Switch, so the view under switch_magnify must be a Switch
   * or a subclass of it; otherwise the lookup's cast fails.
   */
  public final Switch switchMagnify;

  public final TextView tvTitleSettings;

  private SettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCardView cardDeleteAllCut, @NonNull MaterialCardView cardMagnify,
      @NonNull MaterialCardView cardManageCut, @NonNull TextView deleteCutPhoto,
      @NonNull AppCompatImageView ivClose, @NonNull TextView manageCutPhoto,
      @NonNull Switch switchMagnify, @NonNull TextView tvTitleSettings) {
    this.rootView = rootView;
    this.cardDeleteAllCut = cardDeleteAllCut;
    this.cardMagnify = cardMagnify;
    this.cardManageCut = cardManageCut;
    this.deleteCutPhoto = deleteCutPhoto;
    this.ivClose = ivClose;
    this.manageCutPhoto = manageCutPhoto;
    this.switchMagnify = switchMagnify;
    this.tvTitleSettings = tvTitleSettings;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent: the root is neither attached nor given parent-derived
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflated root as the return value. Attachment is left to the addView
    // below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.card_delete_all_cut;
      MaterialCardView cardDeleteAllCut = rootView.findViewById(id);
      if (cardDeleteAllCut == null) {
        break missingId;
      }

      id = R.id.card_magnify;
      MaterialCardView cardMagnify = rootView.findViewById(id);
      if (cardMagnify == null) {
        break missingId;
      }

      id = R.id.card_manage_cut;
      MaterialCardView cardManageCut = rootView.findViewById(id);
      if (cardManageCut == null) {
        break missingId;
      }

      // The ids here mix camelCase and snake_case, and each must exist in this layout under
      // exactly this name. An id defined only in another layout still compiles but returns null
      // here.
      id = R.id.deleteCutPhoto;
      TextView deleteCutPhoto = rootView.findViewById(id);
      if (deleteCutPhoto == null) {
        break missingId;
      }

      id = R.id.iv_close;
      AppCompatImageView ivClose = rootView.findViewById(id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.manageCutPhoto;
      TextView manageCutPhoto = rootView.findViewById(id);
      if (manageCutPhoto == null) {
        break missingId;
      }

      id = R.id.switch_magnify;
      Switch switchMagnify = rootView.findViewById(id);
      if (switchMagnify == null) {
        break missingId;
      }

      id = R.id.tv_title_settings;
      TextView tvTitleSettings = rootView.findViewById(id);
      if (tvTitleSettings == null) {
        break missingId;
      }

      // Built only after all eight lookups succeed; the cast assumes the bound view is a
      // ConstraintLayout.
      return new SettingsBinding((ConstraintLayout) rootView, cardDeleteAllCut, cardMagnify,
          cardManageCut, deleteCutPhoto, ivClose, manageCutPhoto, switchMagnify, tvTitleSettings);
    }
    // The failing id is turned into its resource name, such as one ending in id/switch_magnify,
    // and thrown as a NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
