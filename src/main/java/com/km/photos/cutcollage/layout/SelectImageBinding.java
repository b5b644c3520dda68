/*
 * Binds the fifteen views of the activity_select_image layout under its ConstraintLayout root.
 * These are camera and gallery cards with their icons and labels, a rv_recent_cut list, a
 * disclaimer text, a viewAllCutPhotos button and a constraint Group. Each inflate overload ends in
 * bind, which walks the ids in field order and returns a binding only when each one is found. A
 * missing view stops the walk at that id and becomes a NullPointerException carrying its resource
 * name. Many ids match those in SelectBackgroundBinding, but each class looks them up in its own
 * inflated layout.
 */
package com.km.photos.cutcollage.layout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.km.photos.cutcollage.R;

public final class SelectImageBinding {
  private final ConstraintLayout rootView;

  public final AppCompatImageView appCompatImageView2;

  public final MaterialCardView cardCamera;

  public final MaterialCardView cardGallery;

  /**
   * A ConstraintLayout Group: visibility or elevation set on it is applied to the views it
   * references in the layout.
   */
  public final Group group;

  public final AppCompatImageView ivCamera;

  public final AppCompatImageView ivClose;

  public final AppCompatImageView ivGallery;

  public final AppCompatImageView ivSearch;

  /**
   * This class only finds the recent-cut list; it does not configure it.
   */
  public final RecyclerView rvRecentCut;

  public final AppCompatTextView tvCamera;

  public final AppCompatTextView tvDisclaimer;

  public final AppCompatTextView tvGallery;

  public final TextView tvHeaderRecentlyCut;

  public final TextView tvTitleSelectImage;

  /**
   * Unlike the other controls this one is a MaterialButton, and its id is camelCase, so on failure
   * the printed resource name ends in id/viewAllCutPhotos.
   */
  public final MaterialButton viewAllCutPhotos;

  private SelectImageBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView appCompatImageView2, @NonNull MaterialCardView cardCamera,
      @NonNull MaterialCardView cardGallery, @NonNull Group group,
      @NonNull AppCompatImageView ivCamera, @NonNull AppCompatImageView ivClose,
      @NonNull AppCompatImageView ivGallery, @NonNull AppCompatImageView ivSearch,
      @NonNull RecyclerView rvRecentCut, @NonNull AppCompatTextView tvCamera,
      @NonNull AppCompatTextView tvDisclaimer, @NonNull AppCompatTextView tvGallery,
      @NonNull TextView tvHeaderRecentlyCut, @NonNull TextView tvTitleSelectImage,
      @NonNull MaterialButton viewAllCutPhotos) {
    this.rootView = rootView;
    this.appCompatImageView2 = appCompatImageView2;
    this.cardCamera = cardCamera;
    this.cardGallery = cardGallery;
    this.group = group;
    this.ivCamera = ivCamera;
    this.ivClose = ivClose;
    this.ivGallery = ivGallery;
    this.ivSearch = ivSearch;
    this.rvRecentCut = rvRecentCut;
    this.tvCamera = tvCamera;
    this.tvDisclaimer = tvDisclaimer;
    this.tvGallery = tvGallery;
    this.tvHeaderRecentlyCut = tvHeaderRecentlyCut;
    this.tvTitleSelectImage = tvTitleSelectImage;
    this.viewAllCutPhotos = viewAllCutPhotos;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectImageBinding inflate(@NonNull LayoutInflater inflater) {
    // One-argument form: there is no parent, so the root is not attached and gets no
    // parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so that the layout root itself is returned and can be
    // bound. attachToParent true then adds the root to parent, which must not be null in that
    // case.
    View root = inflater.inflate(R.layout.activity_select_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectImageBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.appCompatImageView2;
      AppCompatImageView appCompatImageView2 = rootView.findViewById(id);
      if (appCompatImageView2 == null) {
        break missingId;
      }

      id = R.id.card_camera;
      MaterialCardView cardCamera = rootView.findViewById(id);
      if (cardCamera == null) {
        break missingId;
      }

      id = R.id.card_gallery;
      MaterialCardView cardGallery = rootView.findViewById(id);
      if (cardGallery == null) {
        break missingId;
      }

      id = R.id.group;
      // The lookup assigns to the declared type. If this id named some other view class, the
      // implicit cast would throw ClassCastException before the null check.
      Group group = rootView.findViewById(id);
      if (group == null) {
        break missingId;
      }

      id = R.id.iv_camera;
      AppCompatImageView ivCamera = rootView.findViewById(id);
      if (ivCamera == null) {
        break missingId;
      }

      id = R.id.iv_close;
      AppCompatImageView ivClose = rootView.findViewById(id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_gallery;
      AppCompatImageView ivGallery = rootView.findViewById(id);
      if (ivGallery == null) {
        break missingId;
      }

      id = R.id.iv_search;
      AppCompatImageView ivSearch = rootView.findViewById(id);
      if (ivSearch == null) {
        break missingId;
      }

      id = R.id.rv_recent_cut;
      RecyclerView rvRecentCut = rootView.findViewById(id);
      if (rvRecentCut == null) {
        break missingId;
      }

      id = R.id.tv_camera;
      AppCompatTextView tvCamera = rootView.findViewById(id);
      if (tvCamera == null) {
        break missingId;
      }

      id = R.id.tv_disclaimer;
      AppCompatTextView tvDisclaimer = rootView.findViewById(id);
      if (tvDisclaimer == null) {
        break missingId;
      }

      id = R.id.tv_gallery;
      AppCompatTextView tvGallery = rootView.findViewById(id);
      if (tvGallery == null) {
        break missingId;
      }

      id = R.id.tv_header_recently_cut;
      TextView tvHeaderRecentlyCut = rootView.findViewById(id);
      if (tvHeaderRecentlyCut == null) {
        break missingId;
      }

      id = R.id.tv_title_select_image;
      TextView tvTitleSelectImage = rootView.findViewById(id);
      if (tvTitleSelectImage == null) {
        break missingId;
      }

      id = R.id.viewAllCutPhotos;
      MaterialButton viewAllCutPhotos = rootView.findViewById(id);
      if (viewAllCutPhotos == null) {
        break missingId;
      }

      // Reached only once all fifteen lookups returned non-null views. The rootView cast fails
      // with ClassCastException if the bound view is not a ConstraintLayout.
      return new SelectImageBinding((ConstraintLayout) rootView, appCompatImageView2, cardCamera,
          cardGallery, group, ivCamera, ivClose, ivGallery, ivSearch, rvRecentCut, tvCamera,
          tvDisclaimer, tvGallery, tvHeaderRecentlyCut, tvTitleSelectImage, viewAllCutPhotos);
    }
    // id still holds the lookup that failed. For example, when tv_disclaimer is the first view
    // absent, the message reads Missing required view with ID: package:id/tv_disclaimer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
