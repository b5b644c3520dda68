/*
 * On each alarm broadcast, schedules the next alarm first and then starts
 * AutoCollageGeneratorService when the saved settings pass AutoCollageScheduler.isFlagSet for 2.
 */
package com.km.photos.cutcollage.autocollageservice.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.km.photos.cutcollage.autocollageservice.AutoCollageGeneratorService;
import com.km.photos.cutcollage.autocollageservice.AutoCollageScheduler;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The alarm fires once; the next evening's is set here.
        AutoCollageReceiver.scheduleAlarm(context);
        // Rescheduling happens before this check, so the alarm chain keeps running even when
        // generation is switched off.
        if (AutoCollageScheduler.isFlagSet(AutoCollageScheduler.loadSettings(context), 2)) {
            Intent serviceIntent = new Intent(context, AutoCollageGeneratorService.class);
            // From Android 8.0 a background start must use startForegroundService, after which the
            // service has to call startForeground promptly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent);
            } else {
                context.startService(serviceIntent);
            }
        }
    }
}
