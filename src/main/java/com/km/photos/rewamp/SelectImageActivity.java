/*
 * Lets the user pick an image for background changing. Recent cut-out PNGs are listed newest first
 * and reopen directly, while a gallery pick or a camera capture first goes through AICutScreen.
 * Gallery and camera results pass the same gate: a non-premium user whose stored launch count is
 * above zero is sent to the purchase options screen instead. A cutout that returns a trimmedPath
 * opens BackgroundChangerActivity, raises the launch count and finishes this screen. Purchases
 * chosen on the options screen run through the BillingClient built in setupBilling. An
 * acknowledged purchase marks the user premium, turns ads off and restarts the app at
 * SplashScreen.
 */
package com.km.photos.rewamp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.dexati.adclient.AdManager;
import com.km.aicut.AICutScreen;
import com.km.aicut.utils.DirectoryPaths;
import com.km.inapppurchase.BillingHelper;
import com.km.inapppurchase.InAppPurchaseOptionsActivity;
import com.km.photos.cutcollage.R;
import com.km.photos.cutcollage.SplashScreen;
import com.km.photos.cutcollage.layout.SelectImageBinding;
import com.km.photos.rewamp.adapter.SimpleImageAdapter;

import app.storage.FilePaths;
import app.storage.collage.TakePictureContract;
import app.storage.prefs.CollagePrefs;
import app.storage.collage.PickImageContract;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The activity is its own purchase and acknowledgement listener, so every billing result started
 * from here comes back to the two callbacks below.
 */
public class SelectImageActivity extends AppCompatActivity implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {
    SelectImageBinding binding;
    /**
     * Content URI of the file given to the camera. It is kept in a field because
     * takePhotoLauncher's callback receives only a success flag and still needs this URI to start
     * the cutout, and in the saved instance state, since the process may be killed while the
     * camera app is in front.
     */
    private Uri photoUri;

    /**
     * Set when an OK purchase update carries at least one purchase. onAcknowledgePurchaseResponse
     * then treats the purchase as successful even when the acknowledgement itself did not return
     * OK.
     */
    private boolean hasPurchasedItems;
    private BillingClient billingClient;
    /**
     * Last response code seen by onPurchasesUpdated, passed to AcknowledgeTask together with the
     * acknowledgement's own code.
     */
    private int billingResponseCode;

    private String tag=SelectImageActivity.class.getSimpleName();

    /**
     * Opens a recent cut from the horizontal list, then finishes so this picker is not left behind
     * the background changer.
     */
    private void openBackgroundChanger(String path) {
        startActivity(new Intent(this, BackgroundChangerActivity.class).putExtra("cutPath", path));
        finish();
    }


