/*
 * Binds the activity_background_pack_view tree: a select button, a background image, a
 * RecyclerView, a DrawView and a toolbar, all required. inflate builds the tree and hands it to
 * bind. bind finds each view in a fixed order and either returns a binding holding all five or
 * throws, naming the first absent id.
 */
package com.km.photos.cutcollage.layout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.km.photos.cutcollage.R;
import com.km.photos.cutcollage.framescollages.DrawView;

/**
 * View binding for the activity_background_pack_view layout.
 */
public final class ActivityBackgroundPackViewBinding {

    @NonNull  private final ConstraintLayout rootView;

    @NonNull public final MaterialButton btnSelectBg;

    @NonNull public final AppCompatImageView ivBackground;

    @NonNull public final RecyclerView rvBg;

    @NonNull public final DrawView stickerView;

    @NonNull public final MaterialToolbar toolbarBgPack;

    private ActivityBackgroundPackViewBinding(@NonNull ConstraintLayout rootView,
        @NonNull MaterialButton btnSelectBg, @NonNull AppCompatImageView ivBackground,
        @NonNull RecyclerView rvBg, @NonNull DrawView stickerView,
        @NonNull MaterialToolbar toolbarBgPack) {
      this.rootView = rootView;
      this.btnSelectBg = btnSelectBg;
      this.ivBackground = ivBackground;
      this.rvBg = rvBg;
      this.stickerView = stickerView;
      this.toolbarBgPack = toolbarBgPack;
    }

    @NonNull
    public ConstraintLayout getRoot() {
      return rootView;
    }

    @NonNull
    public static ActivityBackgroundPackViewBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityBackgroundPackViewBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
      // The parent only supplies layout params. Attaching happens afterwards through addView, so
      // bind always receives the inflated root.
      View root = inflater.inflate(R.layout.activity_background_pack_view, parent, false);
      if (attachToParent) {
        parent.addView(root);
      }
      return bind(root);
    }

    @NonNull
    public static ActivityBackgroundPackViewBinding bind(@NonNull View rootView) {
      int id;
      // Lookups run in the order btn_select_bg, iv_background, rv_bg, sticker_view,
      // toolbar_bg_pack. If both rv_bg and toolbar_bg_pack are missing, only rv_bg is reported.
      missingId: {
        id = R.id.btn_select_bg;
        MaterialButton btnSelectBg = rootView.findViewById(id);
        if (btnSelectBg == null) {
          break missingId;
        }

        id = R.id.iv_background;
        AppCompatImageView ivBackground = rootView.findViewById(id);
        if (ivBackground == null) {
          break missingId;
        }

        id = R.id.rv_bg;
        RecyclerView rvBg = rootView.findViewById(id);
        if (rvBg == null) {
          break missingId;
        }

        // Same id name sticker_view as in the background changer layout. Each binding resolves it
        // only within its own root, since findViewById searches rootView and its descendants.
        id = R.id.sticker_view;
        DrawView stickerView = rootView.findViewById(id);
        if (stickerView == null) {
          break missingId;
        }

        id = R.id.toolbar_bg_pack;
        MaterialToolbar toolbarBgPack = rootView.findViewById(id);
        if (toolbarBgPack == null) {
          break missingId;
        }

        // Requires the layout root to be a ConstraintLayout. A different root type throws
        // ClassCastException rather than the missing-view error.
        return new ActivityBackgroundPackViewBinding((ConstraintLayout) rootView, btnSelectBg,
            ivBackground, rvBg, stickerView, toolbarBgPack);
      }
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
