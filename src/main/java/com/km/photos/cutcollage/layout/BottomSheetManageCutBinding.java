/*
 * Gives typed access to the three buttons of the bottom_sheet_options_manage_cut layout and to its
 * ConstraintLayout root. Both inflate overloads build the view tree and pass its root to bind.
 * bind looks up each button by id and returns a binding only when all three exist; otherwise it
 * throws with the name of the first missing id.
 */
package com.km.photos.cutcollage.layout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.km.photos.cutcollage.R;

public final class BottomSheetManageCutBinding {
  private final ConstraintLayout rootView;

  public final MaterialButton btnBackgroundChanger;

  public final MaterialButton btnCollage;

  public final MaterialButton btnDeleteCut;

  private BottomSheetManageCutBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnBackgroundChanger, @NonNull MaterialButton btnCollage,
      @NonNull MaterialButton btnDeleteCut) {
    this.rootView = rootView;
    this.btnBackgroundChanger = btnBackgroundChanger;
    this.btnCollage = btnCollage;
    this.btnDeleteCut = btnDeleteCut;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetManageCutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetManageCutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so inflate returns the root of the inflated layout rather than the
    // parent, while parent still supplies layout params. Attaching is then done by hand, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.bottom_sheet_options_manage_cut, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetManageCutBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // A null lookup breaks out of this block and leaves id on the first missing view. If
    // btn_collage is absent, btn_delete_cut is never checked and the message names btn_collage.
    missingId: {
      id = R.id.btn_background_changer;
      MaterialButton btnBackgroundChanger = rootView.findViewById(id);
      if (btnBackgroundChanger == null) {
        break missingId;
      }

      id = R.id.btn_collage;
      MaterialButton btnCollage = rootView.findViewById(id);
      if (btnCollage == null) {
        break missingId;
      }

      id = R.id.btn_delete_cut;
      MaterialButton btnDeleteCut = rootView.findViewById(id);
      if (btnDeleteCut == null) {
        break missingId;
      }

      return new BottomSheetManageCutBinding((ConstraintLayout) rootView, btnBackgroundChanger,
          btnCollage, btnDeleteCut);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
