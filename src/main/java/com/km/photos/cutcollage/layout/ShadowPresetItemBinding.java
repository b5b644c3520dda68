/*
 * Binds the shadow-preset list item to typed fields. It uses the same card_font and txt_font ids
 * as the font item under a LinearLayoutCompat root, but without the font-name text. inflate builds
 * the item and calls bind, which finds the card and then the text view, throwing a
 * NullPointerException that names the first one absent.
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

public final class ShadowPresetItemBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final MaterialCardView cardFont;

  @NonNull
  public final AppCompatTextView txtFont;

  private ShadowPresetItemBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull MaterialCardView cardFont, @NonNull AppCompatTextView txtFont) {
    this.rootView = rootView;
    this.cardFont = cardFont;
    this.txtFont = txtFont;
  }

  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ShadowPresetItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the item root, so bind can cast it; the addView
    // below is the only path that attaches it.
    View root = inflater.inflate(R.layout.list_item_shadow_preset, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShadowPresetItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.card_font;
      MaterialCardView cardFont = (MaterialCardView) rootView.findViewById(id);
      if (cardFont == null) {
        break missingId;
      }

      id = R.id.txt_font;
      AppCompatTextView txtFont = (AppCompatTextView) rootView.findViewById(id);
      if (txtFont == null) {
        break missingId;
      }

      // The LinearLayoutCompat cast runs last, so a root of another type is detected only after
      // both children were found.
      return new ShadowPresetItemBinding((LinearLayoutCompat) rootView, cardFont, txtFont);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
