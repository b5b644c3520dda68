/*
 * Binds the input field and the title text of a card layout; there is no inflate method here, and
 * TextPropertiesPosterBinding gets this binding by calling bind on its tool_text_content view.
 */
package com.km.photos.cutcollage.layout;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputLayout;
import com.km.photos.cutcollage.R;

public final class ChangeTextBinding {
  private final MaterialCardView rootView;

  public final TextInputLayout inputTextContent;

  public final AppCompatTextView titleToolbarChangeText;

  private ChangeTextBinding(@NonNull MaterialCardView rootView,
      @NonNull TextInputLayout inputTextContent,
      @NonNull AppCompatTextView titleToolbarChangeText) {
    this.rootView = rootView;
    this.inputTextContent = inputTextContent;
    this.titleToolbarChangeText = titleToolbarChangeText;
  }

  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ChangeTextBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      // Lookups run in field order, so when both ids are absent only input_text_content is
      // reported.
      id = R.id.input_text_content;
      TextInputLayout inputTextContent = rootView.findViewById(id);
      if (inputTextContent == null) {
        break missingId;
      }

      id = R.id.title_toolbar_change_text;
      AppCompatTextView titleToolbarChangeText = rootView.findViewById(id);
      if (titleToolbarChangeText == null) {
        break missingId;
      }

      // The cast requires the bound view itself to be a MaterialCardView. Any other root type
      // throws ClassCastException here, after both children were found.
      return new ChangeTextBinding((MaterialCardView) rootView, inputTextContent,
          titleToolbarChangeText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
