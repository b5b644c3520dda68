/*
 * Tests that the splash screen counts launches in shared preferences and starts HomeActivity
 * exactly once, on both the first and a later launch. The count lives in preferences named after
 * the app_name string, under "launchNumber". On the first launch, the test waits for AsyncTask's
 * pool to finish every task, so a late background answer would show up as a second start. On a
 * later launch, the test advances the clock five seconds so a delayed start would show up the same
 * way.
 */
package com.km.photos.cutcollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.km.photos.rewamp.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import stubs.StubServerHarness;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private int storedLaunchCount() {
        // -1 is returned when the key was never written, which no stored count would equal.
        return app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE).getInt("launchNumber", -1);
    }

    @Test
    public void firstLaunchLeavesForHomeOnTheAdCallback() throws Exception {
        Robolectric.buildActivity(SplashScreen.class).setup();
        ShadowLooper.idleMainLooper();
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The first launch stores 1 while the analytics event is named with 0.
        assertEquals(1, storedLaunchCount());
        assertTrue(FirebaseAnalytics.getInstance(app).events.contains("Launch_0"));
        // AsyncTask.THREAD_POOL_EXECUTOR is cast so its task counters can be read; equal completed
        // and total counts mean every submitted task has ended.
        ThreadPoolExecutor fetch = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        StubServerHarness.idleUntil(() -> fetch.getCompletedTaskCount() == fetch.getTaskCount());
        // Idling again runs anything those tasks posted back to the main thread before checking
        // for a second start.
        ShadowLooper.idleMainLooper();
        assertNull("the remote answer opens Home only once", shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void laterLaunchOpensHomeOnce() {
        // commit writes synchronously, so the count of 3 is in place before the splash screen
        // reads it and stores 4.
        app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE).edit().putInt("launchNumber", 3).commit();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals(4, storedLaunchCount());
        // The looper clock is moved five seconds ahead so a timed start would fire now; none may
        // follow the one already seen.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertNull("the 5 s timer opens Home only once", shadowOf(app).getNextStartedActivity());
    }
}
