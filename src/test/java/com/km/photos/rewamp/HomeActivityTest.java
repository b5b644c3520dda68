/*
 * Tests the home screen's paywall, banner slot, card navigation and the billing check that sets or
 * clears premium. Each test builds HomeActivity and reads started activities through the
 * application shadow; premium is set with BillingHelper before building where a paid user is
 * needed. The last two tests idle the main looper for seconds so the billing answer is handled
 * before premium is checked.
 */
package com.km.photos.rewamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.km.inapppurchase.BillingHelper;
import com.km.inapppurchase.InAppPurchaseOptionsActivity;
import com.km.photos.cutcollage.R;
import com.km.photos.cutcollage.freecollage.StickerActivityFreeCollage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * Shared by every test; started activities and the premium flag are read through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Pops the next activity started anywhere in the app and returns its class name, or null when
     * none was started.
     */
    private String nextStarted() {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void unpaidUserGetsThePurchaseScreenAndAnEmptyBannerSlot() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // An unpaid user is sent to the purchase screen as soon as home is set up.
        assertEquals(InAppPurchaseOptionsActivity.class.getName(), nextStarted());
        FrameLayout banner = home.findViewById(R.id.bottomAd);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The banner slot is visible but holds no views.
        assertEquals(0, banner.getChildCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.action_purchase).getVisibility());
    }

    @Test
    public void cardsAndSettingsOpenTheirScreens() {
        // Premium is set before home is built, so no paywall starts and the first nextStarted is
        // null.
        BillingHelper.setPremium(app, true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Each card and settings click starts exactly one screen, checked in order.
        assertNull("no paywall for a paid user", nextStarted());
        home.findViewById(R.id.card_bg_changer).performClick();
        assertEquals(SelectImageActivity.class.getName(), nextStarted());
        home.findViewById(R.id.card_create_collage).performClick();
        assertEquals(StickerActivityFreeCollage.class.getName(), nextStarted());
        home.findViewById(R.id.action_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), nextStarted());
    }

    @Test
    public void aPlanAgainstTheStoreLeavesTheUserUnpaidAndNothingRestarts() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent paywall = shadowOf(app).getNextStartedActivity();
        // Sends the paywall's result back as a weekly plan chosen.
        shadowOf(home).receiveResult(paywall, Activity.RESULT_OK,
                new Intent().putExtra("purchaseType", InAppPurchaseOptionsActivity.SKU_WEEKLY));
        // Runs 5 s of looper time so the billing answer is handled before the checks.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // The plan is not backed by the billing side, so premium stays off, nothing new is started
        // and home stays open.
        assertFalse(BillingHelper.isPremium(app));
        assertNull(nextStarted());
        assertFalse(home.isFinishing());
    }

    @Test
    public void theStoreAnswerRevokesPremiumThatNoSubscriptionBacks() {
        BillingHelper.setPremium(app, true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Three seconds of looper time let the billing check run; premium set locally with no
        // subscription behind it is cleared, and home stays open.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(BillingHelper.isPremium(app));
        assertFalse(home.isFinishing());
    }
}
