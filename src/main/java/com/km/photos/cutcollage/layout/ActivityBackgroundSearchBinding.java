/*
 * Binds the activity_background_search tree: a search field, a close icon, two RecyclerViews and
 * two text views. Callers go through inflate or bind. bind resolves all six views in order and
 * returns a binding only if each exists; otherwise it throws with the missing id's resource name.
 */
package com.km.photos.cutcollage.layout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.km.photos.cutcollage.R;

/**
 * View binding for the activity_background_search layout.
 */
public final class ActivityBackgroundSearchBinding {

    @NonNull  private final ConstraintLayout rootView;

    @NonNull public final AppCompatEditText etSearch;

    @NonNull public final AppCompatImageView ivClose;

    @NonNull public final RecyclerView rvPopularCategory;

    @NonNull public final RecyclerView rvSearchResult;

    @NonNull public final AppCompatTextView tvCategory;

    /**
     * The view under tv_search_background must be a TextView or a subclass of it. The result of
     * findViewById is cast to this field's type, and a mismatch throws ClassCastException in bind.
     */
    @NonNull public final TextView tvSearchBackground;

    private ActivityBackgroundSearchBinding(@NonNull ConstraintLayout rootView,
        @NonNull AppCompatEditText etSearch, @NonNull AppCompatImageView ivClose,
        @NonNull RecyclerView rvPopularCategory, @NonNull RecyclerView rvSearchResult,
        @NonNull AppCompatTextView tvCategory, @NonNull TextView tvSearchBackground) {
      this.rootView = rootView;
      this.etSearch = etSearch;
      this.ivClose = ivClose;
      this.rvPopularCategory = rvPopularCategory;
      this.rvSearchResult = rvSearchResult;
      this.tvCategory = tvCategory;
      this.tvSearchBackground = tvSearchBackground;
    }

    @NonNull
    public ConstraintLayout getRoot() {
      return rootView;
    }

    @NonNull
    public static ActivityBackgroundSearchBinding inflate(@NonNull LayoutInflater inflater) {
      // Inflates detached and with no parent, so the root has no parent layout params until a
      // caller adds it somewhere.
      return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityBackgroundSearchBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
      View root = inflater.inflate(R.layout.activity_background_search, parent, false);
      if (attachToParent) {
        parent.addView(root);
      }
      return bind(root);
    }

    @NonNull
    public static ActivityBackgroundSearchBinding bind(@NonNull View rootView) {
      int id;
      missingId: {
        id = R.id.et_search;
        AppCompatEditText etSearch = rootView.findViewById(id);
        if (etSearch == null) {
          break missingId;
        }

        id = R.id.iv_close;
        AppCompatImageView ivClose = rootView.findViewById(id);
        if (ivClose == null) {
          break missingId;
        }

        // The order of lookups decides which id is reported. If both rv_popular_category and
        // rv_search_result are missing, the message names rv_popular_category only.
        id = R.id.rv_popular_category;
        RecyclerView rvPopularCategory = rootView.findViewById(id);
        if (rvPopularCategory == null) {
          break missingId;
        }

        id = R.id.rv_search_result;
        RecyclerView rvSearchResult = rootView.findViewById(id);
        if (rvSearchResult == null) {
          break missingId;
        }

        id = R.id.tv_category;
        AppCompatTextView tvCategory = rootView.findViewById(id);
        if (tvCategory == null) {
          break missingId;
        }

        id = R.id.tv_search_background;
        TextView tvSearchBackground = rootView.findViewById(id);
        if (tvSearchBackground == null) {
          break missingId;
        }

        // Every argument here has passed a null check above, which is what backs the @NonNull on
        // the fields.
        return new ActivityBackgroundSearchBinding((ConstraintLayout) rootView, etSearch, ivClose,
            rvPopularCategory, rvSearchResult, tvCategory, tvSearchBackground);
      }
      // getResourceName turns the numeric id into its package:id/name form. For example, a missing
      // et_search gives a name ending in id/et_search, which is appended to the message.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
