/*
 * Binds the font list item, a LinearLayoutCompat root holding a card and two text views, to typed
 * fields. inflate creates the item from its layout and hands it to bind. bind finds card_font,
 * txt_font and txt_font_name in turn and, before any holder exists, throws an error naming the
 * first one that is absent.
 */
package com.km.photos.cutcollage.layout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.material.card.MaterialCardView;
import com.km.photos.cutcollage.R;

public final class FontItemBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final MaterialCardView cardFont;

  @NonNull
  public final AppCompatTextView txtFont;

  @NonNull
  public final AppCompatTextView txtFontName;

  private FontItemBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull MaterialCardView cardFont, @NonNull AppCompatTextView txtFont,
      @NonNull AppCompatTextView txtFontName) {
    this.rootView = rootView;
    this.cardFont = cardFont;
    this.txtFont = txtFont;
    this.txtFontName = txtFontName;
  }

  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static FontItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent for layout parameters but never attaches the item; attaching
    // happens only through the explicit addView when attachToParent is true.
    View root = inflater.inflate(R.layout.list_item_font, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FontItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.card_font;
      MaterialCardView cardFont = (MaterialCardView) rootView.findViewById(id);
      if (cardFont == null) {
        break missingId;
      }

      // txt_font and txt_font_name are separate ids, so both text views must be present; a layout
      // with only one of them fails at the other.
      id = R.id.txt_font;
      AppCompatTextView txtFont = (AppCompatTextView) rootView.findViewById(id);
      if (txtFont == null) {
        break missingId;
      }

      id = R.id.txt_font_name;
      AppCompatTextView txtFontName = (AppCompatTextView) rootView.findViewById(id);
      if (txtFontName == null) {
        break missingId;
      }

      return new FontItemBinding((LinearLayoutCompat) rootView, cardFont, txtFont, txtFontName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
