/*
 * Binds the brush toolbar that ActivityBackgroundChangerBinding reaches through its toolbarDraw
 * field: a colour button, undo and redo icons, a size SeekBar and its label. Only bind exists. It
 * receives the view found under toolbar_draw and resolves six views from it in order, throwing on
 * the first absent one, which in turn aborts the outer binding.
 */
package com.km.photos.cutcollage.layout;

import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.km.photos.cutcollage.R;

/**
 * View binding for the brush toolbar included in the background changer screen.
 */
public final class ToolbarBrushBinding {

    @NonNull  private final ConstraintLayout rootView;

    @NonNull public final MaterialButton btnPickColor;

    @NonNull public final AppCompatImageView ivRedo;

    @NonNull public final AppCompatImageView ivUndo;

    @NonNull public final SeekBar sliderBrushSize;

    /**
     * Looked up by the id toolbar_brush from the root passed in. findViewById also matches the
     * view it is called on, so this can be the same object as rootView if that root carries this
     * id.
     */
    @NonNull public final ConstraintLayout toolbarBrush;

    @NonNull public final AppCompatTextView tvLblBrushSize;

    private ToolbarBrushBinding(@NonNull ConstraintLayout rootView,
        @NonNull MaterialButton btnPickColor, @NonNull AppCompatImageView ivRedo,
        @NonNull AppCompatImageView ivUndo, @NonNull SeekBar sliderBrushSize,
        @NonNull ConstraintLayout toolbarBrush, @NonNull AppCompatTextView tvLblBrushSize) {
      this.rootView = rootView;
      this.btnPickColor = btnPickColor;
      this.ivRedo = ivRedo;
      this.ivUndo = ivUndo;
      this.sliderBrushSize = sliderBrushSize;
      this.toolbarBrush = toolbarBrush;
      this.tvLblBrushSize = tvLblBrushSize;
    }

    @NonNull
    public ConstraintLayout getRoot() {
      return rootView;
    }

    @NonNull
    public static ToolbarBrushBinding bind(@NonNull View rootView) {
      int id;
      missingId: {
        id = R.id.btn_pick_color;
        MaterialButton btnPickColor = rootView.findViewById(id);
        if (btnPickColor == null) {
          break missingId;
        }

        id = R.id.iv_redo;
        AppCompatImageView ivRedo = rootView.findViewById(id);
        if (ivRedo == null) {
          break missingId;
        }

        id = R.id.iv_undo;
        AppCompatImageView ivUndo = rootView.findViewById(id);
        if (ivUndo == null) {
          break missingId;
        }

        id = R.id.slider_brush_size;
        // A view under slider_brush_size that is not a SeekBar throws ClassCastException here, not
        // the missing-view error.
        SeekBar sliderBrushSize = rootView.findViewById(id);
        if (sliderBrushSize == null) {
          break missingId;
        }

        id = R.id.toolbar_brush;
        ConstraintLayout toolbarBrush = rootView.findViewById(id);
        if (toolbarBrush == null) {
          break missingId;
        }

        id = R.id.tv_lbl_brush_size;
        AppCompatTextView tvLblBrushSize = rootView.findViewById(id);
        if (tvLblBrushSize == null) {
          break missingId;
        }

        return new ToolbarBrushBinding((ConstraintLayout) rootView, btnPickColor, ivRedo, ivUndo,
            sliderBrushSize, toolbarBrush, tvLblBrushSize);
      }
      // This is thrown inside the outer binding's bind call. The background changer screen
      // therefore fails with this message, which names the brush toolbar's child id, for example
      // one ending in id/iv_undo, rather than one of its own ids.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
