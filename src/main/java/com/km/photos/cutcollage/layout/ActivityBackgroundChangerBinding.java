/*
 * Wraps an inflated activity_background_changer view tree and keeps direct references to its
 * required child views, plus a nested ToolbarBrushBinding for the brush toolbar. Callers either
 * inflate the layout with one of the two inflate overloads or pass an existing root to bind. Both
 * routes end in bind, which looks each view up once and throws as soon as one is absent. The
 * fields are final, so a binding stays tied to the tree it was built from, and a new tree needs a
 * new binding.
 */
package com.km.photos.cutcollage.layout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.km.photos.cutcollage.R;
import com.km.photos.cutcollage.framescollages.DrawView;

/**
 * View binding for the activity_background_changer layout.
 */
public final class ActivityBackgroundChangerBinding {

    @NonNull  private final ConstraintLayout rootView;

    @NonNull public final RelativeLayout colorRelative;

    @NonNull public final FrameLayout fragmentContainer;

    @NonNull public final LinearLayoutCompat optionBackground;

    @NonNull public final LinearLayoutCompat optionDraw;

    @NonNull public final LinearLayoutCompat optionSticker;

    @NonNull public final LinearLayoutCompat optionText;

    @NonNull public final DrawView stickerView;

    @NonNull public final MaterialToolbar toolbarBgChanger;

    @NonNull public final LinearLayoutCompat toolbarBottom;

    /**
     * This is not a view but the binding of the brush toolbar. bind builds it with
     * ToolbarBrushBinding.bind from the view found under toolbar_draw, so its controls are reached
     * as toolbarDraw.sliderBrushSize and so on.
     */
    @NonNull public final ToolbarBrushBinding toolbarDraw;

    /**
     * Private, so instances come only from bind, and every argument has already passed a null
     * check there.
     */
    private ActivityBackgroundChangerBinding(@NonNull ConstraintLayout rootView,
        @NonNull RelativeLayout colorRelative, @NonNull FrameLayout fragmentContainer,
        @NonNull LinearLayoutCompat optionBackground, @NonNull LinearLayoutCompat optionDraw,
        @NonNull LinearLayoutCompat optionSticker, @NonNull LinearLayoutCompat optionText,
        @NonNull DrawView stickerView, @NonNull MaterialToolbar toolbarBgChanger,
        @NonNull LinearLayoutCompat toolbarBottom, @NonNull ToolbarBrushBinding toolbarDraw) {
      this.rootView = rootView;
      this.colorRelative = colorRelative;
      this.fragmentContainer = fragmentContainer;
      this.optionBackground = optionBackground;
      this.optionDraw = optionDraw;
      this.optionSticker = optionSticker;
      this.optionText = optionText;
      this.stickerView = stickerView;
      this.toolbarBgChanger = toolbarBgChanger;
      this.toolbarBottom = toolbarBottom;
      this.toolbarDraw = toolbarDraw;
    }

    @NonNull
    public ConstraintLayout getRoot() {
      return rootView;
    }

    @NonNull
    public static ActivityBackgroundChangerBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityBackgroundChangerBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
      // The inflater always gets false for attach, even when attachToParent is true. The parent
      // only supplies layout params here, and attaching is done separately with addView. That
      // keeps root as the inflated layout root rather than the parent, which an attaching inflate
      // would return.
      View root = inflater.inflate(R.layout.activity_background_changer, parent, false);
      if (attachToParent) {
        parent.addView(root);
      }
      return bind(root);
    }

    @NonNull
    public static ActivityBackgroundChangerBinding bind(@NonNull View rootView) {
      int id;
      // Labelled block used as a forward jump. Each null check breaks to the error path after the
      // block, and the only normal exit is the return at its end.
      missingId: {
        id = R.id.colorRelative;
        RelativeLayout colorRelative = rootView.findViewById(id);
        if (colorRelative == null) {
          break missingId;
        }

        // The fragmentContainer field is filled from the view whose id is
        // fragment_container_edit_text.
        id = R.id.fragment_container_edit_text;
        FrameLayout fragmentContainer = rootView.findViewById(id);
        if (fragmentContainer == null) {
          break missingId;
        }

        id = R.id.option_background;
        LinearLayoutCompat optionBackground = rootView.findViewById(id);
        if (optionBackground == null) {
          break missingId;
        }

        id = R.id.option_draw;
        LinearLayoutCompat optionDraw = rootView.findViewById(id);
        if (optionDraw == null) {
          break missingId;
        }

        id = R.id.option_sticker;
        LinearLayoutCompat optionSticker = rootView.findViewById(id);
        if (optionSticker == null) {
          break missingId;
        }

        id = R.id.option_text;
        LinearLayoutCompat optionText = rootView.findViewById(id);
        if (optionText == null) {
          break missingId;
        }

        id = R.id.sticker_view;
        DrawView stickerView = rootView.findViewById(id);
        if (stickerView == null) {
          break missingId;
        }

        id = R.id.toolbar_bg_changer;
        MaterialToolbar toolbarBgChanger = rootView.findViewById(id);
        if (toolbarBgChanger == null) {
          break missingId;
        }

        id = R.id.toolbar_bottom;
        LinearLayoutCompat toolbarBottom = rootView.findViewById(id);
        if (toolbarBottom == null) {
          break missingId;
        }

        id = R.id.toolbar_draw;
        // Kept as a plain View because only its children matter here. The nested bind below checks
        // those children and throws its own missing-view exception if one is absent.
        View toolbarDraw = rootView.findViewById(id);
        if (toolbarDraw == null) {
          break missingId;
        }
        ToolbarBrushBinding binding_toolbarDraw = ToolbarBrushBinding.bind(toolbarDraw);

        // The cast assumes the layout root is a ConstraintLayout. Any other root type throws
        // ClassCastException instead of the missing-view error.
        return new ActivityBackgroundChangerBinding((ConstraintLayout) rootView, colorRelative,
            fragmentContainer, optionBackground, optionDraw, optionSticker, optionText, stickerView,
            toolbarBgChanger, toolbarBottom, binding_toolbarDraw);
      }
      // Example: if colorRelative through option_background are found but option_draw is not, id
      // still holds R.id.option_draw. getResourceName turns it into its package:id/option_draw
      // name, and the message reads "Missing required view with ID: " followed by that name. Views
      // after it are never looked up.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
