/*
 * Shows the cut-out PNG images from the cut directory in a two-column grid, newest first. A tapped
 * image either goes back to the caller as the result or, when the screen was opened with
 * isCallFromSetting, opens a bottom sheet to delete it, edit it or change its background. The
 * get-started button picks an image: a non-premium user who already has at least one cut is sent
 * to purchase options, and everyone else goes to AICutScreen, whose trimmedPath result raises the
 * stored cut count. A billing client connected in onCreate receives purchase updates, and a
 * successful acknowledgement for a purchase started here marks the user premium, removes ads and
 * restarts the app from SplashScreen.
 */
package com.km.photos.rewamp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.storage.prefs.CollagePrefs;
import app.storage.collage.PickImageContract;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.dexati.adclient.AdManager;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.km.aicut.AICutScreen;
import com.km.aicut.utils.DirectoryPaths;
import com.km.inapppurchase.BillingHelper;
import com.km.inapppurchase.InAppPurchaseOptionsActivity;
import com.km.photos.cutcollage.SplashScreen;
import com.km.photos.cutcollage.freecollage.StickerActivityFreeCollage;
import com.km.photos.cutcollage.layout.ActivityManageCutPhotosBinding;
import com.km.photos.cutcollage.layout.BottomSheetManageCutBinding;
import com.km.photos.rewamp.adapter.ImageUrlAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves as its own grid item listener, purchase-update listener and acknowledgement listener, so
 * all three callback streams arrive on this activity instance.
 */
public class ManageCutPhotosActivity extends AppCompatActivity implements ImageUrlAdapter.OnUrlSelectedListener, PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {

    private ActivityManageCutPhotosBinding binding;

    RecyclerView.LayoutManager layoutManager;
    ImageUrlAdapter adapter;
    /**
     * Read in setupViews and used by onUrlSelected: true opens the options sheet for a tapped
     * item, false returns the path to the caller.
     */
    boolean callFromSetting;
    private BillingClient billingClient;
    /**
     * Becomes true only when an OK purchase update carries at least one purchase, and nothing
     * resets it, so onAcknowledgePurchaseResponse can take its success branch even if the
     * acknowledgement itself is not OK.
     */
    private boolean hasPurchases;
    private String tag = "KM";
    /**
     * Holds the last code seen by onPurchasesUpdated and is passed to AcknowledgeTask beside the
     * acknowledgement's own code; it stays 0 until a purchase update arrives.
     */
    private int responseCode;

