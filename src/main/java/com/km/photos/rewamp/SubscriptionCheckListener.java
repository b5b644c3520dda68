/*
 * Receives the store's subscription check for HomeActivity and reconciles it with wasSubscribed,
 * the premium flag captured before the check. A lapsed subscription clears premium. A newly found
 * one sets premium and restarts the app at SplashScreen with the task cleared. An active
 * subscription that was already known sets newPurchase but causes no restart, because the restart
 * also requires wasSubscribed to be false.
 */
package com.km.photos.rewamp;

import android.content.Intent;

import com.km.inapppurchase.BillingHelper;
import com.km.photos.cutcollage.SplashScreen;

class SubscriptionCheckListener implements BillingHelper.SubscriptionCallback {

    final boolean wasSubscribed;
    final HomeActivity activity;

    SubscriptionCheckListener(final HomeActivity activity, final boolean wasSubscribed) {
        this.activity = activity;
        this.wasSubscribed = wasSubscribed;
    }

    @Override
    public void onSubscriptionChecked(boolean foundActive) {
        String logTag2 = activity.logTag;
        String msg = "Checking if sub is active current purchase:" + wasSubscribed +
                " , foundActive=" + foundActive;
        boolean newPurchase = false;
        if (!foundActive && wasSubscribed) {
            BillingHelper.setPremium(activity, false);
        } else if (foundActive && !wasSubscribed) {
            BillingHelper.setPremium(activity, true);
            newPurchase = true;
        } else if (!foundActive) {
            // no subscription before or now, nothing changes
        } else {
            newPurchase = true;
        }

        String resultMsg = "onPostExecute old purchase:" + wasSubscribed + ", newPurchase=" + newPurchase;
        if (!wasSubscribed && newPurchase) {
            final Intent intent = new Intent(activity, SplashScreen.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();
        }
    }
}
