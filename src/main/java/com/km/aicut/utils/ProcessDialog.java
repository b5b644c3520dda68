/*
 * Wraps a title-less dialog that cannot be cancelled and shows the process_dialog layout over a
 * semitransparent background. The dialog appears as soon as the object is constructed, and dismiss
 * hides it.
 */
package com.km.aicut.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.km.aicut.DrawableResources;
import com.km.aicut.LayoutResources;

import java.util.Objects;

public class ProcessDialog {
    private Dialog dialog;
    private Activity activity;

    public ProcessDialog(Activity activity) {
        this.activity = activity;
        show();
    }

    private void show() {
        dialog = new Dialog(this.activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = activity.getLayoutInflater().inflate(LayoutResources.process_dialog, null);
        dialog.setContentView(view);
        // requireNonNull turns a missing window into an immediate NullPointerException rather than
        // a later failure.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(DrawableResources.semitransparent);
        dialog.setCancelable(false);
        dialog.show();
    }

    public void dismiss() {
        // Dismissing twice, or after the dialog has closed, does nothing, and any exception from
        // dismiss is logged rather than thrown.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
