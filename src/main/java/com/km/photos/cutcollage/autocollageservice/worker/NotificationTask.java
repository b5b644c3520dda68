/*
 * Works in two steps: doInBackground decodes a scaled-down copy of the collage file off the main
 * thread, and onPostExecute, back on the main thread, builds and posts the notification with it.
 * The path handed to execute is kept in a field so the tap intent can carry it.
 */
package com.km.photos.cutcollage.autocollageservice.worker;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import androidx.core.app.NotificationCompat;

import com.km.photos.cutcollage.BitmapUtils;
import com.km.photos.cutcollage.R;
import com.km.photos.cutcollage.autocollageservice.GridViewImageThumbnails;
import com.km.photos.cutcollage.autocollageservice.notification.NotificationHelper;

/**
 * Posts the notification that the day's collages are ready, with the first collage as its big
 * picture; a tap opens GridViewImageThumbnails with that collage's path.
 */
public class NotificationTask extends AsyncTask<String, Void, Bitmap> {
    /**
     * Posting again under the same id replaces the earlier notification rather than adding a
     * second one.
     */
    public static final int NOTIFICATION_ID = 2;
    private final Context context;
    private final String title;
    private final String text;
    /** Shown as the large icon; null shows the collage there too. */
    private final Bitmap largeIcon;
    /**
     * Written in doInBackground and read in onPostExecute, which runs after it.
     */
    private String path;

    public NotificationTask(Context context, String title, String text, Bitmap largeIcon) {
        this.context = context;
        this.title = title;
        this.text = text;
        this.largeIcon = largeIcon;
    }

    @Override
    protected Bitmap doInBackground(String... paths) {
        // Only the first argument is used, so execute must be called with at least one path.
        path = paths[0];
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The bounds-only pass fills in the size that calculateInSampleSize works from for a 512
        // by 512 target, so the real decode below reads fewer pixels.
        options.inSampleSize = BitmapUtils.calculateInSampleSize(options, 512, 512);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    protected void onPostExecute(Bitmap picture) {
        NotificationHelper.createChannel(context);
        Intent intent = new Intent(context, GridViewImageThumbnails.class)
                .putExtra("collage_path", path)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT means a newer notification's extras replace
        // those of the earlier pending intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationHelper.CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // With no picture, the notification shows only its title and text.
        if (picture != null) {
            builder.setLargeIcon(largeIcon != null ? largeIcon : picture)
                    .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(picture));
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, builder.build());
    }
}
