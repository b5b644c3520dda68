/*
 * Lets the user pick one of five frame packs, downloading each pack on demand and then opening the
 * frame picker for it. A tap handler starts a download through FrameDownloader, shows a circular
 * progress bar and hides that pack's download icon. On success the pack's image paths are
 * collected, its frames.txt is parsed into the static CategoryData.frames list, and
 * FrameSelectionScreen is launched with the paths and a category code. updateDownloaderVisibility
 * re-checks every pack whenever the screen resumes or a download ends, and the isResumed flag
 * stops navigation while the activity is paused.
 */
package com.km.photos.cutcollage.framescollages;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.km.photos.cutcollage.FileUtils;
import com.km.photos.cutcollage.R;
import com.km.photos.cutcollage.freecollage.data.CategoryData;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.dexati.adclient.AdManager;
import com.dexati.adclient.BannerAdHelper;

public class FramesActivity extends AppCompatActivity {
    /**
     * One bar per pack, looked up in initProgressBars; every start*Download method dereferences
     * these, so they must be bound in onCreate before any tap is handled.
     */
    private CircularProgressBar waterfallProgress;
    private CircularProgressBar forestProgress;
    private CircularProgressBar beachProgress;
    private CircularProgressBar natureProgress;
    private CircularProgressBar wildProgress;
    /**
     * Created in onCreate with the no-argument constructor, so it is bound to the thread that runs
     * onCreate; showNetworkError posts its toast through it.
     */
    Handler handler;
    /**
     * Set true in onResume and false in onPause; openFrameSelection only launches the picker while
     * this is true.
     */
    private boolean isResumed;

    private void initProgressBars() {
        this.waterfallProgress = findViewById(R.id.progress_waterfall);
        this.forestProgress = findViewById(R.id.progress_forest);
        this.beachProgress = findViewById(R.id.progress_beach);
        this.natureProgress = findViewById(R.id.progress_nature);
        this.wildProgress = findViewById(R.id.progress_wild);
    }

    /**
     * Builds the picker intent for one downloaded pack: arrayList becomes the filePathList extra,
     * frameCategory the frame_category extra, and file is the pack folder holding frames.txt.
     */
    private void openFrameSelection(ArrayList<String> arrayList, File file, int frameCategory) {
        // If the activity is paused or the pack folder lookup returned null, nothing happens at
        // all: no frame list is built, CategoryData is left alone and no screen opens.
        if (isResumed && file != null) {
            final String absolutePath = file.getAbsolutePath();
            // The frame list is built from the pack's definition file, before the intent is
            // sent, so the picker sees the list for this category.
            List<FrameItem> frameList = FrameListLoader.loadFrames(FileUtils.readFile(getApplicationContext(), absolutePath + File.separator + "frames.txt"), file);
            Intent intent = new Intent(this, FrameSelectionScreen.class);
            intent.putExtra("isCollage", true);
            intent.putExtra("frame_category", frameCategory);
            intent.putStringArrayListExtra("filePathList", arrayList);
            // CategoryData.frames is static state shared with other screens; the previous list is
            // emptied first and then replaced by the list for this pack.
            List<FrameItem> frames = CategoryData.frames;
            if (frames != null) {
                frames.clear();
            }
            CategoryData.frames = frameList;
            startActivity(intent);
        }
    }

