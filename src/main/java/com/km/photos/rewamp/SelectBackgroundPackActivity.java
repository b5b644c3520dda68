/*
 * Lets the user choose a background image and returns its absolute path to the caller as "bgPath"
 * with RESULT_OK. Four fixed packs are listed, and choosing a pack or the search icon opens
 * another screen whose "bgPath" result is passed straight back. The gallery card turns the picked
 * image into a file through ImageCopyTask. The camera card captures into a newly created file
 * whose path waits in currentPhotoPath until the capture result arrives. The caller's "cutPath"
 * extra is forwarded to the pack view screen.
 */
package com.km.photos.rewamp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.storage.FilePaths;
import app.storage.collage.PickImageContract;
import app.storage.collage.TakePictureContract;

import com.km.aicut.utils.ImageCopyTask;
import com.km.photos.cutcollage.layout.SelectBackgroundBinding;
import com.km.photos.rewamp.adapter.CollageDownloadAdapter;
import com.km.photos.rewamp.model.DownloadItem;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SelectBackgroundPackActivity extends AppCompatActivity implements CollageDownloadAdapter.OnCollageSelectedListener {

    private SelectBackgroundBinding binding;
    private String className = getClass().getSimpleName();
    private CollageDownloadAdapter adapter;

    /**
     * Goes ahead only when a camera app resolves the intent and the output file could be created;
     * the FileProvider Uri, whose authority is the package name plus ".FileProvider", is what
     * cameraLauncher hands on as the capture target.
     */
    private void onTakePhotoClick(View view) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                Uri photoURI = FileProvider.getUriForFile(this,
                        getPackageName() + ".FileProvider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                cameraLauncher.launch(photoURI);
            }
        }
    }

    /**
     * The gallery, camera, pack and search paths all end here, so each returns its result the same
     * way and closes the screen.
     */
    private void returnBackgroundPath(String bgPath) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("bgPath", bgPath);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    private final ActivityResultLauncher<String> pickBackgroundLauncher = registerForActivityResult(new PickImageContract(), new ActivityResultCallback<Uri>() {
        @Override
        public void onActivityResult(Uri uri) {
            // A null Uri means the picker was cancelled; otherwise the listener receives the
            // imported output File, and that file's absolute path is returned rather than the
            // content Uri; a failed copy returns nothing.
            if (uri != null) {
                ImageCopyTask task = new ImageCopyTask(SelectBackgroundPackActivity.this, uri, new ImageCopyTask.ResultCallback() {
                    @Override
                    public void onResult(Uri uri, File outputFile, boolean success) {
                        if (success) returnBackgroundPath(outputFile.getAbsolutePath());
                    }
                });
                task.execute();
            }
        }
    });
    /**
     * Set by createImageFile before the camera starts and read when the capture result arrives; it
     * is the path of the file the camera writes into. It is kept in the saved instance state, since
     * the process may be killed while the camera app is in front.
     */
    private String currentPhotoPath;

    private final ActivityResultLauncher<Uri> cameraLauncher = registerForActivityResult(new TakePictureContract(), new ActivityResultCallback<Boolean>() {
        @Override
        public void onActivityResult(Boolean isCaptured) {
            // A null or false result means no photo was taken, and nothing is returned to the
            // caller.
            if (isCaptured != null) {
                if (isCaptured) {
                    returnBackgroundPath(currentPhotoPath);
                }
            }
        }
    });

    /**
     * The timestamp prefix plus the characters createTempFile adds keeps names unique even for two
     * shots in the same second. If the directory still can't be created, createTempFile throws an
     * IOException, which the caller catches, leaving photoFile null.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String imageFileName = "Photo_" + timeStamp + "_";
        File outDir = new File(FilePaths.create(this).cameraOutputDir);
        if (!outDir.exists()) {
            outDir.mkdirs();
        }
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                outDir      /* directory */
        );

        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (com.dexati.adclient.AdManager.isAdReady(getApplication())) {
            com.dexati.adclient.AdManager.showAd(this);
        }
        super.onBackPressed();
    }

    private void onSearchClick(View view) {
        Intent intent = new Intent(this, BackgroundSearchActivity.class);
        searchLauncher.launch(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = SelectBackgroundBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        if (savedInstanceState != null) {
            currentPhotoPath = savedInstanceState.getString("currentPhotoPath");
        }
        List<DownloadItem> items = new ArrayList<>();
        items.add(new DownloadItem(com.km.photos.cutcollage.R.drawable.waterfall_thumb, this.getResources().getString(com.km.photos.cutcollage.R.string.water_fall), "waterfall"));
        items.add(new DownloadItem(com.km.photos.cutcollage.R.drawable.beach_thumb, getString(com.km.photos.cutcollage.R.string.txt_beach), "beach"));
        items.add(new DownloadItem(com.km.photos.cutcollage.R.drawable.nature_thumb, getString(com.km.photos.cutcollage.R.string.nature), "nature"));
        items.add(new DownloadItem(com.km.photos.cutcollage.R.drawable.travel_thumb, getString(com.km.photos.cutcollage.R.string.travel), "travel"));
        // Each pack's url is used as an entry name under bgPackDir, and setDownloaded receives
        // whether that entry already exists on disk.
        File root = new File(FilePaths.create(this).bgPackDir);
        for (DownloadItem downloadItem : items) {
            File outFile = new File(root, downloadItem.getUrl());
            downloadItem.setDownloaded(outFile.exists());
        }
        adapter = new CollageDownloadAdapter(this, items, this);
        binding.rvBgPack.setLayoutManager(new LinearLayoutManager(this));
        binding.rvBgPack.setAdapter(adapter);
        binding.cardCamera.setOnClickListener(this::onTakePhotoClick);
        binding.cardGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickBackgroundLauncher.launch("Select background");
            }
        });
        binding.ivClose.setOnClickListener(this::onBackClick);
        setContentView(binding.getRoot());
        binding.ivSearch.setOnClickListener(this::onSearchClick);
        if (com.dexati.adclient.AdManager.isAdReady(getApplication())) {
            com.dexati.adclient.AdManager.showAd(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("currentPhotoPath", currentPhotoPath);
    }

    @Override
    public void onCollageSelected(DownloadItem item) {
        // Returns early while the activity is being torn down, so no screen is started from an
        // activity that is going away.
        if ((this.isDestroyed() || this.isFinishing())) {
            return;
        }

        Intent intent = new Intent(this, BackgroundPackViewActivity.class);
        intent.putExtra("data", item);
        intent.putExtra("cutPath", getIntent().getStringExtra("cutPath"));
        // Launched through searchLauncher so that a background chosen inside the pack comes back
        // along the same "bgPath" route as search.
        searchLauncher.launch(intent);
    }

    /**
     * Shared by the search screen and the pack view screen: any RESULT_OK result carrying "bgPath"
     * is relayed to the caller, and this screen closes.
     */
    private final ActivityResultLauncher<Intent> searchLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == RESULT_OK) {
                        Intent data = result.getData();
                        if (data.hasExtra("bgPath")) {
                            returnBackgroundPath(result.getData().getStringExtra("bgPath"));
                        }
                    }
                }
            });
}
