/*
 * Shows a grid of saved PNG creations, newest first, and opens the share screen for the one
 * tapped. Each time the activity resumes, a background task rescans the cache's images folder into
 * items. Then, on the main thread, it either binds a GalleryAdapter over that list or, when the
 * list is empty, shows the warning and closes. The tap handler reads the same items list, so grid
 * positions map straight to list entries.
 */
package com.km.photos.cutcollage;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dexati.adclient.AdManager;
import com.dexati.adclient.BannerAdHelper;
import lib.image.cache.BitmapCache;

import java.io.File;
import java.io.FilenameFilter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class ImageListActivity extends AppCompatActivity{
    private GalleryAdapter adapter;
    private GridView gridView;
    private ArrayList<ImageItem> items = new ArrayList<>();
    private TextView warningText;

    /**
     * Runs off the main thread from onResume and assigns a fresh list on each scan rather than
     * clearing the old one. Leaves items empty when the folder is missing or cannot be listed,
     * which onPostExecute treats as nothing to show.
     */
    private void loadImages() {

        items = new ArrayList<ImageItem>();
        File file = new File(BitmapCache.getCache(this).imagesPath);

        if (file.exists()) {
            File[] files = file.listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File file, String name)
            {
                // Case-insensitive, so both .png and .PNG files are listed. Every accepted name
                // contains a dot, so the lastIndexOf below never returns -1.
                return name.toLowerCase().endsWith(".png");
            }
        });

            if (files != null) {
                Arrays.sort(files, new Comparator<File>() {
                            public int compare(File file1, File file2) {
                                // The arguments are swapped relative to ascending order, so the
                                // most recently modified file comes first.
                                return Long.valueOf(file2.lastModified()).compareTo(file1.lastModified());
                            }
                        });
                for (int i = 0; i < files.length; i++) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd hh:mm aaa");
                    DateFormat simpleDateFormat2 = new SimpleDateFormat("yyyyMMddHHmmss");
                    // The savers name each creation yyyyMMddHHmmss.png.
                    String substring = files[i].getName().substring(0, files[i].getName().lastIndexOf("."));
                    try {
                        // Turns a timestamp name into a short label of month abbreviation, day,
                        // 12-hour time and AM/PM. If parsing fails, the label stays as the bare
                        // file name without its extension.
                        substring = simpleDateFormat.format(simpleDateFormat2.parse(substring));
                    } catch (ParseException ex) {
                    }
                    items.add(new ImageItem(substring, files[i].getAbsolutePath()));
                }
            }
        }
    }

    public void onBackPressed() {
        if (AdManager.isAdAvailable(getApplication())) {
            AdManager.showAd();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.layoutgrid);

        gridView = (GridView) findViewById(R.id.gridView);
        warningText = (TextView) findViewById(R.id.textWarn);
        warningText.setVisibility(View.GONE);
        BannerAdHelper.loadBanner((FrameLayout) findViewById(R.id.adViewBottom), this);
        if (AdManager.isAdAvailable(getApplication())) {
            AdManager.showAd();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, not just on create, so images saved while another screen was
        // open appear on return.
        new AsyncTask<String, Integer, GalleryAdapter>() {

            @Override
            protected GalleryAdapter doInBackground(String... params) {
                loadImages();
                // The adapter is built in onPostExecute instead, from the items field this call
                // filled.
                return null;
            }

            protected void onPostExecute(GalleryAdapter result) {
                if (items.size() > 0) {
                    warningText.setVisibility(View.GONE);
                    adapter = new GalleryAdapter(ImageListActivity.this, R.layout.row_grid, items);
                    gridView.setAdapter(adapter);
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent(ImageListActivity.this, ShareActivity.class);
                            // The absolute path of the tapped file goes to ShareActivity under the
                            // imageUrl key.
                            intent.putExtra("imageUrl", items.get(position).getPath());
                            startActivity(intent);
                        }
                    });
                } else {
                    gridView.setVisibility(View.GONE);
                    warningText.setVisibility(View.VISIBLE);
                    // With nothing to show, the screen closes itself rather than staying on the
                    // warning.
                    finish();
                }
                super.onPostExecute(result);
            }
        }.execute();
    }

}
