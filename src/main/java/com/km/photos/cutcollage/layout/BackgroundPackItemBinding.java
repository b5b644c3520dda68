/*
 * Holds typed references to a background-pack row: its root, thumbnail, pack name, download icon
 * and download progress bar. inflate creates the tree from the row layout and passes it to bind.
 * bind looks up the four children in a fixed order and builds the holder only if every one is
 * found. The first absent child stops the lookups and is reported by its resource name.
 */
package com.km.photos.cutcollage.layout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.imageview.ShapeableImageView;
import com.km.photos.cutcollage.R;

public final class BackgroundPackItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView ivDownload;

  @NonNull
  public final ShapeableImageView ivThumb;

  @NonNull
  public final ProgressBar pbDownload;

  @NonNull
  public final AppCompatTextView tvPackName;

  private BackgroundPackItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView ivDownload, @NonNull ShapeableImageView ivThumb,
      @NonNull ProgressBar pbDownload, @NonNull AppCompatTextView tvPackName) {
    this.rootView = rootView;
    this.ivDownload = ivDownload;
    this.ivThumb = ivThumb;
    this.pbDownload = pbDownload;
    this.tvPackName = tvPackName;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BackgroundPackItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the row itself; when attachToParent is true the row is added to
    // parent afterwards, and otherwise the caller decides where it goes.
    View root = inflater.inflate(R.layout.row_item_background_pack, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BackgroundPackItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Breaking out of this labeled block skips the constructor and lands on the error path, with
    // id still holding the view that was not found; for example, if only pb_download is absent,
    // the message ends in the resource name for id/pb_download.
    missingId: {
      id = R.id.iv_download;
      AppCompatImageView ivDownload = (AppCompatImageView) rootView.findViewById(id);
      if (ivDownload == null) {
        break missingId;
      }

      id = R.id.iv_thumb;
      ShapeableImageView ivThumb = (ShapeableImageView) rootView.findViewById(id);
      if (ivThumb == null) {
        break missingId;
      }

      id = R.id.pb_download;
      ProgressBar pbDownload = (ProgressBar) rootView.findViewById(id);
      if (pbDownload == null) {
        break missingId;
      }

      id = R.id.tv_pack_name;
      AppCompatTextView tvPackName = (AppCompatTextView) rootView.findViewById(id);
      if (tvPackName == null) {
        break missingId;
      }

      return new BackgroundPackItemBinding((ConstraintLayout) rootView, ivDownload, ivThumb,
          pbDownload, tvPackName);
    }
    // getResourceName gives the full package:type/entry form of the id, so the message identifies
    // the layout child exactly.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
