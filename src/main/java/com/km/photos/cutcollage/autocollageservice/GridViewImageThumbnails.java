/*
 * Shows the files found in a thumbnail folder on external storage as a grid, and opens
 * CollageEditingActivity for the one tapped. onCreate builds the adapter over an empty imagePaths
 * list and wires the tap handler. onResume then clears and refills that same list from the folder
 * and notifies the adapter, so the grid matches the folder each time the screen returns.
 * collagePath starts as the "collage_path" extra, or else the first name the folder listing
 * returns, and a tap overwrites it with the chosen absolute path. Back shows a ready interstitial
 * ad instead of the default back handling.
 */
package com.km.photos.cutcollage.autocollageservice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import com.km.photos.cutcollage.R;
import com.km.photos.cutcollage.autocollageservice.adapter.ThumbnailAdapter;

import java.io.File;
import java.util.ArrayList;

import com.dexati.adclient.AdManager;
import com.dexati.adclient.BannerAdHelper;

/**
 * Lists the thumbnail folder in onResume rather than onCreate, so files written while another
 * screen was in front appear on return.
 */
public class GridViewImageThumbnails extends AppCompatActivity {
    private GridView thumbnailGrid;
    private ThumbnailAdapter thumbnailAdapter;
    /**
     * Absolute paths in folder-listing order; the grid position of a tap indexes straight into
     * this list.
     */
    private ArrayList<String> imagePaths;
    private String collagePath;

    @Override
    public void onBackPressed() {
        // When an interstitial is ready, it is shown and super.onBackPressed is not called here;
        // only when none is loaded does the default back handling run.
        if (AdManager.isInterstitialLoaded(this.getApplication())) {
            AdManager.showInterstitial(this);
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window.FEATURE_NO_TITLE must be requested before setContentView or the framework
        // throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_grid_view_thumbnails);
        this.setSupportActionBar(this.findViewById(R.id.toolbar));
        this.collagePath = this.getIntent().getStringExtra("collage_path");
        String thumbnailDirPath;
        if (this.collagePath == null) {
            // The folder path is the external storage root string joined directly to the string
            // resource, with no separator added here.
            thumbnailDirPath = Environment.getExternalStorageDirectory().toString() + this.getString(R.string.image_path_thumbnail);
            File thumbnailDir = new File(thumbnailDirPath);
            String[] names = thumbnailDir.list();
            // The folder may be missing or still empty
            if (names != null && names.length > 0) {
                // Only the bare file name is taken here, not the full path that onResume stores in
                // imagePaths.
                this.collagePath = names[0];
            }
        }

        // This list object is passed to the adapter below and is the one onResume clears and
        // refills before calling notifyDataSetChanged, so it is filled in place rather than
        // replaced.
        this.imagePaths = new ArrayList();
        this.thumbnailGrid = this.findViewById(R.id.gridViewThumnails);
        this.thumbnailAdapter = new ThumbnailAdapter(this, R.layout.row_grid_selected_images, this.imagePaths);
        this.thumbnailGrid.setAdapter(this.thumbnailAdapter);
        this.thumbnailGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(GridViewImageThumbnails.this, CollageEditingActivity.class);
                // Position indexes imagePaths, which backs the adapter; for example, the third
                // cell gives imagePaths.get(2), whose absolute path is sent as "collage_path".
                GridViewImageThumbnails.this.collagePath = GridViewImageThumbnails.this.imagePaths.get(position);
                intent.putExtra("collage_path", GridViewImageThumbnails.this.collagePath);
                GridViewImageThumbnails.this.startActivity(intent);
            }
        });
        BannerAdHelper.loadBanner((FrameLayout)this.findViewById(R.id.adViewBottom), this);
        if (AdManager.shouldLoadInterstitial(this.getApplication())) {
            AdManager.loadInterstitial();
        }

        BannerAdHelper.initialize(this, null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home item goes through onBackPressed, so it gets the same interstitial
        // check as the back key.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Cleared first so that each resume, including the first one after onCreate, lists the
        // folder without duplicating earlier entries.
        this.imagePaths.clear();
        String thumbnailDirPath = Environment.getExternalStorageDirectory().toString() + this.getString(R.string.image_path_thumbnail);
        File thumbnailDir = new File(thumbnailDirPath);
        File[] files = thumbnailDir.listFiles();
        // listFiles returns null when the folder is missing or unreadable; the list then stays
        // empty and the grid shows nothing.
        if (files != null) {
            for (File file : files) {
                this.imagePaths.add(file.getAbsolutePath());
            }
        }

        this.thumbnailAdapter.notifyDataSetChanged();
        super.onResume();
    }
}
