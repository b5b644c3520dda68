/*
 * Lets the user pick a background from a downloaded pack and previews the cut-out on it.
 * `onCreate` lists the pack's frames folder in a horizontal list, takes the first file as
 * `bgPath`, and waits for the sticker view's first layout before loading it. Each background load
 * fits the bitmap into the sticker view and then loads the cut-out preview, which adds the sticker
 * held in `DataHolder`. Tapping a list item replaces `bgPath` and reloads; the select button, or a
 * search result, returns `bgPath` to the caller.
 */
package com.km.photos.rewamp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dexati.adclient.AdManager;
import com.km.photos.cutcollage.R;
import com.km.photos.cutcollage.k.BitmapSticker;
import com.km.photos.cutcollage.layout.ActivityBackgroundPackViewBinding;
import com.km.photos.rewamp.adapter.SelectImageAdapter;
import com.km.photos.rewamp.model.DownloadItem;
import com.km.photos.rewamp.util.DataHolder;
import app.storage.FilePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BackgroundPackViewActivity extends AppCompatActivity implements SelectImageActivity.OnImagePathSelectedListener {
    private ActivityBackgroundPackViewBinding binding;
    private DownloadItem category;
    private int canvasWidth, canvasHeight;
    private String bgPath, cutPath;
    /**
     * Registered as a field initialiser since launchers must be registered before the activity
     * starts. A search result carrying `bgPath` is passed straight to this screen's caller; any
     * other outcome leaves the screen open.
     */
    private final ActivityResultLauncher<Intent> searchLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == RESULT_OK) {
                if (result.getData().hasExtra("bgPath")) {
                    setResult(RESULT_OK, new Intent().putExtra("bgPath", result.getData().getStringExtra("bgPath")));
                    finish();
                }
            }
        }
    });

    private void openBackgroundSearch() {

        // The pack's url is the category key given to the search screen.
        searchLauncher.launch(new Intent(this, BackgroundSearchActivity.class).putExtra("frame_category", category.getUrl()));

    }

    private void loadBackground() {
        // `preload` has no view target, so the bitmap is used only inside `onResourceReady`; a
        // non-bitmap drawable leaves the sticker view unchanged.
        Glide.with(this).load(bgPath).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                if (e != null)
                    e.printStackTrace();
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if (resource instanceof BitmapDrawable) {
                    Bitmap bgBitmap = ((BitmapDrawable) resource).getBitmap();

                    binding.stickerView.fitBitmap(bgBitmap);
                    // Runs only after the background is fitted, because the cut-out's size is
                    // taken from `getFrameRect`.
                    loadCutPreview();
                    return true;
                }
                return false;
            }
        }).preload();
    }

    private void loadCutPreview() {
        // Requests the cut-out at 80% of the frame, so a 1000x800 frame gives an 800x640 override,
        // with `fitCenter` keeping the aspect ratio.
        Glide.with(this).load(cutPath).override((int) (binding.stickerView.getFrameRect().width() * 0.8f), (int) (binding.stickerView.getFrameRect().height() * 0.8f)).fitCenter().listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                if (e != null)
                    e.printStackTrace();
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // The loaded drawable is not used; the load only gates adding the sticker an
                // earlier screen put in `DataHolder`. If nothing is held, nothing is added.
                Object held = DataHolder.getInstance().getData();
                if (held != null) {
                    BitmapSticker cutSticker = (BitmapSticker) held;
                    binding.stickerView.addObject(cutSticker);
                    binding.stickerView.invalidate();
                }
                return false;
            }
        }).preload();
    }

    private void finishWithSelection(View view) {
        setResult(RESULT_OK, new Intent().putExtra("bgPath", bgPath));
        finish();
    }

    @Override
    public void onPathSelected(String path) {
        bgPath = path;
        loadBackground();
    }

    @Override
    public void onBackPressed() {

        // Shows an ad if one is ready, then closes with no result set.
        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd(this);
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityBackgroundPackViewBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;

        }

        // The pack arrives serialised under "data", and `cutPath` names the cut-out image.
        category = (DownloadItem) intent.getSerializableExtra("data");
        binding.toolbarBgPack.setTitle(getString(R.string.select_bg_placeholder, category.getName()));
        cutPath = intent.getStringExtra("cutPath");
        // Pack images sit in a frames folder under a subfolder named by the pack url. If that
        // folder is absent, no list is shown and `bgPath` stays null.
        File framesDir = new File(FilePaths.create(this).bgPackDir + File.separator + category.getUrl(), "frames");
        if (framesDir.exists()) {
            File[] files = framesDir.listFiles();
            List<String> paths = new ArrayList<>();

            // `listFiles` returns files in no guaranteed order; the first one listed becomes the
            // initial choice.
            for (File file : files) {
                paths.add(file.getAbsolutePath());
            }
            bgPath = paths.get(0);
            SelectImageAdapter adapter = new SelectImageAdapter(this, paths, BackgroundPackViewActivity.this);
            binding.rvBg.setLayoutManager(new LinearLayoutManager(BackgroundPackViewActivity.this, LinearLayoutManager.HORIZONTAL, false));
            binding.rvBg.setAdapter(adapter);

        }

        binding.stickerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once, so the background loads a single time, after the sticker view
                // has a measured size.
                binding.stickerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                canvasWidth = binding.stickerView.getWidth();
                canvasHeight = binding.stickerView.getHeight();
                loadBackground();
            }
        });

        binding.btnSelectBg.setOnClickListener(this::finishWithSelection);
        binding.toolbarBgPack.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_search) {
                    openBackgroundSearch();
                }
                return false;
            }
        });
        binding.toolbarBgPack.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd(this);
        }


    }
}
