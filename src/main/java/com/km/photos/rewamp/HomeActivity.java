/*
 * Home screen that opens the background changer, the sticker collage and the settings screens, and
 * runs the subscription flow through the Play Billing library. Below Android 10 (Q), each button
 * stores pendingAction and goes through requestStoragePermission, and the chosen screen opens once
 * write permission is granted. Non-premium users see the purchase options screen on each creation,
 * plus a banner; the option they pick comes back through purchaseLauncher, which starts a purchase
 * or a restore via BillingHelper. Billing replies arrive in onPurchasesUpdated, which records
 * purchaseFound and responseCode, and in onAcknowledgePurchaseResponse, which can grant premium
 * and restart from SplashScreen. Three seconds after creation, checkSubscription compares the
 * stored premium flag with the store.
 */
package com.km.photos.rewamp;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.dexati.adclient.AdManager;
import com.dexati.adclient.BannerAdHelper;
import com.google.android.material.snackbar.Snackbar;
import com.km.aicut.utils.AppUtils;
import com.km.inapppurchase.BillingHelper;
import com.km.inapppurchase.InAppPurchaseOptionsActivity;
import com.km.photos.cutcollage.R;
import com.km.photos.cutcollage.SplashScreen;
import com.km.photos.cutcollage.freecollage.StickerActivityFreeCollage;
import com.km.photos.cutcollage.layout.ActivityHomeBinding;

import java.util.List;

public class HomeActivity extends AppCompatActivity implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {

    private ActivityHomeBinding binding;
    private BillingClient billingClient;
    /**
     * Set true when an OK update carries at least one purchase; it is never reset here and lets
     * onAcknowledgePurchaseResponse grant premium even when acknowledging fails.
     */
    private boolean purchaseFound;
    /**
     * The three action codes are matched by the switches in permissionLauncher and
     * requestStoragePermission.
     */
    private final int actionBgChanger = 1;
    private final int actionSticker = 2;
    private final int actionSettings = 3;
    /**
     * Stays set while the permission dialog is open so the callback knows which screen to open;
     * the initial 0 matches no action.
     */
    private int pendingAction;
    /**
     * Last code from onPurchasesUpdated, handed to AcknowledgeTask together with the acknowledge
     * code.
     */
    private int responseCode;
    /**
     * Also read by SubscriptionCheckListener.
     */
    String logTag = "KM";



