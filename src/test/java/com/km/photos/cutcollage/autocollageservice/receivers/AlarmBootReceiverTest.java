/*
 * Checks the evening alarm chain: a boot broadcast makes the app schedule an alarm, and firing
 * that alarm's PendingIntent starts the generator service and schedules another. The main looper
 * is idled after each broadcast because receivers run there.
 */
package com.km.photos.cutcollage.autocollageservice.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.km.photos.cutcollage.autocollageservice.AutoCollageGeneratorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

/** The daily alarm: set on boot, its broadcast starts the generator service and sets the next one. */
@RunWith(RobolectricTestRunner.class)
public class AlarmBootReceiverTest {

    @Test
    public void bootSetsTheEveningAlarmWhoseBroadcastStartsTheServiceAndRearms() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // setPackage limits delivery to this app's own receivers.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        // The trigger time is read back in the default time zone, so hour 20 is the local evening
        // hour.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
        // Booting only schedules; the service must not start until the alarm fires.
        assertNull(shadowOf(app).getNextStartedService());

        // send() delivers the alarm's broadcast as the system would at trigger time.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AutoCollageGeneratorService.class.getName(), service.getComponent().getClassName());
        assertNotNull("the next evening's alarm", alarms.getNextScheduledAlarm());
    }
}
