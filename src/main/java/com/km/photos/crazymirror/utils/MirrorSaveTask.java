package com.km.photos.crazymirror.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.km.photos.cutcollage.SaveImageTask;
import com.km.photos.cutcollage.ShareActivity;

/**
 * Saves a mirror picture as every creation is saved (to the gallery, with the watermark unless
 * the app is purchased) and opens the share screen on it.
 */
public class MirrorSaveTask extends SaveImageTask {

    public MirrorSaveTask(Activity activity, Bitmap bitmap) {
        super(activity, bitmap, (uri, imageUrl, creationFilePath) -> activity.startActivity(
                new Intent(activity, ShareActivity.class).putExtra("imageUrl", imageUrl)
                        .putExtra("creationFilePath", creationFilePath).setData(uri)));
    }
}
