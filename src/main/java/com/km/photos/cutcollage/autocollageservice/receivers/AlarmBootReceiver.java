/*
 * Re-arms the auto-collage alarm through AutoCollageReceiver.scheduleAlarm for any broadcast it
 * receives, whatever the intent's action.
 */
package com.km.photos.cutcollage.autocollageservice.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AutoCollageReceiver.scheduleAlarm(context);
    }

}
