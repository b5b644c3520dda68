/*
 * Collects typed references to the shadow-settings panel: a list of presets, a colour code text
 * with a preview image, a title, and a label, seek bar and value text for each of blur, distance
 * and height. Only bind is offered, so the panel must already exist, and the holder keeps the card
 * root for getRoot. bind looks up all thirteen children in a fixed order and builds the holder
 * only if each one is found; the first absent one is named in a NullPointerException.
 */
package com.km.photos.cutcollage.layout;

import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;
import com.km.photos.cutcollage.R;

public final class ShadowSettingsBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * Typed as RecyclerView, so the view with id chip_group_text_shadow must be a RecyclerView, or
   * bind fails with ClassCastException.
   */
  @NonNull
  public final RecyclerView chipGroupTextShadow;

  /**
   * Typed as AppCompatTextView, so the view with id et_color_code must be that class or a subclass
   * for the cast in bind to succeed.
   */
  @NonNull
  public final AppCompatTextView etColorCode;

  @NonNull
  public final ShapeableImageView ivColorPreview;

  @NonNull
  public final AppCompatTextView lblBlur;

  @NonNull
  public final AppCompatTextView lblDistance;

  @NonNull
  public final AppCompatTextView lblHeight;

  /**
   * Each seek bar is paired with an lbl_ and a value_ text of the same suffix; this holder only
   * exposes them, and nothing here links their values.
   */
  @NonNull
  public final SeekBar seekbarBlur;

  @NonNull
  public final SeekBar seekbarDistance;

  @NonNull
  public final SeekBar seekbarHeight;

  @NonNull
  public final AppCompatTextView titleShadow;

  @NonNull
  public final AppCompatTextView valueBlur;

  @NonNull
  public final AppCompatTextView valueDistance;

  @NonNull
  public final AppCompatTextView valueHeight;

  private ShadowSettingsBinding(@NonNull MaterialCardView rootView,
      @NonNull RecyclerView chipGroupTextShadow, @NonNull AppCompatTextView etColorCode,
      @NonNull ShapeableImageView ivColorPreview, @NonNull AppCompatTextView lblBlur,
      @NonNull AppCompatTextView lblDistance, @NonNull AppCompatTextView lblHeight,
      @NonNull SeekBar seekbarBlur, @NonNull SeekBar seekbarDistance,
      @NonNull SeekBar seekbarHeight, @NonNull AppCompatTextView titleShadow,
      @NonNull AppCompatTextView valueBlur, @NonNull AppCompatTextView valueDistance,
      @NonNull AppCompatTextView valueHeight) {
    this.rootView = rootView;
    this.chipGroupTextShadow = chipGroupTextShadow;
    this.etColorCode = etColorCode;
    this.ivColorPreview = ivColorPreview;
    this.lblBlur = lblBlur;
    this.lblDistance = lblDistance;
    this.lblHeight = lblHeight;
    this.seekbarBlur = seekbarBlur;
    this.seekbarDistance = seekbarDistance;
    this.seekbarHeight = seekbarHeight;
    this.titleShadow = titleShadow;
    this.valueBlur = valueBlur;
    this.valueDistance = valueDistance;
    this.valueHeight = valueHeight;
  }

  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ShadowSettingsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Lookups follow the order of the fields: preset list, colour code, preview, the three labels,
    // the three seek bars, the title and the three values. If both seekbar_blur and value_height
    // are absent, only seekbar_blur is reported, because the search stops there.
    missingId: {
      id = R.id.chip_group_text_shadow;
      RecyclerView chipGroupTextShadow = (RecyclerView) rootView.findViewById(id);
      if (chipGroupTextShadow == null) {
        break missingId;
      }

      id = R.id.et_color_code;
      AppCompatTextView etColorCode = (AppCompatTextView) rootView.findViewById(id);
      if (etColorCode == null) {
        break missingId;
      }

      id = R.id.iv_color_preview;
      ShapeableImageView ivColorPreview = (ShapeableImageView) rootView.findViewById(id);
      if (ivColorPreview == null) {
        break missingId;
      }

      id = R.id.lbl_blur;
      AppCompatTextView lblBlur = (AppCompatTextView) rootView.findViewById(id);
      if (lblBlur == null) {
        break missingId;
      }

      id = R.id.lbl_distance;
      AppCompatTextView lblDistance = (AppCompatTextView) rootView.findViewById(id);
      if (lblDistance == null) {
        break missingId;
      }

      id = R.id.lbl_height;
      AppCompatTextView lblHeight = (AppCompatTextView) rootView.findViewById(id);
      if (lblHeight == null) {
        break missingId;
      }

      id = R.id.seekbar_blur;
      SeekBar seekbarBlur = (SeekBar) rootView.findViewById(id);
      if (seekbarBlur == null) {
        break missingId;
      }

      id = R.id.seekbar_distance;
      SeekBar seekbarDistance = (SeekBar) rootView.findViewById(id);
      if (seekbarDistance == null) {
        break missingId;
      }

      id = R.id.seekbar_height;
      SeekBar seekbarHeight = (SeekBar) rootView.findViewById(id);
      if (seekbarHeight == null) {
        break missingId;
      }

      id = R.id.title_shadow;
      AppCompatTextView titleShadow = (AppCompatTextView) rootView.findViewById(id);
      if (titleShadow == null) {
        break missingId;
      }

      id = R.id.value_blur;
      AppCompatTextView valueBlur = (AppCompatTextView) rootView.findViewById(id);
      if (valueBlur == null) {
        break missingId;
      }

      id = R.id.value_distance;
      AppCompatTextView valueDistance = (AppCompatTextView) rootView.findViewById(id);
      if (valueDistance == null) {
        break missingId;
      }

      id = R.id.value_height;
      AppCompatTextView valueHeight = (AppCompatTextView) rootView.findViewById(id);
      if (valueHeight == null) {
        break missingId;
      }

      // Thirteen children plus the root are passed in the order of the constructor's parameters;
      // since several share a type, swapping two arguments would still compile and would mix up
      // the views.
      return new ShadowSettingsBinding((MaterialCardView) rootView, chipGroupTextShadow,
          etColorCode, ivColorPreview, lblBlur, lblDistance, lblHeight, seekbarBlur,
          seekbarDistance, seekbarHeight, titleShadow, valueBlur, valueDistance, valueHeight);
    }
    // id still holds the last id tried, which is the missing one, because id is reassigned before
    // each lookup and a failed lookup exits at once.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