    private void onPickFromGalleryClick(View view) {
        pickImageLauncher.launch(getString(R.string.select_image_for_change_bg));
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Does nothing when no app can handle image capture or when the output file cannot be created,
     * because the IOException is swallowed and photoFile stays null.
     */
    private void onCameraClick(View view) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // error occurred while creating the File
            }
            if (photoFile != null) {
                // The authority is the package name plus ".FileProvider", so it must match the
                // provider declared for the app. The camera app writes the full image into this
                // URI.
                photoUri = FileProvider.getUriForFile(this, getPackageName() + ".FileProvider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                takePhotoLauncher.launch(photoUri);
            }
        }
    }

    /**
     * Lists the cut directory's PNGs and also wires every click listener on the screen, so it must
     * run after the binding is inflated.
     */
    private void loadCutPhotos() {
        List<String> validCutPhotoList = new ArrayList<>();

        File cutDir = new File(DirectoryPaths.create(this).cutDir);

        if (cutDir.exists()) {

            // Names are lower-cased before the check, so both ".png" and ".PNG" files are kept.
            File[] files = cutDir.listFiles((dir, name) -> name.toLowerCase().endsWith(".png"));
            // Sorts in descending lastModified order. A file stamped 2000 ms comes before one
            // stamped 1000 ms, so the newest cut is first.
            Arrays.sort(files, (o1, o2) -> Long.compare(o2.lastModified(), o1.lastModified()));
            for (File file1 : files) {
                validCutPhotoList.add(file1.getAbsolutePath());
            }
        }

        // With no cuts, the whole recent group, view-all button included, is hidden.
        if (validCutPhotoList.size() == 0) {
            binding.group.setVisibility(View.GONE);
        } else {
            binding.group.setVisibility(View.VISIBLE);
        }

        binding.rvRecentCut.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        binding.rvRecentCut.setAdapter(new SimpleImageAdapter(this, validCutPhotoList, path -> openBackgroundChanger(path)));
        binding.cardGallery.setOnClickListener(this::onPickFromGalleryClick);
        binding.cardCamera.setOnClickListener(this::onCameraClick);
        binding.viewAllCutPhotos.setOnClickListener(this::onManageClick);
        binding.ivClose.setOnClickListener(this::onBackClick);
    }

    /**
     * isCallFromSetting false opens the manager for picking. Its chosen path comes back through
     * managePhotosLauncher to onCutPhotoSelected.
     */
    private void onManageClick(View view) {
        Intent intent = new Intent(this, ManageCutPhotosActivity.class);
        intent.putExtra("isCallFromSetting", false);
        managePhotosLauncher.launch(intent);
    }

    /**
     * createTempFile adds a random number after the prefix, so two captures in the same second
     * still get distinct names of the form Photo_<yyyyMMdd_HHmmss>_<n>.jpg.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String imageFileName = "Photo_" + timeStamp + "_";
        File dir = new File(FilePaths.create(this).cameraOutputDir);
        // mkdirs also creates missing parents. Its result is not checked, so a failure only
        // surfaces as the IOException from createTempFile.
        if (!dir.exists())
            dir.mkdirs();
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                dir         /* directory */
        );

        return image;
    }

    /**
     * The string argument is the title passed to PickImageContract. A null uri, meaning nothing
     * was picked, does nothing.
     */
    private final ActivityResultLauncher<String> pickImageLauncher =
            registerForActivityResult(new PickImageContract(), new ActivityResultCallback<Uri>() {
                @Override
                public void onActivityResult(Uri uri) {
                    if (uri != null) {
                        // The count is raised only in cutLauncher after a finished cutout, so a
                        // free user gets exactly one. With a count of 0 the cutout opens; with a
                        // count of 1 the purchase screen opens instead.
                        int launchCount = CollagePrefs.getCutCount(SelectImageActivity.this);
                        if (!BillingHelper.isPremium(SelectImageActivity.this) && launchCount > 0)
                            purchaseLauncher.launch(new Intent(SelectImageActivity.this, InAppPurchaseOptionsActivity.class));
                        else
                            cutLauncher.launch(new Intent(SelectImageActivity.this, AICutScreen.class).setData(uri).putExtra("result_return", true));
                    }
                }
            });
    /**
     * The contract reports only success. The image itself is at photoUri, which onCameraClick sets
     * before launching.
     */
    private final ActivityResultLauncher<Uri> takePhotoLauncher =
            registerForActivityResult(new TakePictureContract(), new ActivityResultCallback<Boolean>() {
                @Override
                public void onActivityResult(Boolean result) {
                    if (result != null && result) {
                        int launchCount = CollagePrefs.getCutCount(SelectImageActivity.this);
                        if (!BillingHelper.isPremium(SelectImageActivity.this) && launchCount > 0)
                            purchaseLauncher.launch(new Intent(SelectImageActivity.this, InAppPurchaseOptionsActivity.class));
                        else
                            cutLauncher.launch(new Intent(SelectImageActivity.this, AICutScreen.class).setData(photoUri).putExtra("result_return", true));
                    }
                }
            });
    /**
     * Results that are not RESULT_OK, or that lack data or a trimmedPath extra, leave the user
     * here with the count unchanged.
     */
    private final ActivityResultLauncher<Intent> cutLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == RESULT_OK && result.getData() != null &&
                            result.getData().hasExtra("trimmedPath")) {
                        startActivity(new Intent(SelectImageActivity.this, BackgroundChangerActivity.class)
                                .putExtra("cutPath", result.getData().getStringExtra("trimmedPath")));
                        int launchCount = CollagePrefs.getCutCount(SelectImageActivity.this);
                        // Counting only finished cutouts means a cancelled cutout does not use up
                        // the free try.
                        CollagePrefs.setCutCount(SelectImageActivity.this, launchCount + 1);
                        finish();
                    }
                }
            });
    private final ActivityResultLauncher<Intent> managePhotosLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onCutPhotoSelected);

    /**
     * Shows an interstitial, if one is loaded, before the normal back handling closes the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (AdManager.isAdReady(getApplication()))
            AdManager.showAd(this);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = SelectImageBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("photoUri");
        }
        // LinkMovementMethod makes the link in the HTML disclaimer tappable. The privacy URL fills
        // the placeholder in the string resource.
        binding.tvDisclaimer.setMovementMethod(new LinkMovementMethod());
        binding.tvDisclaimer.setText(Html.fromHtml(getString(R.string.photo_processing_disclaimer,"https://www.company.example/privacycloudbasic.html")));
        loadCutPhotos();
        // Creates billingClient, which purchaseLauncher's callback later hands to launchPurchase.
        // The connection callbacks are empty, so nothing waits for setup to finish.
        setupBilling();
        if (AdManager.isAdReady(getApplication()))
            AdManager.showAd(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("photoUri", photoUri);
    }

    /**
     * Acts on the option chosen on the purchase screen. A missing purchaseType falls back to the
     * weekly free-trial id, and the restore id starts a restore instead of a purchase.
     */
    private final ActivityResultLauncher<Intent> purchaseLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();
                if (data != null) {
                    String purchaseType = data.getStringExtra("purchaseType");
                    if (purchaseType == null) purchaseType = "copypaste.freetrial.weekly01";
                    // Marks this screen as the origin of the purchase.
                    // onAcknowledgePurchaseResponse returns early when the shared payload names a
                    // different screen.
                    BillingHelper.purchaseOrigin = SelectImageActivity.class.getSimpleName();
                    if (purchaseType.equals("copypaste.restore")) {
                        BillingHelper.restorePurchases(SelectImageActivity.this);
                    } else {
                        BillingClient instance = billingClient;
                        SelectImageActivity ctx = SelectImageActivity.this;
                        BillingHelper.launchPurchase(instance, ctx, purchaseType, ctx);
                    }
                }
            }
        }
    });


    /**
     * Called by billingClient because this activity was set as its listener. Only an OK code
     * passes purchases on to BillingHelper; the other listed codes are just logged.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult == null) {
            Log.wtf(tag, "onPurchasesUpdated: null BillingResult");
            return;
        }

        // Stored before the switch so a later acknowledgement can report the code to
        // AcknowledgeTask.
        billingResponseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        String logMessage = "onPurchasesUpdated: responseCode:" + billingResponseCode + ",debugMessage" + debugMessage;

        switch (billingResponseCode) {
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                Log.e(tag, "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                Log.i(tag, "onPurchasesUpdated: The feature is not supported");
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.i(tag, "onPurchasesUpdated: The user already owns this item");
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                Log.i(tag, "onPurchasesUpdated: The user does not own this item");
                break;
            case BillingClient.BillingResponseCode.OK:
                if (purchases == null) {
                    BillingHelper.handlePurchases(billingClient, null, this);
                } else {
                    // A null or empty purchase list still reaches handlePurchases but leaves
                    // hasPurchasedItems unchanged.
                    if (purchases.size() > 0)
                        hasPurchasedItems = true;
                    BillingHelper.handlePurchases(billingClient, purchases, this);
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i(tag, "onPurchasesUpdated: User canceled the purchase");
                break;
        }
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

        // developerPayload is static and shared, so acknowledgements begun by another screen are
        // ignored here.
        if (!BillingHelper.purchaseOrigin.equals(SelectImageActivity.class.getSimpleName()))
            return;
        int responseCode = billingResult.getResponseCode();
        String logMessage = "onAcknowledgePurchaseResponse: responseCode:" + responseCode + ",debugMessage" + billingResult.getDebugMessage();

        // Either an OK acknowledgement or a prior non-empty OK update counts as success.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK || hasPurchasedItems) {
            new BillingHelper.AcknowledgeTask(this, billingResponseCode, responseCode, true).execute();
            BillingHelper.setPremium(this, true);
            AdManager.setAdFree(true);
            Intent jumpMainActivity = new Intent(SelectImageActivity.this, SplashScreen.class);
            // NEW_TASK with CLEAR_TASK drops the whole back stack, so the app restarts from
            // SplashScreen in the premium state.
            jumpMainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(jumpMainActivity);
            finish();
        } else {
            new BillingHelper.AcknowledgeTask(this, billingResponseCode, responseCode, false).execute();
        }
    }

    /**
     * Registers this activity as the purchase listener, so onPurchasesUpdated receives every
     * purchase result.
     */
    public void setupBilling() {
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

    /**
     * Reached from managePhotosLauncher. The chosen path becomes cutPath, just as a tap in the
     * recent list does.
     */
    private void onCutPhotoSelected(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {
                String path = data.getStringExtra("selectedCutPhotoPath");
                startActivity(new Intent(SelectImageActivity.this, BackgroundChangerActivity.class).putExtra("cutPath", path));
                finish();
            }
        }
    }

    /**
     * Single-method callback that receives a chosen image path.
     */
    public interface OnImagePathSelectedListener {
        void onPathSelected(String path);
    }
}
