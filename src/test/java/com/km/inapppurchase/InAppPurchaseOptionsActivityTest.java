/*
 * Starts InAppPurchaseOptionsActivity, clicks one option button and reads the purchase type that
 * it returns with RESULT_OK.
 */
package com.km.inapppurchase;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.km.photos.cutcollage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseOptionsActivityTest {

    private String choose(int buttonId) {
        // Each choice gets a newly built activity, so one click's result cannot carry over to the
        // next check.
        Activity activity = Robolectric.buildActivity(InAppPurchaseOptionsActivity.class).setup().get();
        activity.findViewById(buttonId).performClick();
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(activity).getResultCode());
        return org.robolectric.Shadows.shadowOf(activity).getResultIntent().getStringExtra("purchaseType");
    }

    @Test
    public void planAndRestoreReturnTheirPurchaseType() {
        // The weekly plan returns its trial product id and restore returns a restore marker, both
        // in the purchaseType extra.
        assertEquals("copypaste.freetrial.weekly01", choose(R.id.buttonPlanWeekly));
        assertEquals("copypaste.restore", choose(R.id.buttonRestore));
    }
}
