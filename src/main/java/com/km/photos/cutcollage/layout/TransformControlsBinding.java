/*
 * Collects typed references to the transform panel under a card root; curve, opacity, skew X and
 * skew Y each have a label, a seek bar and a value text. No inflate is offered, so the panel is
 * bound only from an existing view, and getRoot returns the card. bind fetches the twelve children
 * grouped by kind: all labels, then all seek bars, then all values. It throws a
 * NullPointerException naming the first one it cannot find.
 */
package com.km.photos.cutcollage.layout;

import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.card.MaterialCardView;
import com.km.photos.cutcollage.R;

public final class TransformControlsBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * Labels, seek bars and value texts form three parallel sets keyed by the same suffix; this
   * holder does not tie their values together.
   */
  @NonNull
  public final AppCompatTextView lblCurve;

  @NonNull
  public final AppCompatTextView lblOpacity;

  @NonNull
  public final AppCompatTextView lblSkewX;

  @NonNull
  public final AppCompatTextView lblSkewY;

  /**
   * SeekBar fields are cast directly, so the views with these ids must be SeekBar or a subclass,
   * or bind throws ClassCastException.
   */
  @NonNull
  public final SeekBar seekbarCurve;

  @NonNull
  public final SeekBar seekbarOpacity;

  @NonNull
  public final SeekBar seekbarSkewX;

  @NonNull
  public final SeekBar seekbarSkewY;

  @NonNull
  public final AppCompatTextView valueCurve;

  @NonNull
  public final AppCompatTextView valueOpacity;

  @NonNull
  public final AppCompatTextView valueSkewX;

  @NonNull
  public final AppCompatTextView valueSkewY;

  private TransformControlsBinding(@NonNull MaterialCardView rootView,
      @NonNull AppCompatTextView lblCurve, @NonNull AppCompatTextView lblOpacity,
      @NonNull AppCompatTextView lblSkewX, @NonNull AppCompatTextView lblSkewY,
      @NonNull SeekBar seekbarCurve, @NonNull SeekBar seekbarOpacity,
      @NonNull SeekBar seekbarSkewX, @NonNull SeekBar seekbarSkewY,
      @NonNull AppCompatTextView valueCurve, @NonNull AppCompatTextView valueOpacity,
      @NonNull AppCompatTextView valueSkewX, @NonNull AppCompatTextView valueSkewY) {
    this.rootView = rootView;
    this.lblCurve = lblCurve;
    this.lblOpacity = lblOpacity;
    this.lblSkewX = lblSkewX;
    this.lblSkewY = lblSkewY;
    this.seekbarCurve = seekbarCurve;
    this.seekbarOpacity = seekbarOpacity;
    this.seekbarSkewX = seekbarSkewX;
    this.seekbarSkewY = seekbarSkewY;
    this.valueCurve = valueCurve;
    this.valueOpacity = valueOpacity;
    this.valueSkewX = valueSkewX;
    this.valueSkewY = valueSkewY;
  }

  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static TransformControlsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Because lookups are grouped by kind, a missing value text is found only after all eight
    // labels and seek bars succeed; with lbl_skew_y and value_curve both absent, the message names
    // id/lbl_skew_y.
    missingId: {
      id = R.id.lbl_curve;
      AppCompatTextView lblCurve = (AppCompatTextView) rootView.findViewById(id);
      if (lblCurve == null) {
        break missingId;
      }

      id = R.id.lbl_opacity;
      AppCompatTextView lblOpacity = (AppCompatTextView) rootView.findViewById(id);
      if (lblOpacity == null) {
        break missingId;
      }

      id = R.id.lbl_skew_x;
      AppCompatTextView lblSkewX = (AppCompatTextView) rootView.findViewById(id);
      if (lblSkewX == null) {
        break missingId;
      }

      id = R.id.lbl_skew_y;
      AppCompatTextView lblSkewY = (AppCompatTextView) rootView.findViewById(id);
      if (lblSkewY == null) {
        break missingId;
      }

      id = R.id.seekbar_curve;
      SeekBar seekbarCurve = (SeekBar) rootView.findViewById(id);
      if (seekbarCurve == null) {
        break missingId;
      }

      id = R.id.seekbar_opacity;
      SeekBar seekbarOpacity = (SeekBar) rootView.findViewById(id);
      if (seekbarOpacity == null) {
        break missingId;
      }

      id = R.id.seekbar_skew_x;
      SeekBar seekbarSkewX = (SeekBar) rootView.findViewById(id);
      if (seekbarSkewX == null) {
        break missingId;
      }

      id = R.id.seekbar_skew_y;
      SeekBar seekbarSkewY = (SeekBar) rootView.findViewById(id);
      if (seekbarSkewY == null) {
        break missingId;
      }

      id = R.id.value_curve;
      AppCompatTextView valueCurve = (AppCompatTextView) rootView.findViewById(id);
      if (valueCurve == null) {
        break missingId;
      }

      id = R.id.value_opacity;
      AppCompatTextView valueOpacity = (AppCompatTextView) rootView.findViewById(id);
      if (valueOpacity == null) {
        break missingId;
      }

      id = R.id.value_skew_x;
      AppCompatTextView valueSkewX = (AppCompatTextView) rootView.findViewById(id);
      if (valueSkewX == null) {
        break missingId;
      }

      id = R.id.value_skew_y;
      AppCompatTextView valueSkewY = (AppCompatTextView) rootView.findViewById(id);
      if (valueSkewY == null) {
        break missingId;
      }

      // Arguments follow the constructor's order of labels, then seek bars, then values; with four
      // views of the same type in each group, a swap would compile but bind the wrong controls.
      return new TransformControlsBinding((MaterialCardView) rootView, lblCurve, lblOpacity,
          lblSkewX, lblSkewY, seekbarCurve, seekbarOpacity, seekbarSkewX, seekbarSkewY, valueCurve,
          valueOpacity, valueSkewX, valueSkewY);
    }
    // The resource name of the failed id is resolved only on this path, so the cost of that lookup
    // falls on failures alone.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
