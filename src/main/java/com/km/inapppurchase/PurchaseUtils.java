package com.km.inapppurchase;

import android.content.Context;

/** Whether the user has paid: the premium flag that BillingHelper stores. */
public class PurchaseUtils {
    public static boolean isPurchased(Context context) {
        return BillingHelper.isPremium(context);
    }
}
