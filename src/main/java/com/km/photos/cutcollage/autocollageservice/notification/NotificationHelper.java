/*
 * Gives the auto collage one notification channel and an ongoing status notification.
 * createNotification creates the channel itself before building, so callers need no set-up order.
 */
package com.km.photos.cutcollage.autocollageservice.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.km.photos.cutcollage.R;

/** The auto collage's notification channel and the notification shown while it works. */
public class NotificationHelper {
    /**
     * NotificationTask posts on this same channel.
     */
    public static final String CHANNEL_ID = "auto_collage";

    /** Creates the channel on Android O and later; creating it again changes nothing. */
    public static void createChannel(Context context) {
        // Channels exist only from Android O; earlier versions post without one, so nothing is
        // created there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.auto_collage_channel), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    public static Notification createNotification(Context context) {
        createChannel(context);
        // setOngoing keeps the user from swiping the notification away, and the channel's low
        // importance shows it without sound.
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.msg_creating_collages))
                .setOngoing(true)
                .build();
    }
}
