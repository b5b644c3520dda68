/*
 * Wraps one inflated background-category row in typed references to its root and its single text
 * view, so callers skip repeated lookups. inflate builds the view tree and passes it to bind,
 * which finds the child by id and throws a named error if it is absent; rowContainer and the root
 * are the same object.
 */
package com.km.photos.cutcollage.layout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.km.photos.cutcollage.R;

public final class BackgroundCategoryItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView category;

  @NonNull
  public final ConstraintLayout rowContainer;

  private BackgroundCategoryItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView category, @NonNull ConstraintLayout rowContainer) {
    this.rootView = rootView;
    this.category = category;
    this.rowContainer = rowContainer;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BackgroundCategoryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching the row, so the parent only supplies layout
    // parameters; attaching happens below, and only when requested.
    View root = inflater.inflate(R.layout.row_item_bg_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BackgroundCategoryItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.category;
      AppCompatTextView category = (AppCompatTextView) rootView.findViewById(id);
      if (category == null) {
        break missingId;
      }

      // The root itself serves as rowContainer, so a root that is not a ConstraintLayout fails
      // here with a ClassCastException rather than with the missing-view error.
      ConstraintLayout rowContainer = (ConstraintLayout) rootView;

      return new BackgroundCategoryItemBinding(rowContainer, category, rowContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