    /**
     * Shows a pack's download icon and separator only when its images cannot be found: a non-null
     * result from a FrameDownloader get*Images call hides both views, a null result shows them.
     * All work runs inside runOnUiThread, so download callbacks may call this from any thread.
     */
    private void updateDownloaderVisibility() {
        runOnUiThread(new Runnable() {
            public void run() {
                FrameDownloader frameDownloader = new FrameDownloader();
                if (frameDownloader.getWaterfallImages(FramesActivity.this.getApplicationContext()) != null) {
                    FramesActivity.this.findViewById(R.id.imageview_waterfall_downloader).setVisibility(View.GONE);
                    FramesActivity.this.findViewById(R.id.imageview_seprator_waterfall).setVisibility(View.GONE);
                } else {
                    FramesActivity.this.findViewById(R.id.imageview_waterfall_downloader).setVisibility(View.VISIBLE);
                    FramesActivity.this.findViewById(R.id.imageview_seprator_waterfall).setVisibility(View.VISIBLE);
                }
                if (frameDownloader.getForestImages(FramesActivity.this.getApplicationContext()) != null) {
                    FramesActivity.this.findViewById(R.id.imageview_forest_downloader).setVisibility(View.GONE);
                    FramesActivity.this.findViewById(R.id.imageview_seprator_forest).setVisibility(View.GONE);
                } else {
                    FramesActivity.this.findViewById(R.id.imageview_forest_downloader).setVisibility(View.VISIBLE);
                    FramesActivity.this.findViewById(R.id.imageview_seprator_forest).setVisibility(View.VISIBLE);
                }
                if (frameDownloader.getBeachImages(FramesActivity.this.getApplicationContext()) != null) {
                    FramesActivity.this.findViewById(R.id.imageview_beach_downloader).setVisibility(View.GONE);
                    FramesActivity.this.findViewById(R.id.imageview_seprator_beach).setVisibility(View.GONE);
                } else {
                    FramesActivity.this.findViewById(R.id.imageview_beach_downloader).setVisibility(View.VISIBLE);
                    FramesActivity.this.findViewById(R.id.imageview_seprator_beach).setVisibility(View.VISIBLE);
                }
                if (frameDownloader.getNatureImages(FramesActivity.this.getApplicationContext()) != null) {
                    FramesActivity.this.findViewById(R.id.imageview_nature_downloader).setVisibility(View.GONE);
                    FramesActivity.this.findViewById(R.id.imageview_seprator_nature).setVisibility(View.GONE);
                } else {
                    FramesActivity.this.findViewById(R.id.imageview_nature_downloader).setVisibility(View.VISIBLE);
                    FramesActivity.this.findViewById(R.id.imageview_seprator_nature).setVisibility(View.VISIBLE);
                }
                // The last pack returns early once its views are hidden, so the VISIBLE calls
                // after this block only run when the wild images are missing.
                if (frameDownloader.getWildImages(FramesActivity.this.getApplicationContext()) != null) {
                    FramesActivity.this.findViewById(R.id.imageview_wild_animal_downloader).setVisibility(View.GONE);
                    FramesActivity.this.findViewById(R.id.imageview_seprator_animal).setVisibility(View.GONE);
                    return;
                }
                FramesActivity.this.findViewById(R.id.imageview_wild_animal_downloader).setVisibility(View.VISIBLE);
                FramesActivity.this.findViewById(R.id.imageview_seprator_animal).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Starts the beach pack download: the progress bar appears and the download icon is hidden
     * before the request starts, so the user cannot tap it again while it runs.
     */
    public void startBeachDownload() {
        this.beachProgress.setVisibility(View.VISIBLE);
        findViewById(R.id.imageview_beach_downloader).setVisibility(View.GONE);
        final FrameDownloader frameDownloader = new FrameDownloader();
        frameDownloader.downloadBeachFrames(this, new FrameDownloader.DownloadCallback() {
            // On success the icons are refreshed, the bar hidden, and the folder's files gathered
            // into a path list for the picker.
            @Override
            public void onSuccess(String str) {
                FramesActivity.this.updateDownloaderVisibility();
                FramesActivity.this.beachProgress.setVisibility(View.GONE);
                File[] beachImages = frameDownloader.getBeachImages(FramesActivity.this.getApplicationContext());
                ArrayList arrayList = new ArrayList();
                if (beachImages != null && beachImages.length > 0) {
                    for (int i = 0; i < beachImages.length; i++) {
                        // Any path containing ".db" or ".DB" anywhere is skipped, so a file such
                        // as folder/x.db is not offered as a frame while folder/x.png is.
                        if (!beachImages[i].getAbsolutePath().contains(".db") && !beachImages[i].getAbsolutePath().contains(".DB")) {
                            arrayList.add(beachImages[i].getAbsolutePath());
                        }
                    }
                }
                // Category code 103 identifies this pack to the picker; the other packs pass 101,
                // 102, 104 and 105.
                FramesActivity.this.openFrameSelection(arrayList, frameDownloader.getBeachFolder(FramesActivity.this.getApplicationContext()), 103);
            }

            // A failed download only shows the network toast; the progress bar and icons are left
            // for onComplete to reset.
            @Override
            public void onFailure() {
                FramesActivity.this.showNetworkError();
            }

            // The downloader reports an int that is cast to float for the bar, so a report of 42
            // sets the bar to 42.0.
            @Override
            public void onProgress(int i) {
                FramesActivity.this.beachProgress.setProgress((float) i);
            }

            // Runs after the download ends either way; it re-checks every pack's icon and hides
            // this bar on the UI thread, so after a failure the download icon reappears if the
            // pack is still missing.
            @Override
            public void onComplete() {
                if (FramesActivity.this.beachProgress != null) {
                    FramesActivity.this.updateDownloaderVisibility();
                    FramesActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            FramesActivity.this.beachProgress.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }, false);
    }

    /**
     * Same flow as the beach download for the forest pack, passing category code 102 to the
     * picker.
     */
    public void startForestDownload() {
        final FrameDownloader frameDownloader = new FrameDownloader();
        this.forestProgress.setVisibility(View.VISIBLE);
        findViewById(R.id.imageview_forest_downloader).setVisibility(View.GONE);
        // The trailing false argument is passed identically by all five download methods.
        frameDownloader.downloadForestFrames(this, new FrameDownloader.DownloadCallback() {
            @Override
            public void onSuccess(String str) {
                FramesActivity.this.updateDownloaderVisibility();
                FramesActivity.this.forestProgress.setVisibility(View.GONE);
                File[] forestImages = frameDownloader.getForestImages(FramesActivity.this.getApplicationContext());
                ArrayList arrayList = new ArrayList();
                if (forestImages != null && forestImages.length > 0) {
                    for (int i = 0; i < forestImages.length; i++) {
                        if (!forestImages[i].getAbsolutePath().contains(".db") && !forestImages[i].getAbsolutePath().contains(".DB")) {
                            arrayList.add(forestImages[i].getAbsolutePath());
                        }
                    }
                }
                FramesActivity.this.openFrameSelection(arrayList, frameDownloader.getForestFolder(FramesActivity.this.getApplicationContext()), 102);
            }

            @Override
            public void onFailure() {
                FramesActivity.this.showNetworkError();
            }

            @Override
            public void onProgress(int i) {
                FramesActivity.this.forestProgress.setProgress((float) i);
            }

            @Override
            public void onComplete() {
                if (FramesActivity.this.forestProgress != null) {
                    FramesActivity.this.updateDownloaderVisibility();
                    FramesActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            FramesActivity.this.forestProgress.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }, false);
    }

    /**
     * Same flow for the nature pack with category code 104.
     */
    public void startNatureDownload() {
        this.natureProgress.setVisibility(View.VISIBLE);
        findViewById(R.id.imageview_nature_downloader).setVisibility(View.GONE);
        final FrameDownloader frameDownloader = new FrameDownloader();
        frameDownloader.downloadNatureFrames(this, new FrameDownloader.DownloadCallback() {
            @Override
            public void onSuccess(String str) {
                FramesActivity.this.updateDownloaderVisibility();
                FramesActivity.this.natureProgress.setVisibility(View.GONE);
                File[] natureImages = frameDownloader.getNatureImages(FramesActivity.this.getApplicationContext());
                ArrayList arrayList = new ArrayList();
                if (natureImages != null && natureImages.length > 0) {
                    for (int i = 0; i < natureImages.length; i++) {
                        if (!natureImages[i].getAbsolutePath().contains(".db") && !natureImages[i].getAbsolutePath().contains(".DB")) {
                            arrayList.add(natureImages[i].getAbsolutePath());
                        }
                    }
                }
                FramesActivity.this.openFrameSelection(arrayList, frameDownloader.getNatureFolder(FramesActivity.this.getApplicationContext()), 104);
            }

            @Override
            public void onFailure() {
                FramesActivity.this.showNetworkError();
            }

            @Override
            public void onProgress(int i) {
                FramesActivity.this.natureProgress.setProgress((float) i);
            }

            @Override
            public void onComplete() {
                if (FramesActivity.this.natureProgress != null) {
                    // Here the bar is hidden before the icons are refreshed; both are posted to
                    // the UI thread, so the order has no visible effect.
                    FramesActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            FramesActivity.this.natureProgress.setVisibility(View.GONE);
                        }
                    });
                    FramesActivity.this.updateDownloaderVisibility();
                }
            }
        }, false);
    }

    /**
     * Same flow for the waterfall pack with category code 101.
     */
    public void startWaterfallDownload() {
        final FrameDownloader frameDownloader = new FrameDownloader();
        this.waterfallProgress.setVisibility(View.VISIBLE);
        findViewById(R.id.imageview_waterfall_downloader).setVisibility(View.GONE);
        frameDownloader.downloadWaterfallFrames(this, new FrameDownloader.DownloadCallback() {
            @Override
            public void onSuccess(String str) {
                FramesActivity.this.updateDownloaderVisibility();
                FramesActivity.this.waterfallProgress.setVisibility(View.GONE);
                File[] waterfallImages = frameDownloader.getWaterfallImages(FramesActivity.this.getApplicationContext());
                ArrayList arrayList = new ArrayList();
                if (waterfallImages != null && waterfallImages.length > 0) {
                    for (int i = 0; i < waterfallImages.length; i++) {
                        if (!waterfallImages[i].getAbsolutePath().contains(".db") && !waterfallImages[i].getAbsolutePath().contains(".DB")) {
                            arrayList.add(waterfallImages[i].getAbsolutePath());
                        }
                    }
                }
                // If the download succeeded but getWaterfallFolder returns null,
                // openFrameSelection does nothing and the user stays on this screen.
                FramesActivity.this.openFrameSelection(arrayList, frameDownloader.getWaterfallFolder(FramesActivity.this.getApplicationContext()), 101);
            }

            @Override
            public void onFailure() {
                FramesActivity.this.showNetworkError();
            }

            @Override
            public void onProgress(int i) {
                FramesActivity.this.waterfallProgress.setProgress((float) i);
            }

            @Override
            public void onComplete() {
                if (FramesActivity.this.waterfallProgress != null) {
                    FramesActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            FramesActivity.this.waterfallProgress.setVisibility(View.GONE);
                        }
                    });
                    FramesActivity.this.updateDownloaderVisibility();
                }
            }
        }, false);
    }

    /**
     * Same flow for the wild animal pack with category code 105.
     */
    public void startWildDownload() {
        this.wildProgress.setVisibility(View.VISIBLE);
        findViewById(R.id.imageview_wild_animal_downloader).setVisibility(View.GONE);
        final FrameDownloader frameDownloader = new FrameDownloader();
        frameDownloader.downloadWildFrames(this, new FrameDownloader.DownloadCallback() {
            @Override
            public void onSuccess(String str) {
                FramesActivity.this.updateDownloaderVisibility();
                FramesActivity.this.wildProgress.setVisibility(View.GONE);
                File[] wildImages = frameDownloader.getWildImages(FramesActivity.this.getApplicationContext());
                ArrayList arrayList = new ArrayList();
                if (wildImages != null && wildImages.length > 0) {
                    for (int i = 0; i < wildImages.length; i++) {
                        if (!wildImages[i].getAbsolutePath().contains(".db") && !wildImages[i].getAbsolutePath().contains(".DB")) {
                            arrayList.add(wildImages[i].getAbsolutePath());
                        }
                    }
                }
                FramesActivity.this.openFrameSelection(arrayList, frameDownloader.getWildFolder(FramesActivity.this.getApplicationContext()), 105);
            }

            @Override
            public void onFailure() {
                FramesActivity.this.showNetworkError();
            }

            @Override
            public void onProgress(int i) {
                FramesActivity.this.wildProgress.setProgress((float) i);
            }

            @Override
            public void onComplete() {
                if (FramesActivity.this.wildProgress != null) {
                    FramesActivity.this.updateDownloaderVisibility();
                    FramesActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            FramesActivity.this.wildProgress.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }, false);
    }

    /**
     * Posts through the handler instead of calling Toast directly, so it can be called from a
     * download callback; handler is null until onCreate runs.
     */
    protected void showNetworkError() {
        this.handler.post(new Runnable() {
            public void run() {
                Toast.makeText(FramesActivity.this.getApplicationContext(), FramesActivity.this.getString(R.string.check_ntwrk), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Tap handlers take a single View and are public, the form Android's XML onClick attribute
     * requires; each one just starts its pack's download.
     */
    public void onAnimal(View view) {
        startWildDownload();
    }

    /**
     * Shows an interstitial, when ads are enabled, before the default back handling finishes the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (AdManager.isAdEnabled(getApplication())) {
            AdManager.showAd();
        }
        super.onBackPressed();
    }

    public void onBeache(View view) {
        startBeachDownload();
    }

    /**
     * Binds the layout and progress bars, loads the bottom banner and shows an interstitial when
     * ads are enabled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frames);
        // Must be created before any download can fail, since showNetworkError posts to it.
        this.handler = new Handler();
        initProgressBars();
        BannerAdHelper.loadBanner((FrameLayout) findViewById(R.id.adViewBottom), this);
        if (AdManager.isAdEnabled(getApplication())) {
            AdManager.showAd();
        }
    }

    public void onForest(View view) {
        startForestDownload();
    }

    public void onNature(View view) {
        startNatureDownload();
    }

    /**
     * Clearing the flag first means a download that finishes while the activity is in the
     * background does not open the picker.
     */
    @Override
    protected void onPause() {
        this.isResumed = false;
        super.onPause();
    }

    /**
     * Refreshes the icons first, so a pack downloaded while the activity was paused shows as
     * available when it returns, and then allows navigation again.
     */
    @Override
    protected void onResume() {
        updateDownloaderVisibility();
        this.isResumed = true;
        super.onResume();
    }

    public void onWaterfall(View view) {
        startWaterfallDownload();
    }
}
