/*
 * Binds the fragment_text_properties_poster layout: a toolbar, a TextArtView preview, a Barrier
 * and six included sections, each wrapped in its own nested binding. bind looks up each view by id
 * and, for a section, immediately calls that section's bind on the found view. The nested bindings
 * are therefore complete before this one is built. A failed lookup in this class goes through the
 * missingId block. An exception from a nested bind, such as ChangeTextBinding's, passes straight
 * out. Only the three-argument inflate exists.
 */
package com.km.photos.cutcollage.layout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.km.photos.cutcollage.R;
import com.km.photos.rewamp.model.TextArtView;

public final class TextPropertiesPosterBinding {
  private final ConstraintLayout rootView;

  public final Barrier barrierTools;

  /**
   * Same object as rootView: bind assigns the root itself instead of looking up a child, so
   * content and getRoot() return one view.
   */
  public final ConstraintLayout content;

  public final DefaultToolbarBinding options;

  public final TextArtView previewTextArtView;

  public final ToolTabsBinding toolColors;

  /**
   * toolColors and toolFonts share the ToolTabsBinding type but wrap different views, tool_colors
   * and tool_fonts.
   */
  public final ToolTabsBinding toolFonts;

  public final ShadowSettingsBinding toolShadow;

  public final ChangeTextBinding toolTextContent;

  public final TransformControlsBinding toolTransformation;

  public final MaterialToolbar toolbarTextProperties;

  private TextPropertiesPosterBinding(@NonNull ConstraintLayout rootView,
      @NonNull Barrier barrierTools, @NonNull ConstraintLayout content,
      @NonNull DefaultToolbarBinding options, @NonNull TextArtView previewTextArtView,
      @NonNull ToolTabsBinding toolColors, @NonNull ToolTabsBinding toolFonts,
      @NonNull ShadowSettingsBinding toolShadow, @NonNull ChangeTextBinding toolTextContent,
      @NonNull TransformControlsBinding toolTransformation,
      @NonNull MaterialToolbar toolbarTextProperties) {
    this.rootView = rootView;
    this.barrierTools = barrierTools;
    this.content = content;
    this.options = options;
    this.previewTextArtView = previewTextArtView;
    this.toolColors = toolColors;
    this.toolFonts = toolFonts;
    this.toolShadow = toolShadow;
    this.toolTextContent = toolTextContent;
    this.toolTransformation = toolTransformation;
    this.toolbarTextProperties = toolbarTextProperties;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TextPropertiesPosterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the layout root for bind. If attachToParent is true,
    // parent must be non-null for the addView that follows.
    View root = inflater.inflate(R.layout.fragment_text_properties_poster, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TextPropertiesPosterBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.barrier_tools;
      Barrier barrierTools = rootView.findViewById(id);
      if (barrierTools == null) {
        break missingId;
      }

      // The root itself serves as content, so no id is checked for it; the cast assumes a
      // ConstraintLayout root.
      ConstraintLayout content = (ConstraintLayout) rootView;

      id = R.id.options;
      // The view found here is passed on to DefaultToolbarBinding.bind, so it is read as a plain
      // View.
      View options = rootView.findViewById(id);
      if (options == null) {
        break missingId;
      }
      // This nested bind runs before later ids are checked. A missing child inside options is
      // therefore reported ahead of a missing tool_colors.
      DefaultToolbarBinding binding_options = DefaultToolbarBinding.bind(options);

      id = R.id.preview_text_art_view;
      TextArtView previewTextArtView = rootView.findViewById(id);
      if (previewTextArtView == null) {
        break missingId;
      }

      id = R.id.tool_colors;
      View toolColors = rootView.findViewById(id);
      if (toolColors == null) {
        break missingId;
      }
      ToolTabsBinding binding_toolColors = ToolTabsBinding.bind(toolColors);

      id = R.id.tool_fonts;
      View toolFonts = rootView.findViewById(id);
      if (toolFonts == null) {
        break missingId;
      }
      ToolTabsBinding binding_toolFonts = ToolTabsBinding.bind(toolFonts);

      id = R.id.tool_shadow;
      View toolShadow = rootView.findViewById(id);
      if (toolShadow == null) {
        break missingId;
      }
      ShadowSettingsBinding binding_toolShadow = ShadowSettingsBinding.bind(toolShadow);

      id = R.id.tool_text_content;
      View toolTextContent = rootView.findViewById(id);
      if (toolTextContent == null) {
        break missingId;
      }
      // ChangeTextBinding.bind requires this view to be a MaterialCardView that contains
      // input_text_content and title_toolbar_change_text, or it throws.
      ChangeTextBinding binding_toolTextContent = ChangeTextBinding.bind(toolTextContent);

      id = R.id.tool_transformation;
      View toolTransformation = rootView.findViewById(id);
      if (toolTransformation == null) {
        break missingId;
      }
      TransformControlsBinding binding_toolTransformation = TransformControlsBinding.bind(toolTransformation);

      id = R.id.toolbar_text_properties;
      MaterialToolbar toolbarTextProperties = rootView.findViewById(id);
      if (toolbarTextProperties == null) {
        break missingId;
      }

      // rootView is passed twice, as the root and as content, once all lookups and nested binds
      // have succeeded.
      return new TextPropertiesPosterBinding((ConstraintLayout) rootView, barrierTools, content,
          binding_options, previewTextArtView, binding_toolColors, binding_toolFonts,
          binding_toolShadow, binding_toolTextContent, binding_toolTransformation,
          toolbarTextProperties);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
