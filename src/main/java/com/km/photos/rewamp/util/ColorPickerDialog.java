/*
 * Shows the colour picker library's dialog titled from R.string.pick_a_color and preset to the
 * given colour. OK reports the selected colour to the listener. Cancel adds no action of its own,
 * so the listener is not called.
 */
package com.km.photos.rewamp.util;

import android.app.Activity;
import android.content.DialogInterface;

import com.km.photos.cutcollage.R;

public class ColorPickerDialog {

    public interface OnColorPickedListener {
        void onColorPicked(int pickedColor);
    }

    public static void show(Activity activity, int color, final OnColorPickedListener listener) {

        final app.colorpicker.dialog.ColorPickerDialog dialog = new app.colorpicker.dialog.ColorPickerDialog(activity, color);
        dialog.setTitle(activity.getString(R.string.pick_a_color));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(android.R.string.ok), (dialog1, which) -> {
            // The colour is read from the dialog when OK is pressed, so the listener receives the
            // final choice.
            listener.onColorPicked(dialog.getSelectedColor());
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(android.R.string.cancel), (dialogInterface, i) -> {

        });
        dialog.show();
    }
}
