/*
 * Runs the home screen. It builds two rows of option buttons with two cross-promotion video slots
 * mixed in, and it sends each button, drawer item and permission result to the screen for that
 * feature. Below Android Q, each feature first goes through a storage-permission check whose
 * request code is the same number that is later switched on to start it. The option lists must be
 * built before the rows, and the rows before the promo loader, because each step reads what the
 * one before filled. Promo data comes from a cache or a server on a background task, and each
 * video slot is shown or downloaded on the UI thread.
 */
package com.km.photos.cutcollage;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Display;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.km.aicut.utils.NetworkUtils;
import com.km.photos.cutcollage.autocollageservice.AutoCollageScheduler;
import com.km.photos.cutcollage.autocollageservice.receivers.AutoCollageReceiver;
import com.km.photos.cutcollage.crosspromo.AdLoadCallback;
import com.km.photos.cutcollage.crosspromo.AdVideoLoader;
import com.km.photos.cutcollage.crosspromo.CrossPromoGate;
import com.km.photos.cutcollage.crosspromo.CrossPromoLoader;
import com.km.photos.cutcollage.framescollages.FramesActivity;
import com.km.photos.cutcollage.freecollage.StickerActivityFreeCollage;
import com.km.photos.cutcollage.helpview.HelpCutActivity;
import com.km.photos.cutcollage.model.AdItem;
import com.km.photos.cutcollage.model.CrossPromoList;
import com.km.photos.cutcollage.model.OptionItem;
import com.km.photos.facebookcover.FacebookCoverActivity;
import com.dexati.adclient.AdManager;
import com.dexati.adclient.BannerAdHelper;
import lib.image.cache.BitmapCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class MainActivity extends AppCompatActivity {
    /**
     * Kept so the back button and the drawer item handler can close the drawer.
     */
    private DrawerLayout drawerLayout;
    /**
     * Licence string taken from the most recent picker result and passed on to the next screen; it
     * is reset to null on every activity result.
     */
    private String licence;

    /**
     * Image path from the result for request code 300, later passed to the help screen as its
     * "url" extra.
     */
    String filePath;
    /**
     * Mode flags set just before a feature starts and read afterwards when a result comes back. At
     * most one of the two is true after startCut or startCreateCollage.
     */
    private boolean isCut = false;
    private boolean isCollage;
    /**
     * Launch count read from the "launchNumber" intent extra, and 0 when the extra is missing. At
     * 0 the ad slots keep fixed positions and no promo data is loaded.
     */
    public static int launchNumber;

    private String titleText;
    /**
     * Promo list shared between the background loader, showAdSlot and the download callback. It
     * stays null when nothing was loaded.
     */
    private CrossPromoList crossPromoData;
    /**
     * Tells onPostExecute whether the data just came from the server, which means videos must be
     * downloaded, or from the cache, which means the slots can be shown straight away.
     */
    private boolean loadedFromServer;
    /**
     * Holds the two inflated promo layouts in the order they were added. setupHomeOptions always
     * fills both, because its two ad positions differ and both lie in 0..5.
     */
    private final View[] adViews = new View[2];
    /**
     * Index of the next option item to place. It advances only when an option layout actually
     * receives an item.
     */
    private int addedAdViews;
    private int optionIndex;
    private ArrayList<OptionItem> optionItems;
/**
 * Pixel height of the default display, stored statically when the activity is created.
 */
static int screenHeight;
    /**
     * Every option view carries its icon's drawable id as its tag, so the same id picks the action
     * to run. A tag that matches none of the four cases does nothing.
     */
    public View.OnClickListener optionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int tag = (Integer) view.getTag();
            switch (tag) {
                case R.drawable.selector_button_your_creation:
                    onViewCreations(view);
                    break;
                case R.drawable.selector_buttonpaste:
                    onPaste(view);
                    break;
                case R.drawable.selector_facebook:
                    onFacebookCover(view);
                    break;
                case R.drawable.selector_replicate_mirror:
                    onReplicateMirror(view);
                    break;
            }
        }
    };

    /**
     * Inflates one cell into the given row. An ad layout goes into the next free adViews slot, and
     * its content is filled later by showAdSlot. Otherwise the next option item's icon, label, tag
     * and click listener are applied. Once both ad slots are taken, a further ad request falls
     * into the option branch. An option cell added after all items are used is attached empty.
     */
    private void addOptionView(int parentId, int layoutId, boolean isAdLayout) {
        LinearLayout parent = (LinearLayout) findViewById(parentId);
        View view = getLayoutInflater().inflate(layoutId, parent, false);
        if (!isAdLayout || addedAdViews >= adViews.length) {
            if (optionIndex < optionItems.size()) {
                ImageButton imageButton = view.findViewById(R.id.imageButton_option);
                TextView text = view.findViewById(R.id.textView_option);
                imageButton.setImageResource(optionItems.get(optionIndex).iconRes);
                text.setText(optionItems.get(optionIndex).label);
                imageButton.setTag(optionItems.get(optionIndex).iconRes);
                text.setTag(optionItems.get(optionIndex).iconRes);
                text.setOnClickListener(optionClickListener);
                imageButton.setOnClickListener(optionClickListener);
                optionIndex++;
            }
        } else {
            adViews[addedAdViews] = view;
            addedAdViews++;
        }
        // The cell is attached even when it got no option item, so each row always ends up with
        // three cells.
        parent.addView(view);
    }

    /**
     * Checks the permission for this process rather than trusting the grant array, so a grant made
     * elsewhere, for example in settings, also counts.
     */
    private boolean hasStoragePermission() {
        return checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Opens this app's system details page, where the user can grant permissions by hand after a
     * denial.
     */
    public static void openAppSettings(Activity activity) {
        Intent in = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        in.addCategory(Intent.CATEGORY_DEFAULT);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(in);
    }

    /**
     * Loads promo data off the main thread, then fills the two ad slots. Must run after
     * setupHomeOptions, because onPreExecute touches both adViews entries.
     */
    private void loadCrossPromoAds() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Both slots stay hidden until a video is known to be playable.
                adViews[0].setVisibility(View.GONE);
                adViews[1].setVisibility(View.GONE);

            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // On the first launch nothing is fetched, so crossPromoData stays null and
                    // onPostExecute hides both slots.
                    if (launchNumber > 0) {
                        // A cache that is non-empty and not expired avoids a network call.
                        // Clearing the cache to "" in onEmpty forces the server path next time.
                        if (!TextUtils.isEmpty(Prefs.getCrossPromoCache(MainActivity.this)) && !CrossPromoGate.isExpired(MainActivity.this)) {
                            loadedFromServer = false;
                            crossPromoData = CrossPromoLoader.loadFromCache(MainActivity.this, "https://cdn3.photoapps.example/crosspromoads/cross.json");
                        } else {
                            loadedFromServer = true;
                            crossPromoData = CrossPromoLoader.loadFromServer(MainActivity.this, "https://cdn3.photoapps.example/crosspromoads/cross.json");
                            // If the server fetch returns null, the cache is used instead, and the
                            // flag is lowered so the cached paths are shown without a fresh
                            // download.
                            if (crossPromoData == null) {
                                loadedFromServer = false;
                                crossPromoData = CrossPromoLoader.loadFromCache(MainActivity.this, "https://cdn3.photoapps.example/crosspromoads/cross.json");
                            }
                        }
                    }
                } catch (Throwable ignored) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // loadedFromServer is true only after a successful server fetch. In that case each
                // entry goes through loadAdItem, which downloads the video first and only then
                // shows the slot.
                if (loadedFromServer) {
                    if (crossPromoData != null && crossPromoData.ads != null && crossPromoData.ads.size() > 0) {
                        for (int i = 0 ; i < crossPromoData.ads.size();i++){
                            loadAdItem(crossPromoData.ads.get(i),i);
                        }
                    } else {
                        //show normal ui
                        adViews[0].setVisibility(View.GONE);
                        adViews[1].setVisibility(View.GONE);

                    }
                } else {
                    // Cached entries go straight to showAdSlot. That method downloads a video only
                    // when its file is missing or empty. Entries with an index above 1 match
                    // neither slot and do nothing.
                    if (crossPromoData != null && crossPromoData.ads != null && crossPromoData.ads.size() > 0) {
                        for (int i = 0 ; i < crossPromoData.ads.size();i++){
                            final int index = i;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showAdSlot(index);
                                }
                            });
                        }
                    } else {
                        adViews[0].setVisibility(View.GONE);
                        adViews[1].setVisibility(View.GONE);

                    }
                }
            }
        }.execute();
    }

    /**
     * Cut mode goes through the image picker. The chosen image comes back in onActivityResult
     * under request code 200.
     */
    private void startCut() {
        isCut = true;
        isCollage = false;
        titleText = getString(R.string.cut_title);
        pickImage();
    }

    /**
     * The collage screen is started with an empty "url", so it opens with no image already loaded.
     */
    private void startCreateCollage() {
        isCollage = true;
        isCut = false;
        titleText = getString(R.string.create_collage_title);

        Intent intent = new Intent();

        intent.setClass(MainActivity.this, StickerActivityFreeCollage.class);
        intent.putExtra("url", "");
        intent.putExtra("titleKey", titleText);
        intent.putExtra("iscut", isCut);
        intent.putExtra("iscollage", isCollage);
        startActivity(intent);
    }

    private void startFacebookCover() {
        Intent facintent = new Intent(MainActivity.this, FacebookCoverActivity.class);
        startActivity(facintent);
    }

    private void startFrames() {
        Intent intent = new Intent(MainActivity.this, FramesActivity.class);
        startActivity(intent);
    }

    /**
     * Tries the market: scheme first. When no app handles it, ActivityNotFoundException switches
     * to the web page for the same package id.
     */
    private void openStoreListing(String packageId) {
        try {
            startActivity(new android.content.Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageId)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new android.content.Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageId)));
        }
    }

    /**
     * With a missing or empty gallery folder, the StartScreen is shown instead of the editor.
     * Otherwise the gallery editor opens in mirror mode through the "isMirror" extra.
     */
    private void startMirrorEdit() {
        File filedir = new File(BitmapCache.getInstance(this).galleryFolder);
        if (!filedir.exists() || filedir.listFiles().length <= 0) {
            Intent intent = new Intent(MainActivity.this, StartScreen.class);
            startActivity(intent);
        } else {
            Intent intent1 = new Intent();

            intent1.setClass(MainActivity.this, EditGalleryActivity.class);
            intent1.putExtra("isMirror", true);
            startActivity(intent1);
        }
    }

    /**
     * Same folder check as startMirrorEdit, but the gallery editor opens without the mirror extra.
     */
    private void startGalleryEdit() {
        File filedir = new File(BitmapCache.getInstance(this).galleryFolder);
        if (!filedir.exists() || filedir.listFiles().length <= 0) {
            Intent intent = new Intent(MainActivity.this, StartScreen.class);
            startActivity(intent);
        } else {
            Intent intent1 = new Intent();

            intent1.setClass(MainActivity.this, EditGalleryActivity.class);
            startActivity(intent1);
        }
    }

    /**
     * An empty creations path, a missing folder or an empty folder all lead to StartScreen2. Only
     * a non-empty folder opens the image list.
     */
    private void openCreations() {
        String folder = BitmapCache.getInstance(MainActivity.this).creationsFolder;
        File filedir = new File(folder);
        if (folder.length() > 0) {
            if (!filedir.exists() || filedir.listFiles().length <= 0) {
                Intent intent = new Intent(MainActivity.this, StartScreen2.class);
                startActivity(intent);
            } else {
                Intent intent1 = new Intent(MainActivity.this, ImageListActivity.class);
                startActivity(intent1);
            }
        } else {
            Intent intent = new Intent(MainActivity.this, StartScreen2.class);
            startActivity(intent);
        }
    }

    /**
     * Single entry point for features that need storage below Android Q. actionId is used both as
     * the permission request code and as the switch key, so onRequestPermissionsResult must handle
     * the same numbers. For example, 401 either starts the cut flow now, or comes back as
     * requestCode 401 after the dialog.
     */
    private void handlePermissionAction(final int actionId) {
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // From Android Q on the drawer's actions, like the buttons', need no storage permission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // When the system says an explanation is due, the request waits until the user presses
            // the snackbar's action. Otherwise the dialog is shown at once.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Snackbar snackbar = Snackbar.make(findViewById(R.id.LinearLayout1), R.string.permissions_not_granted_rw, Snackbar.LENGTH_INDEFINITE).setAction(R.string.done, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityCompat.requestPermissions(MainActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                actionId);
                    }
                });
                snackbar.show();
            } else {
                // No explanation needed, we can request the permission.
                permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MainActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            actionId);
                }

            }
        } else {
            // Reached when the permission is held, or on Android Q and above. Numbers not listed
            // here do nothing.
            switch (actionId) {
                case 458:
                    startMirrorEdit();
                    break;
                case 411:
                    startGalleryEdit();
                    break;
                case 463:
                    openCreations();
                    break;
                case 401:
                    startCut();
                    break;
                case 423:
                    startCreateCollage();
                    break;
                case 431:
                    startFacebookCover();
                    break;
                case 443:
                    startFrames();
                    break;
            }


        }

    }

    /**
     * Shows slot pos, which must be 0 or 1, if its video file exists and is non-empty. The video
     * loops, and a touch opens the store listing of that entry's package. If the file is missing,
     * the video is downloaded first, and loadAdItem calls this again when it finishes. An empty
     * path leaves the slot as it is.
     */
    private void showAdSlot(int pos) {
if (crossPromoData.ads.size() > 0) {
    if (pos == 0) {
        AdItem item = crossPromoData.ads.get(pos);
        VideoView videoView = adViews[0].findViewById(R.id.video_view_ad);
        if (!TextUtils.isEmpty(item.path)) {
            File file = new File(item.path);
            if (file.exists() && file.length() > 0) {
                adViews[0].setVisibility(View.VISIBLE);
                videoView.setVideoURI(Uri.parse(item.path));
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        mediaPlayer.setLooping(true);
                        videoView.start();
                    }
                });
                // On a playback error only the video view is hidden, not the whole slot. Returning
                // false also lets the player run its default error handling.
                videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                        videoView.setVisibility(View.GONE);
                        return false;
                    }
                });
                videoView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            openStoreListing(crossPromoData.ads.get(0).packageId);
                        }

                        // Returning true consumes the whole gesture, so the VideoView's own touch
                        // handling never runs.
                        return true;
                    }
                });
            } else {
                // File missing or empty: download it. The callback replaces this entry and calls
                // showAdSlot again.
                loadAdItem(item, 0);
            }
        }
    }
} else {
    // An empty list hides slot 0. When the list has only one entry, slot 1 is hidden by the check
    // below.
    adViews[0].setVisibility(View.GONE);

}
        if (crossPromoData.ads.size() > 1) {
            if (pos == 1) {
                AdItem item = crossPromoData.ads.get(pos);
                VideoView videoView = adViews[1].findViewById(R.id.video_view_ad);
                if (!TextUtils.isEmpty(item.path)) {
                    File file = new File(item.path);
                    if (file.exists() && file.length() > 0) {
                        adViews[1].setVisibility(View.VISIBLE);
                        videoView.setVideoURI(Uri.parse(item.path));
                        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer) {
                                mediaPlayer.setLooping(true);
                                videoView.start();
                            }
                        });
                        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                                videoView.setVisibility(View.GONE);
                                return false;
                            }
                        });
                        videoView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                    openStoreListing(crossPromoData.ads.get(1).packageId);
                                }

                                return true;
                            }
                        });
                    } else {
                        loadAdItem(item,1);
                    }
                }
            }
        } else {
            adViews[1].setVisibility(View.GONE);

        }

    }

    /**
     * The label and drawable arrays are matched by index, so both must keep the same length and
     * order. The drawable ids become the tags that optionClickListener switches on.
     */
    private void initOptions() {
        optionItems = new ArrayList<>();
        String[] labels = {getString(R.string.label_facebook_cover),
                getString(R.string.label_pastephoto),
                getString(R.string.label_replicate_mirror),
                getString(R.string.share_activity_label)};
        int[] drawables = {
                R.drawable.selector_facebook,
                R.drawable.selector_buttonpaste,
                R.drawable.selector_replicate_mirror,
                R.drawable.selector_button_your_creation
        };
        for (int i = 0; i < labels.length; i++) {
            OptionItem optionItem = new OptionItem();
            optionItem.label = labels[i];
            optionItem.iconRes = drawables[i];
            optionItems.add(optionItem);
        }
    }

    /**
     * Places six cells, three per row: four options and two ad slots. The ad positions are fixed
     * at 4 and 5 on the first launch and chosen at random, but always distinct, later on. For
     * example, positions 1 and 4 give row one option, ad, option and row two option, ad, option.
     * The options are filled in list order.
     */
    private void setupHomeOptions() {
        int adPosition1 = 4;
        int adPosition2 = 5;
        if (launchNumber > 0) {
            Random random = new Random();
            adPosition1 = random.nextInt(6);
            adPosition2 = random.nextInt(6);
            // Draws again until the positions differ. Otherwise only one ad slot would be created,
            // and adViews[1] would stay null for the loader.
            while (adPosition1 == adPosition2) {
                adPosition2 = random.nextInt(6);
            }
        }

        for (int i = 0; i < 6; i++) {
            if (i < 3) {
                if (i == adPosition1 || i == adPosition2) {
                    addOptionView(R.id.bottomicons, R.layout.layout_cross_promotion_ad, true);
                } else {
                    addOptionView(R.id.bottomicons, R.layout.layout_home_screen_option, false);
                }

            } else {
                if (i == adPosition1 || i == adPosition2) {
                    addOptionView(R.id.bottomicons3, R.layout.layout_cross_promotion_ad, true);
                } else {
                    addOptionView(R.id.bottomicons3, R.layout.layout_home_screen_option, false);
                }

            }
        }
    }

    private void shareApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        String appPackageName = getPackageName();
        intent.setType("text/plain");
        // The package name is joined straight onto the share link text, followed by referrer query
        // parameters, so the share_link string must end where a package id can follow.
        String sharingString = getString(R.string.shared_by_dexati) + " " + getString(R.string.share_link)
                + appPackageName + "&referrer=utm_source%3Dsocialsharehome%26utm_medium%3Dgenericshare";
        intent.putExtra(Intent.EXTRA_TEXT, " " + sharingString);
        startActivity(Intent.createChooser(intent,
                getString(R.string.lbl_share_img)));
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared first, so a licence from an earlier result is never sent along with a new one.
        licence = null;
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 200:
                    try {
                        if (data != null) {
                            Uri selectedImage = data.getData();
                            if (data.getStringExtra("licence") != null) {
                                licence = data.getStringExtra("licence");
                            }
                            Intent intent = new Intent();

                            // The target class is set only in cut mode. In other modes the intent
                            // carries only data and extras.
                            if (isCut) {
                                intent.setClass(MainActivity.this, CutActivity.class);
                            }
                            intent.setData(selectedImage);
                            intent.putExtra("iscut", isCut);
                            intent.putExtra("licence", licence);
                            intent.putExtra("iscollage", isCollage);

                            startActivity(intent);
                        } else {
                            setResult(RESULT_CANCELED);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 300:
                    try {
                        if (data != null) {
                            filePath = data.getStringExtra("path");
                            if (data.getStringExtra("licence") != null) {
                                licence = data.getStringExtra("licence");
                            }
                            Intent intent = new Intent();
                            // Mirrors the 200 case, but with a file path instead of a content Uri,
                            // and the help screen as the target.
                            if (isCut) {
                                intent.setClass(MainActivity.this, HelpCutActivity.class);
                            }
                            intent.putExtra("url", filePath);
                            intent.putExtra("iscut", isCut);
                            intent.putExtra("licence", licence);
                            intent.putExtra("iscollage", isCollage);

                            startActivity(intent);
                        } else {
                            setResult(RESULT_CANCELED);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

            }
        }
    }

    /**
     * Starts the plain gallery editor directly on Android Q and above. Below Q it goes through the
     * permission check with code 411.
     */
    public void onAdvanced(View buttonView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startGalleryEdit();
        } else {
            handlePermissionAction(411);
        }
    }

    @Override
    public void onBackPressed() {
        // The drawer is closed first. Otherwise a loaded interstitial is shown in place of
        // leaving, and the default back action runs only when no ad is ready.
        if (drawerLayout.isDrawerOpen(findViewById(R.id.nav_view))) {
            drawerLayout.closeDrawers();
        } else {
            if (AdManager.isAdLoaded(getApplication())) {
                AdManager.showAd(this);
            } else
                super.onBackPressed();
        }
    }

    /**
     * Puts the screen in cut mode first, so openHelp sends iscut=true and iscollage=false.
     */
    public void onClickHelp(View buttonView) {
        isCut = true;
        isCollage = false;
        openHelp();
    }

    public void onClickSetting(View buttonView) {
        Intent settingIntent = new Intent(this, SettingScreen.class);
        startActivity(settingIntent);

    }

    /**
     * Order matters here. The options are built before setupHomeOptions, which reads them.
     * launchNumber is read before setupHomeOptions and loadCrossPromoAds, which both branch on it.
     * The home cells are added before the promo loader, which reads adViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_with_nav);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        initOptions();
        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                launchNumber = getIntent().getExtras().getInt("launchNumber");
            }
        }
        Display display = getWindowManager().getDefaultDisplay();
        screenHeight = display.getHeight();
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);

        drawerToggle.syncState();


        // Each drawer item closes the drawer and maps to the same permission codes as the buttons.
        // An id matches at most one branch across the two chains, and returning true marks the
        // item as selected.
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                menuItem.setChecked(true);
                drawerLayout.closeDrawers();
                int id = menuItem.getItemId();
                if (id == R.id.itcopyphotos) {
                    handlePermissionAction(401);
                } else if (id == R.id.ittrimedges) {
                    handlePermissionAction(411);
                } else if (id == R.id.itcreatecollages) {
                    handlePermissionAction(423);
                }


                if (id == R.id.itfacebookcover) {
                    handlePermissionAction(431);
                } else if (id == R.id.itframecollages) {
                    handlePermissionAction(443);
                } else if (id == R.id.itreplicatemirror) {
                    handlePermissionAction(458);
                } else if (id == R.id.nav_share) {
                    shareApp();
                } else if (id == R.id.nav_privacy_policy) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.photoapps.example/privacy1android.html"));
                    startActivity(browserIntent);

                }
                return true;

            }
        });
        // The interstitial is loaded early, so onBackPressed can show it when ready.
        if (AdManager.shouldLoadAd(getApplication())) {
            // build and load an ad.
            AdManager.loadAd();
        }
        BannerAdHelper.loadBanner(this, findViewById(R.id.adViewBottom), 3);
        setupHomeOptions();
        loadCrossPromoAds();

    }

    public void onCreateCollage(View buttonView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startCreateCollage();

        } else {
            handlePermissionAction(423);
        }
    }

    public void onCut(View buttonView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startCut();
        } else {
            handlePermissionAction(401);
        }
    }


    /**
     * Same pattern as the other button handlers: direct start on Android Q and above, the
     * permission path with its own code below Q.
     */
    public void onFacebookCover(View buttonView) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startFacebookCover();
        } else {
            handlePermissionAction(431);
        }
    }

    /**
     * Despite its name, this handler opens the frames screen, code 443.
     */
    public void onPaste(View buttonView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startFrames();
        } else {
            handlePermissionAction(443);
        }
    }

    public void onReplicateMirror(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startMirrorEdit();
        } else {
            handlePermissionAction(458);
        }
    }

    /**
     * Each code matches one from handlePermissionAction. If the permission is now held, that
     * feature starts. Otherwise an indefinite snackbar offers to open the app settings, because a
     * request may no longer show a dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        Snackbar snackbar;
        switch (requestCode) {
            case 458:
                if (hasStoragePermission()) {
                    startMirrorEdit();
                } else {
                    snackbar = Snackbar.make(findViewById(R.id.LinearLayout1), R.string.permissions_not_granted_rw, Snackbar.LENGTH_INDEFINITE).setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openAppSettings(MainActivity.this);
                        }
                    });
                    snackbar.show();
                }
                break;
            case 443:
                if (hasStoragePermission()) {
                    startFrames();
                } else {
                    snackbar = Snackbar.make(findViewById(R.id.LinearLayout1), R.string.permissions_not_granted_rw, Snackbar.LENGTH_INDEFINITE).setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openAppSettings(MainActivity.this);
                        }
                    });
                    snackbar.show();
                }
                break;
            case 431:
                if (hasStoragePermission()) {
                    startFacebookCover();
                } else {
                    snackbar = Snackbar.make(findViewById(R.id.LinearLayout1), R.string.permissions_not_granted_rw, Snackbar.LENGTH_INDEFINITE).setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openAppSettings(MainActivity.this);
                        }
                    });
                    snackbar.show();
                }
                break;
            case 423:
                if (hasStoragePermission()) {
                    startCreateCollage();
                } else {
                    snackbar = Snackbar.make(findViewById(R.id.LinearLayout1), R.string.permissions_not_granted_rw, Snackbar.LENGTH_INDEFINITE).setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openAppSettings(MainActivity.this);
                        }
                    });
                    snackbar.show();
                }
                break;
            case 411:
                if (hasStoragePermission()) {
                    startGalleryEdit();
                } else {
                    snackbar = Snackbar.make(findViewById(R.id.LinearLayout1), R.string.permissions_not_granted_rw, Snackbar.LENGTH_INDEFINITE).setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openAppSettings(MainActivity.this);
                        }
                    });
                    snackbar.show();
                }
                break;
            case 401:
                if (hasStoragePermission()) {
                    startCut();
                } else {
                    snackbar = Snackbar.make(findViewById(R.id.LinearLayout1), R.string.permissions_not_granted_rw, Snackbar.LENGTH_INDEFINITE).setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openAppSettings(MainActivity.this);
                        }
                    });
                    snackbar.show();
                }
                break;
            case 463:
                if (hasStoragePermission()) {
                    openCreations();
                } else {
                    snackbar = Snackbar.make(findViewById(R.id.LinearLayout1), R.string.permissions_not_granted_rw, Snackbar.LENGTH_INDEFINITE).setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openAppSettings(MainActivity.this);
                        }
                    });
                    snackbar.show();
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * saveReady is raised again on every return to this screen. The flag stored through
     * AutoCollageScheduler makes the alarm get scheduled only once, not on every resume.
     */
    @Override
    protected void onResume() {
        CutActivity.saveReady = true;
        if (!AutoCollageScheduler.isScheduled(this)) {
            AutoCollageScheduler.setScheduled(this, true);
            AutoCollageReceiver.scheduleAlarm(this);
        }
        super.onResume();
    }

    /**
     * Code 463 is only reached from this handler, through the creations option button.
     */
    public void onViewCreations(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            openCreations();
        } else {
            handlePermissionAction(463);
        }
    }

    /**
     * Forwards the current mode flags, filePath and licence. The last two may still be null if no
     * picker result has arrived.
     */
    public void openHelp() {
        Intent intent = new Intent();
        intent.setClass(this, HelpCutActivity.class);
        intent.putExtra("url", filePath);
        intent.putExtra("iscut", isCut);
        intent.putExtra("licence", licence);
        intent.putExtra("iscollage", isCollage);
        startActivity(intent);
    }

    /**
     * Uses one specific installed gallery package unless the user prefers the default picker. If
     * no activity resolves the intent, nothing is launched, and no result ever reaches
     * onActivityResult.
     */
    public void pickImage() {
        if (AppUtils.isPackageInstalled(getApplicationContext(), "com.google.android.apps.photos")
                && !Prefs.isDefaultPickerPreferred(this)) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setPackage("com.google.android.apps.photos");
            intent.setType("image/*");
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, 200);
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, 200);
            }
        }
    }
    /**
     * Downloads the video for one entry on the shared thread pool, and only when a network is
     * available. Without one, the slot simply stays hidden. A finished download replaces the list
     * entry at position and shows that slot on the UI thread.
     */
    public void loadAdItem(AdItem adItem , final int position) {
        if (NetworkUtils.isNetworkAvailable(MainActivity.this)) {

            new AdVideoLoader(MainActivity.this, adItem,
                    adItem.path, position, new AdLoadCallback() {
                @Override
                public void onLoaded(AdItem adItem, int position) {
                    crossPromoData.ads.set(position, adItem);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showAdSlot(position);
                        }
                    });
                }


                @Override
                public void onEmpty() {
                    // An empty response clears the cache string, so the next launch fetches from
                    // the server.
                    Prefs.setCrossPromoCache(MainActivity.this, "");
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


}
