/*
 * Shows a picture in an EffectsView, lets the user apply one of a fixed set of colour effects from
 * a horizontal list, and writes the shown picture to a file when done. onCreate reads the input
 * path, save path and orientation from the intent, loads the source bitmap, fills the effect list
 * and prepares the progress dialog. EffectTask shows that dialog while an effect runs off the UI
 * thread. Every effect is applied to the unchanged sourceBitmap, so effects replace each other
 * rather than stack. The done button saves whatever EffectsView holds and returns RESULT_OK or
 * RESULT_CANCELED to the caller.
 */
package com.km.photos.facebookcover.effects;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.km.photos.cutcollage.R;
import com.km.photos.cutcollage.BitmapEffects;
import com.km.photos.facebookcover.utils.BitmapLoader;
import com.km.photos.facebookcover.utils.EffectSettings;
import com.dexati.adclient.AdManager;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class EffectsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static, so it is shared by every instance; onCreate reassigns it and creates the folder if
     * it is missing.
     */
    private static File cacheDir;
    private EffectsView effectsView;
    ProgressDialog progressDialog = null;
    private RelativeLayout categoryLayout;
    private LinearLayout categoryContainer;
    /**
     * Loaded once in onCreate and never replaced; each effect reads from it, so picking another
     * effect starts again from the loaded picture.
     */
    private Bitmap sourceBitmap;
    private String inputPath, savePath;
    private boolean isLandscape;
    private Point screenSize;

    /**
     * Inflates one item per entry of EffectSettings.effectIcons and labels it from the same index
     * of effectNames, so effectNames needs at least as many entries. Must run after categoryLayout
     * and categoryContainer are found in onCreate.
     */
    private void populateEffectList() {
        categoryLayout.setVisibility(View.VISIBLE);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout relativeLayout;
        for (int i = 0; i < EffectSettings.effectIcons.length; i++) {
            relativeLayout = (RelativeLayout) layoutInflater.inflate(
                    R.layout.layout_effect_item, null);
            // Item ids are the effect index offset by 1000
            relativeLayout.setId(1000 + i);
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The effect is chosen by icon resource, not by position: id 1002 maps back to
                    // index 2, and whichever effect that icon names runs, so reordering
                    // effectIcons keeps each icon's effect. The numbers passed are EffectTask
                    // codes (1 sepia, 2 black and white, 3 blue, 4 green, 5 red); an icon with no
                    // case only shows a toast.
                    switch (EffectSettings.effectIcons[v.getId() - 1000]) {
                        case R.drawable.selector_effect_blackwhite:
                            new EffectTask().execute(2);
                            break;
                        case R.drawable.selector_effect_blue:
                            new EffectTask().execute(3);
                            break;
                        case R.drawable.selector_effect_green:
                            new EffectTask().execute(4);
                            break;
                        case R.drawable.selector_effect_red:
                            new EffectTask().execute(5);
                            break;
                        case R.drawable.selector_effect_sepia:
                            new EffectTask().execute(1);
                            break;
                        default:
                            Toast.makeText(getBaseContext(), getString(R.string.txt_effect_not_availabel), Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            });
            ((TextView) relativeLayout.findViewById(R.id.textView_cat_name)).setText(EffectSettings.effectNames[i]);
            ((ImageView) relativeLayout.findViewById(R.id.imageViewCategoryIcon))
                    .setImageResource(EffectSettings.effectIcons[i]);
            categoryContainer.addView(relativeLayout);
        }
    }

    /**
     * Falls back to the older width and height getters when the running platform's Display has no
     * getSize method.
     */
    @SuppressLint("NewApi")
    @Deprecated
    private static Point getDisplaySize(final Display display) {
        final Point point = new Point();
        try {
            display.getSize(point);
        } catch (java.lang.NoSuchMethodError ignore) {
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }

    /**
     * Writes at JPEG quality 100 to savePath; a null savePath makes the File constructor throw
     * before any stream is opened. Returns whether the picture was written.
     */
    private boolean saveBitmap(Bitmap bitmap) {
        boolean saved = false;
        Uri fileURI = null;
        File saveFile = new File(savePath);
        fileURI = Uri.fromFile(saveFile);
        if (fileURI != null) {
            OutputStream outputStream = null;
            try {
                outputStream = getContentResolver().openOutputStream(fileURI);
                if (outputStream != null) {
                    saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                            outputStream);
                }
            } catch (IOException e) {
                // A target that cannot be opened surfaces here as an IOException; it is logged and
                // saved stays false.
                Log.e("KM", "Cannot open file: " + fileURI, e);
            } finally {
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (Exception e) {
                    // A failed close marks the save as failed even when compress reported success.
                    saved = false;
                }
            }
        }
        return saved;
    }

    @Override
    public void onBackPressed() {
        // An ad, if one is ready, is shown before the default back handling closes the activity.
        if (AdManager.isAdAvailable(getApplication())) {
            AdManager.showAd();
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.imageButtonActivityEffectsDone:
                // A picture that could not be written is reported as cancelled.
                setResult(saveBitmap(effectsView.getBitmap()) ? RESULT_OK : RESULT_CANCELED);
                // The result is set before finish so the caller receives it; a ready ad is shown
                // in between.
                if (AdManager.isAdAvailable(getApplication())) {
                    AdManager.showAd();
                }
                finish();
                break;

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window calls come before setContentView, which requestWindowFeature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_effects);

        Intent intent = getIntent();
        if (intent != null) {
            // The orientation is fixed from the caller's extra rather than from the device,
            // defaulting to portrait.
            isLandscape = intent.getBooleanExtra(
                    EffectSettings.EXTRA_LANDSCAPE,
                    false);
            Log.e("StickerCategory", "Orientation:" + isLandscape);

            if (isLandscape) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        cacheDir = new File(EffectSettings.tempFolder(this));
        if (!cacheDir.exists())
            cacheDir.mkdirs();
        File file = new File(EffectSettings.appFolder(this));
        if (!file.exists())
            file.mkdirs();

        // Without an input path there is nothing to filter: the screen ends cancelled.
        Bundle bundleExtras = getIntent().getExtras();
        if (bundleExtras != null) {
            inputPath = bundleExtras.getString("inputpath");
            savePath = bundleExtras.getString("savepath");
        }
        if (inputPath == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        effectsView = (EffectsView) findViewById(R.id.sticker);

        categoryLayout = (RelativeLayout) findViewById(R.id.layoutCategory);
        categoryContainer = (LinearLayout) findViewById(R.id.containerCategory);
        // The source is loaded with half the screen's width and height as its size arguments, for
        // example 540 by 960 on a 1080 by 1920 screen.
        screenSize = getDisplaySize(((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay());
        sourceBitmap = BitmapLoader.loadBitmap(getBaseContext(), inputPath, screenSize.x / 2, screenSize.y / 2);
        effectsView.setBitmap(sourceBitmap);
        effectsView.invalidate();
        Log.e("Sticker", "onCreate");
        populateEffectList();
        // Created after the list is filled; EffectTask.onPreExecute calls show on it directly, so
        // it must be set here before any effect item can be clicked.
        progressDialog = new ProgressDialog(EffectsActivity.this);
        progressDialog.setTitle(getString(R.string.txt_please_Wait));
        progressDialog.setMessage(getString(R.string.txt_apply_effect));
        if (AdManager.isAdAvailable(getApplication())) {
            AdManager.showAd();
        }
    }

    /**
     * Runs one effect off the UI thread: the dialog is shown first, doInBackground computes the
     * effect from an integer code, and onPostExecute puts the result into effectsView. Each click
     * starts a new task.
     */
    class EffectTask extends AsyncTask<Integer, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Integer... params) {
            // Effect 0 yields nothing; unknown effects keep the source bitmap
            Bitmap returnBitmap = params[0] == 0 ? null : sourceBitmap;
            // An OutOfMemoryError in any effect is caught and makes the result null; the break
            // inside the catch leaves the switch just as the case's own break does. If
            // sourceBitmap is null, the result stays null.
            switch (params[0]) {
                case 1:
                    //sepia
                    if (sourceBitmap != null) {
                        try {
                            returnBitmap = BitmapEffects.applySepia(sourceBitmap);
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            returnBitmap = null;
                            break;
                        }
                    }
                    break;
                case 2:
                    //b&w
                    if (sourceBitmap != null) {
                        try {
                            returnBitmap = BitmapEffects.applyBlackWhite(sourceBitmap);
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            returnBitmap = null;
                            break;
                        }
                    }
                    break;
                case 3:
                    //Blue Tone
                    if (sourceBitmap != null) {
                        try {
                            returnBitmap = BitmapEffects.applyBlueTone(sourceBitmap);
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            returnBitmap = null;
                            break;
                        }
                    }
                    break;
                case 4:
                    //Green Tone
                    if (sourceBitmap != null) {
                        try {
                            returnBitmap = BitmapEffects.applyGreenTone(sourceBitmap);
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            returnBitmap = null;
                            break;
                        }
                    }
                    break;
                case 5:
                    //Red Tone
                    if (sourceBitmap != null) {
                        try {
                            returnBitmap = BitmapEffects.applyRedTone(sourceBitmap);
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            returnBitmap = null;
                            break;
                        }
                    }
                    break;
            }
            return returnBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // A null result, from code 0, a missing source or an out-of-memory failure, leaves the
            // previous picture in place; the dialog is dismissed either way.
            if (result != null) {
                effectsView.setBitmap(result);
                effectsView.invalidate();
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }
    }
}
