/*
 * Shows a cutting tutorial on a HelpCutView. The view is initialized once its first layout pass
 * ends, and when the user completes a cut path the activity opens AdvancedImageHelpScreen, frees
 * the view's bitmaps and closes itself. Back stops the view's preview and shows a loaded ad before
 * the usual back handling.
 */
package com.km.photos.cutcollage.helpview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.app.AppCompatActivity;

import com.km.photos.cutcollage.R;
import com.km.photos.cutcollage.framescollages.TouchTracker;

import com.dexati.adclient.AdManager;

import java.util.List;

@SuppressLint("NewApi")
public class HelpCutActivity extends AppCompatActivity implements HelpCutView.OnActionListener {

    static {
        CutShape defaultShape = CutShape.FREE_FORM;
    }
    private HelpCutView cutView;
    enum CutShape {
        // 1. 自由形状
        FREE_FORM,
        // 2. 正方形
        SQUARE,
        // 3. 圆
        CIRCLE,
        // 4. 心
        HEART,
        // 5. 星
        STAR
    }

    private void initViews() {

        cutView = (HelpCutView) findViewById(R.id.sticker);
        cutView.setOnActionListener(this);
        // initialize runs from the first global layout callback, after the view has been measured
        // and laid out, and the listener removes itself so it runs only once.
        final ViewTreeObserver observer = cutView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing a listener through an observer that is no longer alive throws
                // IllegalStateException, hence the check.
                if (observer.isAlive()) {
                    observer.removeOnGlobalLayoutListener(this);
                }
                cutView.initialize();
            }
        });
    }

    public void onClickMagnifyingSetting(View view) {

    }
    @Override
    public void onItemTouched(Object item, TouchTracker.TouchState touchState) {

    }

    @Override
    public void onCutPathCompleted(RectF dstRect, Path cutPath, List<Point> cutPoints) {

        // The next screen is started before the bitmaps are recycled and this activity finishes,
        // so back from it does not come here.
        startActivity(new Intent(this, AdvancedImageHelpScreen.class));

        cutView.recycleBitmaps();
        finish();
    }

    @Override
    public void onBackPressed() {
        cutView.stopPreview();

        if(AdManager.isAdLoaded(getApplication())){
            AdManager.showAd();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut_help);
        initViews();

    }
}
