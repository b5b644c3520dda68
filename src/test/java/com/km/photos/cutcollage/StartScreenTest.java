/*
 * Tests that the cut button on the empty cuts screen asks for an image with ACTION_GET_CONTENT.
 * When that request returns OK, the screen must start CutActivity with the picked URI as its data
 * and iscut true, then finish.
 */
package com.km.photos.cutcollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The empty state of the cuts: a photo picked with the system picker goes to the cut screen. */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    @Test
    public void pickedPhotoOpensTheCut() {
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "com.example.picker";
        picker.activityInfo.name = "Picker";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), picker);
        StartScreen screen = Robolectric.buildActivity(StartScreen.class).setup().get();
        screen.findViewById(R.id.buttonStartCut).performClick();
        // The request is captured so its result can be delivered back with receiveResult against
        // the same intent.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Nothing is stored at this URI; the test only checks that it is passed through unchanged
        // as the cut intent's data.
        Uri photo = Uri.parse("content://media/external/images/media/7");
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        Intent cut = shadowOf(screen).getNextStartedActivity();
        assertEquals(CutActivity.class.getName(), cut.getComponent().getClassName());
        assertEquals(photo, cut.getData());
        assertTrue(cut.getBooleanExtra("iscut", false));
        assertTrue(screen.isFinishing());
    }
}
