/*
 * Exposes typed references to the twelve views of the activity_select_background layout and to its
 * ConstraintLayout root. The inflate overloads create the tree and call bind, which resolves every
 * id in a fixed order. bind constructs the binding only when all twelve views are found. The first
 * missing id ends the search and is reported by name in a NullPointerException. Every field is
 * final, so a binding always refers to the one tree it was built from.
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
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.km.photos.cutcollage.R;

public final class SelectBackgroundBinding {
  /**
   * Root of the bound tree, returned by getRoot. bind gets it by casting the view it was given, so
   * that view must be a ConstraintLayout.
   */
  private final ConstraintLayout rootView;

  public final AppCompatImageView appCompatImageView2;

  public final MaterialCardView cardCamera;

  public final MaterialCardView cardGallery;

  public final AppCompatImageView ivCamera;

  public final AppCompatImageView ivClose;

  public final AppCompatImageView ivGallery;

  public final AppCompatImageView ivSearch;

  /**
   * This class only finds the list by id; it attaches no adapter or layout manager.
   */
  public final RecyclerView rvBgPack;

  public final AppCompatTextView tvCamera;

  public final AppCompatTextView tvGallery;

  public final TextView tvHeaderRecentlyCut;

  public final TextView tvTitleSelectImage;

  private SelectBackgroundBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView appCompatImageView2, @NonNull MaterialCardView cardCamera,
      @NonNull MaterialCardView cardGallery, @NonNull AppCompatImageView ivCamera,
      @NonNull AppCompatImageView ivClose, @NonNull AppCompatImageView ivGallery,
      @NonNull AppCompatImageView ivSearch, @NonNull RecyclerView rvBgPack,
      @NonNull AppCompatTextView tvCamera, @NonNull AppCompatTextView tvGallery,
      @NonNull TextView tvHeaderRecentlyCut, @NonNull TextView tvTitleSelectImage) {
    this.rootView = rootView;
    this.appCompatImageView2 = appCompatImageView2;
    this.cardCamera = cardCamera;
    this.cardGallery = cardGallery;
    this.ivCamera = ivCamera;
    this.ivClose = ivClose;
    this.ivGallery = ivGallery;
    this.ivSearch = ivSearch;
    this.rvBgPack = rvBgPack;
    this.tvCamera = tvCamera;
    this.tvGallery = tvGallery;
    this.tvHeaderRecentlyCut = tvHeaderRecentlyCut;
    this.tvTitleSelectImage = tvTitleSelectImage;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectBackgroundBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is not attached and gets no parent-derived layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectBackgroundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value as the layout root instead of the parent, and the
    // optional addView below attaches it. attachToParent true with a null parent fails on that
    // addView call.
    View root = inflater.inflate(R.layout.activity_select_background, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectBackgroundBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.appCompatImageView2;
      // The generic findViewById casts to the declared type at the assignment. A view of another
      // class under this id therefore throws ClassCastException instead of reaching the null
      // check.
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

      id = R.id.rv_bg_pack;
      RecyclerView rvBgPack = rootView.findViewById(id);
      if (rvBgPack == null) {
        break missingId;
      }

      id = R.id.tv_camera;
      AppCompatTextView tvCamera = rootView.findViewById(id);
      if (tvCamera == null) {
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

      // Reached only when all twelve lookups succeeded; the views are passed to the constructor in
      // field order.
      return new SelectBackgroundBinding((ConstraintLayout) rootView, appCompatImageView2,
          cardCamera, cardGallery, ivCamera, ivClose, ivGallery, ivSearch, rvBgPack, tvCamera,
          tvGallery, tvHeaderRecentlyCut, tvTitleSelectImage);
    }
    // getResourceName turns the numeric id into its package:id/entry form. For example, the name
    // ends in id/iv_search when that icon is the first view absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
