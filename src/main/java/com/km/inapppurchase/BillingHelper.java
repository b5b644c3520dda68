package com.km.inapppurchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.km.photos.cutcollage.R;

import java.util.List;

/**
 * The app's purchase logic over the store's billing client: buying and restoring the subscription,
 * acknowledging purchases, and the stored premium flag that every purchase check reads.
 */
public class BillingHelper {
    private static final String PREFS_NAME = "billing";
    private static final String KEY_PREMIUM = "premium";

    /** The simple name of the screen that started the running purchase; its acks are its own. */
    public static String purchaseOrigin = "";

    public interface SubscriptionCallback {
        void onSubscriptionChecked(boolean foundActive);
    }

    public static boolean isPremium(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_PREMIUM, false);
    }

    public static void setPremium(Context context, boolean premium) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_PREMIUM, premium).apply();
    }

    /** Opens the store's purchase dialog for sku; a launch the store refuses goes to listener. */
    public static void launchPurchase(BillingClient client, Activity activity, String sku,
                                      AcknowledgePurchaseResponseListener listener) {
        BillingResult result = client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSku(sku).build());
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            listener.onAcknowledgePurchaseResponse(result);
        }
    }

    /** Acknowledges each bought purchase that is not acknowledged yet; listener gets each answer. */
    public static void handlePurchases(BillingClient client, List<Purchase> purchases,
                                       AcknowledgePurchaseResponseListener listener) {
        if (purchases == null) {
            return;
        }
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken()).build(), listener);
            }
        }
    }

    /**
     * Asks the store whether a subscription is active. Only a real answer reaches callback, so an
     * unreachable store never takes premium away.
     */
    public static void querySubscription(BillingClient client, Activity activity,
                                         AcknowledgePurchaseResponseListener listener,
                                         SubscriptionCallback callback) {
        if (client == null || !client.isReady()) {
            return;
        }
        client.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || activity.isFinishing()) {
                    return;
                }
                handlePurchases(client, purchases, listener);
                callback.onSubscriptionChecked(hasActive(purchases));
            }
        });
    }

    /**
     * Looks up the user's subscriptions in the store: one found makes the user premium and
     * restarts the app at its launch screen, else the user is told that nothing was found.
     */
    public static void restorePurchases(Activity activity) {
        BillingClient client = BillingClient.newBuilder(activity).enablePendingPurchases()
                .setListener((result, purchases) -> { }).build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                querySubscription(client, activity, result -> { }, foundActive -> {
                    if (foundActive) {
                        setPremium(activity, true);
                        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(intent);
                        activity.finish();
                    } else {
                        Toast.makeText(activity, R.string.no_purchase_found, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private static boolean hasActive(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                return true;
            }
        }
        return false;
    }

    /** Records the outcome of a purchase: the update and acknowledge codes and whether it took. */
    public static class AcknowledgeTask extends AsyncTask<Void, Void, Void> {
        private final String report;

        public AcknowledgeTask(Context context, int updateCode, int ackCode, boolean success) {
            report = context.getClass().getSimpleName() + " purchase update:" + updateCode
                    + " acknowledge:" + ackCode + " success:" + success;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Log.i("BillingHelper", report);
            return null;
        }
    }
}