    private void onSettingsClicked(View view) {
        // From Android 10 (Q) on, this path skips the storage permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startActivity(new Intent(HomeActivity.this, SettingsActivity.class));
        } else {
            pendingAction = actionSettings;
            requestStoragePermission();
        }
    }
    /**
     * Registered as a field initializer, which meets the Activity Result rule that launchers are
     * registered before the activity starts. Non-OK results or a missing data intent do nothing. A
     * missing purchaseType falls back to the weekly free-trial product, and "copypaste.restore" is
     * matched as a request to restore rather than a product to buy.
     */
    private final ActivityResultLauncher<Intent> purchaseLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == RESULT_OK) {

                        final Intent resultIntent = result.getData();
                        if (resultIntent != null) {
                            String purchaseType = resultIntent.getStringExtra("purchaseType");
                            if (purchaseType == null) {
                                purchaseType = "copypaste.freetrial.weekly01";
                            }
                            // Marks this screen as the purchase origin so that
                            // onAcknowledgePurchaseResponse does not ignore the later callback.
                            BillingHelper.purchaseOrigin = HomeActivity.class.getSimpleName();
                            if (purchaseType.equals("copypaste.restore")) {
                                BillingHelper.restorePurchases(HomeActivity.this);
                            } else {
                                BillingHelper.launchPurchase(billingClient, HomeActivity.this, purchaseType, HomeActivity.this);
                            }
                        }
                    }
                }
            });

    private void checkSubscription(final boolean wasPremium) {
        // wasPremium is the flag captured before the delay; SubscriptionCheckListener compares it
        // with what the store reports.
        BillingHelper.querySubscription(billingClient, this, this, new SubscriptionCheckListener(this, wasPremium));
    }

    private void openSelectImage() {
        startActivity(new Intent(HomeActivity.this, SelectImageActivity.class));
    }

    private void openSticker() {
        startActivity(new Intent(HomeActivity.this, StickerActivityFreeCollage.class));
    }

    private void openSettings() {
        startActivity(new Intent(HomeActivity.this, SettingsActivity.class));
    }

    private void onBgChangerClicked(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            openSelectImage();
        } else {
            pendingAction = actionBgChanger;
            requestStoragePermission();
        }
    }

    private void onStickerClicked(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            openSticker();
        } else {
            pendingAction = actionSticker;
            requestStoragePermission();
        }
    }

    /**
     * A denied or null result shows an indefinite snackbar whose action opens the app's system
     * settings; a granted result opens the screen stored in pendingAction.
     */
    private ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(), new ActivityResultCallback<Boolean>() {
                @Override
                public void onActivityResult(Boolean result) {
                    if (result == null || !result) {
                        Snackbar.make(binding.contentLayout, R.string.permissions_not_granted_rw, Snackbar.LENGTH_INDEFINITE)
                                .setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AppUtils.openAppSettings(HomeActivity.this);
                                    }
                                }).show();
                    } else {
                        switch (pendingAction) {
                            case actionBgChanger:
                                openSelectImage();
                                break;
                            case actionSticker:
                                openSticker();
                                break;
                            case actionSettings:
                                openSettings();
                                break;
                        }
                    }
                }
            });

    /**
     * Three outcomes: if permission is already granted, the pending screen opens at once; if a
     * rationale is due, a snackbar button launches the request; otherwise the request is launched
     * directly.
     */
    private void requestStoragePermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Snackbar.make(binding.contentLayout, R.string.permissions_not_granted_rw, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.done, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                permissionLauncher.launch(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            }
                        }).show();
            } else {
                permissionLauncher.launch(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        } else {
            switch (pendingAction) {
                case actionBgChanger:
                    openSelectImage();
                    break;
                case actionSticker:
                    openSticker();
                    break;
                case actionSettings:
                    openSettings();
                    break;
            }
        }
    }

    /**
     * This activity is the purchases listener, so purchase results arrive in onPurchasesUpdated.
     * Both connection callbacks are empty, so nothing here waits for the connection or reconnects
     * after it drops.
     */
    public void setupBillingClient() {
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityHomeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.cardBgChanger.setOnClickListener(view -> onBgChangerClicked(view));
        binding.cardCreateCollage.setOnClickListener(view -> onStickerClicked(view));
        binding.actionSettings.setOnClickListener(view -> onSettingsClicked(view));

        // The purchase button is hidden for users already marked premium.
        binding.actionPurchase.setVisibility(BillingHelper.isPremium(this) ? View.GONE : View.VISIBLE);
        binding.actionPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchaseLauncher.launch(new Intent(HomeActivity.this, InAppPurchaseOptionsActivity.class));
            }
        });
        setupBillingClient();

        // Non-premium users get the purchase screen and a bottom banner each time this activity is
        // created.
        if (!BillingHelper.isPremium(this)) {
            purchaseLauncher.launch(new Intent(HomeActivity.this, InAppPurchaseOptionsActivity.class));
            binding.bottomAd.setVisibility(View.VISIBLE);
            BannerAdHelper.loadBanner(this, binding.bottomAd);
        }
        // The flag is captured now, before the delayed check can change it.
        final boolean previouslyPremium = BillingHelper.isPremium(this);

        // The no-argument Handler posts to the current thread's looper, here the main thread, so
        // the check runs on it 3000 ms later.
        new Handler().postDelayed(()->{
            checkSubscription(previouslyPremium);
        },3000);




    }


    /**
     * A null result is logged and ignored. Only OK passes purchases on to
     * BillingHelper.handlePurchases; the other listed codes are only logged, and unlisted codes
     * are ignored.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult == null) {
            Log.wtf(logTag, "onPurchasesUpdated: null BillingResult");
            return;
        }

        responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        String message = "onPurchasesUpdated: responseCode:" + responseCode + ",debugMessage" + debugMessage;
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:

                // A null purchase list is still handed on, leaving that case to handlePurchases.
                if (purchases == null) {
                    BillingHelper.handlePurchases(billingClient, null, this);
                } else {
                    if (purchases.size() > 0) {
                        purchaseFound = true;
                    }
                    BillingHelper.handlePurchases(billingClient, purchases, this);
                }
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.i(logTag, "onPurchasesUpdated: The user already owns this item");

                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                Log.i(logTag, "onPurchasesUpdated: The user does not own this item");
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                Log.e(logTag, "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i(logTag, "onPurchasesUpdated: User canceled the purchase");
                break;

            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                Log.i(logTag, "onPurchasesUpdated: The feature is not supported");
                break;
        }
    }

    /**
     * Callbacks for purchases started from another screen are ignored through the purchaseOrigin
     * check. The local responseCode is the acknowledge result, while this.responseCode is the
     * earlier purchase-update code; AcknowledgeTask receives both. On success, premium and ad-free
     * are set and the app restarts at SplashScreen, with NEW_TASK and CLEAR_TASK clearing the back
     * stack.
     */
    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        if (!BillingHelper.purchaseOrigin.equals(HomeActivity.class.getSimpleName())) {
            return;
        }
        int responseCode = billingResult.getResponseCode();
        String debugMessage = "onAcknowledgePurchaseResponse: responseCode:" + responseCode + ",debugMessage" + billingResult.getDebugMessage();
        // a purchase found in onPurchasesUpdated is treated as successful even if acknowledging failed
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK || purchaseFound) {
            final BillingHelper.AcknowledgeTask acknowledgeTask = new BillingHelper.AcknowledgeTask(HomeActivity.this, this.responseCode, responseCode, true);
            acknowledgeTask.execute();
            BillingHelper.setPremium(HomeActivity.this, true);
            AdManager.setAdFree(true);
            final Intent intent = new Intent(HomeActivity.this, SplashScreen.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            // On failure, only AcknowledgeTask runs, with false; the premium flag is left
            // unchanged.
            final BillingHelper.AcknowledgeTask acknowledgeTask = new BillingHelper.AcknowledgeTask(HomeActivity.this, this.responseCode, responseCode, false);
            acknowledgeTask.execute();
        }
    }
}