    /**
     * Both the system back button and the toolbar navigation end here, so a loaded interstitial is
     * shown before the default handling closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd(this);
        }
        super.onBackPressed();
    }

    private void onBackButtonClicked(View view) {
        onBackPressed();
    }

    /**
     * Reloads the grid only when the delete succeeds, so the list never drops an entry whose file
     * is still on disk; every outcome closes the sheet.
     */
    private void deletePhoto(String path, BottomSheetDialog dialog, View view) {
        File file = new File(path);
        if (file.exists()) {
            boolean deleted = file.delete();
            if (deleted) {
                Toast.makeText(ManageCutPhotosActivity.this, "Item deleted successfully!", Toast.LENGTH_SHORT).show();
                // Rescanning the directory, rather than removing one adapter item, also refreshes
                // the empty-state group when the last photo goes.
                loadCutPhotos();
                dialog.dismiss();
            } else {
                Toast.makeText(ManageCutPhotosActivity.this, "Unable to delete the file!", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        } else {
            Toast.makeText(ManageCutPhotosActivity.this, "file does not exists!", Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        }
    }

    private void onEditClick(String path, BottomSheetDialog dialog, View view) {
        openStickerEditor(path);
        dialog.dismiss();
    }

    private void onChangeBackgroundClick(String path, BottomSheetDialog dialog, View view) {
        startActivity(new Intent(this, BackgroundChangerActivity.class)
                .putExtra("cutPath", path));
        dialog.dismiss();
    }

    /**
     * The sticker editor and the background changer both receive the file under the same "cutPath"
     * extra key.
     */
    private void openStickerEditor(String filePath) {
        startActivity(new Intent(this, StickerActivityFreeCollage.class).putExtra("cutPath",filePath));
    }


    /**
     * Rebuilds the whole path list from disk on every call; a missing directory leaves the list
     * empty, so the adapter is cleared and the empty-state group is shown.
     */
    private void loadCutPhotos() {
        List<String> cutPhotoPaths = new ArrayList<>();
        File cutDir = new File(DirectoryPaths.create(this).cutDir);
        if (cutDir.exists()) {
            File[] files = cutDir.listFiles((dir, name) -> {
                // The name is lowercased so that ".PNG" files match too; files of any other type
                // are skipped.
                name = name.toLowerCase();
                return name.endsWith(".png");   // filtering files
            });
            // newest first
            Arrays.sort(files, (f1, f2) -> {
                // The arguments are swapped to get descending order: files modified at 2000 ms and
                // 1000 ms come out as 2000, then 1000.
                return Long.compare(f2.lastModified(), f1.lastModified());
            });
            for (File file : files) {
                cutPhotoPaths.add(file.getAbsolutePath());
            }
        }

        // adapter must already exist, and setupViews creates it just before its own call to this
        // method.
        adapter.setItems(cutPhotoPaths);
        binding.groupNoCutPhotos.setVisibility(cutPhotoPaths.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Each sheet's three button lambdas capture the tapped path, so every action acts on the item
     * that opened that sheet.
     */
    private void showPhotoOptions(String photoPath) {
        BottomSheetDialog bottomSheet = new BottomSheetDialog(this);
        BottomSheetManageCutBinding sheetBinding = BottomSheetManageCutBinding.inflate(getLayoutInflater());
        bottomSheet.setContentView(sheetBinding.getRoot());
        bottomSheet.show();
        sheetBinding.btnDeleteCut.setOnClickListener(view -> deletePhoto(photoPath, bottomSheet, view));
        sheetBinding.btnCollage.setOnClickListener(view -> onEditClick(photoPath, bottomSheet, view));

        sheetBinding.btnBackgroundChanger.setOnClickListener(view -> onChangeBackgroundClick(photoPath, bottomSheet, view));
    }

    /**
     * Must run after binding is inflated in onCreate. It picks the toolbar title by launch mode,
     * attaches a two-column grid with an empty adapter, and then fills the grid through
     * loadCutPhotos.
     */
    private void setupViews() {
        callFromSetting = getIntent().getBooleanExtra("isCallFromSetting", false);
        if (callFromSetting) {
            binding.toolbarManageCut.setTitle(com.km.photos.cutcollage.R.string.manage_photo);
        } else {
            binding.toolbarManageCut.setTitle(com.km.photos.cutcollage.R.string.recently_cut_photos);
        }
        binding.toolbarManageCut.setNavigationOnClickListener(this::onNavigationBack);

        layoutManager = new GridLayoutManager(this, 2);
        adapter = new ImageUrlAdapter(this, new ArrayList<>(), this);
        binding.rvCutPhotos.setLayoutManager(layoutManager);
        binding.rvCutPhotos.setHasFixedSize(true);
        binding.rvCutPhotos.setAdapter(adapter);
        binding.toolbarManageCut.setNavigationOnClickListener(this::onBackButtonClicked);
        binding.btnGetStarted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The string is the input to PickImageContract, and the chosen Uri arrives in
                // pickImageLauncher's callback.
                pickImageLauncher.launch("Select Image to cut");
            }
        });
        loadCutPhotos();

    }

    private void onNavigationBack(View view) {
        onBackPressed();
    }

    @Override
    public void onUrlSelected(String url) {
        if (callFromSetting) {
            showPhotoOptions(url);
        } else {
            Intent intent = new Intent();
            intent.putExtra("selectedCutPhotoPath", url);
            setResult(RESULT_OK, intent);
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityManageCutPhotosBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupViews();
        // Starting billing here means billingClient exists before purchaseLauncher can hand it to
        // launchPurchase.
        startBillingConnection();
        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd(this);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult == null) {
            Log.wtf(tag, "onPurchasesUpdated: null BillingResult");
            return;
        }
        responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        String message = "onPurchasesUpdated: responseCode:" + responseCode + ",debugMessage" + debugMessage;
        switch (responseCode) {
            case BillingResponseCode.OK:
                if (purchases == null) {
                    BillingHelper.handlePurchases(billingClient, null, this);
                } else {
                    if (purchases.size() > 0) {
                        hasPurchases = true;
                    }
                    BillingHelper.handlePurchases(billingClient, purchases, this);
                }
                break;
            case BillingResponseCode.USER_CANCELED:
                Log.i(tag, "onPurchasesUpdated: User canceled the purchase");
                break;
            case BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.i(tag, "onPurchasesUpdated: The user already owns this item");
                break;
            case BillingResponseCode.DEVELOPER_ERROR:
                Log.e(tag, "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                break;
            case BillingResponseCode.ITEM_NOT_OWNED:
                Log.i(tag, "onPurchasesUpdated: The user does not own this item");
                break;
            case BillingResponseCode.FEATURE_NOT_SUPPORTED:
                Log.i(tag, "onPurchasesUpdated: The feature is not supported");
                break;
        }
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        // only handle purchases started from this screen
        if (!BillingHelper.purchaseOrigin.equals(ManageCutPhotosActivity.class.getSimpleName())) return;

        // Past the screen check, a non-OK acknowledgement counts as a failure only while
        // hasPurchases is false; otherwise AcknowledgeTask runs with success true, premium is
        // stored, ads are removed and the app restarts at SplashScreen.
        int billingResponseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        String message = "onAcknowledgePurchaseResponse: responseCode:" + billingResponseCode + ",debugMessage" + debugMessage;

        if (billingResult.getResponseCode() != BillingResponseCode.OK && !hasPurchases) {
            new BillingHelper.AcknowledgeTask(this, responseCode, billingResponseCode, false).execute();
        } else {
            new BillingHelper.AcknowledgeTask(this, responseCode, billingResponseCode, true).execute();
            BillingHelper.setPremium(this, true);
            AdManager.setAdFree(true);
            Intent intent = new Intent(this, SplashScreen.class);
            // CLEAR_TASK together with NEW_TASK drops every activity in the task, so the app
            // starts fresh in its premium state instead of returning to screens opened before the
            // purchase.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * The client is built with this activity as its purchase listener, so purchase results reach
     * onPurchasesUpdated; the setup and disconnect callbacks are empty, so readiness is not
     * tracked and no reconnect is tried.
     */
    public void startBillingConnection() {
        billingClient = BillingClient.newBuilder(ManageCutPhotosActivity.this).enablePendingPurchases().setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * A null Uri means the picker was cancelled and nothing happens. Otherwise the stored cut
     * count gates free use: with a count of 0, or for a premium user, the image goes to
     * AICutScreen with result_return set; with a count of 1 or more, a non-premium user gets
     * InAppPurchaseOptionsActivity instead.
     */
    private final ActivityResultLauncher<String> pickImageLauncher = registerForActivityResult(new PickImageContract(),
            new ActivityResultCallback<Uri>() {
                @Override
                public void onActivityResult(Uri uri) {
                    if (uri != null) {
                        int count = CollagePrefs.getCutCount(ManageCutPhotosActivity.this);
                        if (!BillingHelper.isPremium(ManageCutPhotosActivity.this) && count > 0) {
                            purchaseLauncher.launch(new Intent(ManageCutPhotosActivity.this, InAppPurchaseOptionsActivity.class));
                        } else {
                            trimLauncher.launch(new Intent(ManageCutPhotosActivity.this, AICutScreen.class)
                                    .setData(uri).putExtra("result_return", true));
                        }
                    }
                }
            }
    );

    /**
     * Needs RESULT_OK and a non-null data intent. A missing purchaseType falls back to a fixed
     * product id. The payload is set before either branch, so the later acknowledgement passes
     * this screen's check, and the restore type restores purchases instead of starting a purchase
     * flow.
     */
    private final ActivityResultLauncher<Intent> purchaseLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == RESULT_OK) {
                        Intent data = result.getData();
                        if (data != null) {
                            String type = data.getStringExtra("purchaseType");
                            if (type == null) {
                                type = "copypaste.freetrial.weekly01";
                            }
                            BillingHelper.purchaseOrigin = ManageCutPhotosActivity.class.getSimpleName();
                            if (type.equals("copypaste.restore")) {
                                BillingHelper.restorePurchases(ManageCutPhotosActivity.this);
                            } else {
                                BillingHelper.launchPurchase(billingClient, ManageCutPhotosActivity.this, type, ManageCutPhotosActivity.this);
                            }
                        }
                    }
                }
            });

    /**
     * The count rises only when the cut screen returns RESULT_OK with a trimmedPath extra, for
     * example from 0 to 1, after which a non-premium user's next pick goes to purchase options;
     * the grid then reloads to show the new file.
     */
    private final ActivityResultLauncher<Intent> trimLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                if (result.getData().hasExtra("trimmedPath")) {
                    int count = CollagePrefs.getCutCount(ManageCutPhotosActivity.this);
                    CollagePrefs.setCutCount(ManageCutPhotosActivity.this, count + 1);
                    loadCutPhotos();
                }
            }
        }
    });
}
