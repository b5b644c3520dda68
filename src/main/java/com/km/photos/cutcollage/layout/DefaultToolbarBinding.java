/*
 * Collects typed references to the toolbar panel's five buttons and their toggle group from a view
 * that already exists. Unlike the list-item holders it offers only bind, so the caller must supply
 * a tree that was inflated or included elsewhere, and it exposes no getRoot. bind resolves the six
 * children in a fixed order and builds the holder only when every one is present.
 */
package com.km.photos.cutcollage.layout;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.km.photos.cutcollage.R;

public final class DefaultToolbarBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnChangeText;

  @NonNull
  public final MaterialButton btnFont;

  @NonNull
  public final MaterialButton btnShader;

  @NonNull
  public final MaterialButton btnShadow;

  @NonNull
  public final MaterialButton btnTextStyle;

  @NonNull
  public final MaterialButtonToggleGroup toggleGroupDefaultToolbar;

  private DefaultToolbarBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnChangeText, @NonNull MaterialButton btnFont,
      @NonNull MaterialButton btnShader, @NonNull MaterialButton btnShadow,
      @NonNull MaterialButton btnTextStyle,
      @NonNull MaterialButtonToggleGroup toggleGroupDefaultToolbar) {
    this.rootView = rootView;
    this.btnChangeText = btnChangeText;
    this.btnFont = btnFont;
    this.btnShader = btnShader;
    this.btnShadow = btnShadow;
    this.btnTextStyle = btnTextStyle;
    this.toggleGroupDefaultToolbar = toggleGroupDefaultToolbar;
  }

  @NonNull
  public static DefaultToolbarBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Lookups run btn_change_text, btn_font, btn_shader, btn_shadow, btn_text_style and then the
    // toggle group, stopping at the first miss; if btn_shadow is absent, for instance, the later
    // two are never searched and the message names id/btn_shadow.
    missingId: {
      id = R.id.btn_change_text;
      MaterialButton btnChangeText = (MaterialButton) rootView.findViewById(id);
      if (btnChangeText == null) {
        break missingId;
      }

      id = R.id.btn_font;
      MaterialButton btnFont = (MaterialButton) rootView.findViewById(id);
      if (btnFont == null) {
        break missingId;
      }

      id = R.id.btn_shader;
      MaterialButton btnShader = (MaterialButton) rootView.findViewById(id);
      if (btnShader == null) {
        break missingId;
      }

      id = R.id.btn_shadow;
      MaterialButton btnShadow = (MaterialButton) rootView.findViewById(id);
      if (btnShadow == null) {
        break missingId;
      }

      id = R.id.btn_text_style;
      MaterialButton btnTextStyle = (MaterialButton) rootView.findViewById(id);
      if (btnTextStyle == null) {
        break missingId;
      }

      id = R.id.toggle_group_default_toolbar;
      // The toggle group is found by id just like the buttons, so nothing here checks that the
      // buttons are actually its children.
      MaterialButtonToggleGroup toggleGroupDefaultToolbar = (MaterialButtonToggleGroup) rootView.findViewById(id);
      if (toggleGroupDefaultToolbar == null) {
        break missingId;
      }

      // The root is cast only after all six lookups succeed, so a root of the wrong type surfaces
      // as ClassCastException rather than as a missing-view error.
      return new DefaultToolbarBinding((ConstraintLayout) rootView, btnChangeText, btnFont,
          btnShader, btnShadow, btnTextStyle, toggleGroupDefaultToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
