/*
 * Wraps a full-screen translucent dialog with an animated image and a message line. The
 * constructor shows it at once, dismiss stops the animation and closes it, and show sets a new
 * message and reopens it after a dismiss; the same dialog and animation are reused throughout.
 */
package com.km.photos.cutcollage;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

public class ProcessDialog {
    AnimationDrawable animation;
    private Activity activity;
    private Dialog dialog;

    public ProcessDialog(Activity activity) {
        this.activity = activity;
        showDialog();
    }

    private void showDialog() {

        dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View v = activity.getLayoutInflater().inflate(R.layout.process_dialog, null);
        dialog.setContentView(v);

        // Back presses and outside taps cannot close it; only dismiss does.
        dialog.setCancelable(false);

        ImageView imageViewProcess = (ImageView) dialog.findViewById(R.id.imageViewProcess);
        // The layout's image must hold an AnimationDrawable, or this cast throws.
        animation = (AnimationDrawable) imageViewProcess.getDrawable();
        animation.setCallback(imageViewProcess);
        animation.setVisible(true, true);
        animation.start();

        dialog.show();
    }

    /**
     * Any exception while stopping or closing is swallowed.
     */
    public void dismiss() {
        try {
            if (animation != null) {
                animation.stop();
            }

            if (activity != null && dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    public void setMessage(String message) {
        TextView textViewMsg = (TextView) dialog.findViewById(R.id.textViewMsg);
        textViewMsg.setText(message);
    }

    /**
     * Shows the dialog again, if it was dismissed, with the given message.
     */
    public void show(String message) {
        setMessage(message);
        // While it is still showing, changing the message is all that happens.
        if (!dialog.isShowing()) {
            animation.start();
            dialog.show();
        }
    }
}
