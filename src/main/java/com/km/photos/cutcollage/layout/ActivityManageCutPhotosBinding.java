/*
 * Binds the activity_manage_cut_photos tree: a button, a ConstraintLayout Group, the RecyclerView,
 * a toolbar and a message text. inflate produces the tree, and bind resolves the five views in
 * order. A binding comes back only when each is present; otherwise bind throws, naming the missing
 * id.
 */
package com.km.photos.cutcollage.layout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.km.photos.cutcollage.R;

/**
 * View binding for the activity_manage_cut_photos layout.
 */
public final class ActivityManageCutPhotosBinding {

    @NonNull  private final ConstraintLayout rootView;

    @NonNull public final MaterialButton btnGetStarted;

    /**
     * A ConstraintLayout Group draws nothing itself. Setting its visibility changes the visibility
     * of the views it references, so this one field can show or hide those views together.
     */
    @NonNull public final Group groupNoCutPhotos;

    @NonNull public final RecyclerView rvCutPhotos;

    @NonNull public final MaterialToolbar toolbarManageCut;

    @NonNull public final AppCompatTextView tvNoCutPhotos;

    private ActivityManageCutPhotosBinding(@NonNull ConstraintLayout rootView,
        @NonNull MaterialButton btnGetStarted, @NonNull Group groupNoCutPhotos,
        @NonNull RecyclerView rvCutPhotos, @NonNull MaterialToolbar toolbarManageCut,
        @NonNull AppCompatTextView tvNoCutPhotos) {
      this.rootView = rootView;
      this.btnGetStarted = btnGetStarted;
      this.groupNoCutPhotos = groupNoCutPhotos;
      this.rvCutPhotos = rvCutPhotos;
      this.toolbarManageCut = toolbarManageCut;
      this.tvNoCutPhotos = tvNoCutPhotos;
    }

    @NonNull
    public ConstraintLayout getRoot() {
      return rootView;
    }

    @NonNull
    public static ActivityManageCutPhotosBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityManageCutPhotosBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
      // The parent gives layout params only. Attaching is done by addView below, so root stays the
      // inflated layout root.
      View root = inflater.inflate(R.layout.activity_manage_cut_photos, parent, false);
      if (attachToParent) {
        parent.addView(root);
      }
      return bind(root);
    }

    @NonNull
    public static ActivityManageCutPhotosBinding bind(@NonNull View rootView) {
      int id;
      missingId: {
        id = R.id.btn_get_started;
        MaterialButton btnGetStarted = rootView.findViewById(id);
        if (btnGetStarted == null) {
          break missingId;
        }

        // A Group is a View subclass placed in the layout, so it is found by id like any other
        // view, and a missing one fails binding the same way.
        id = R.id.group_no_cut_photos;
        Group groupNoCutPhotos = rootView.findViewById(id);
        if (groupNoCutPhotos == null) {
          break missingId;
        }

        id = R.id.rv_cut_photos;
        RecyclerView rvCutPhotos = rootView.findViewById(id);
        if (rvCutPhotos == null) {
          break missingId;
        }

        id = R.id.toolbar_manage_cut;
        MaterialToolbar toolbarManageCut = rootView.findViewById(id);
        if (toolbarManageCut == null) {
          break missingId;
        }

        id = R.id.tv_no_cut_photos;
        AppCompatTextView tvNoCutPhotos = rootView.findViewById(id);
        if (tvNoCutPhotos == null) {
          break missingId;
        }

        // Requires the layout root to be a ConstraintLayout. Otherwise this throws
        // ClassCastException, not the missing-view error.
        return new ActivityManageCutPhotosBinding((ConstraintLayout) rootView, btnGetStarted,
            groupNoCutPhotos, rvCutPhotos, toolbarManageCut, tvNoCutPhotos);
      }
      // Example: if btn_get_started exists but group_no_cut_photos does not, the lookups stop at
      // the second step and the message names group_no_cut_photos. rv_cut_photos and the later
      // views are never checked.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
