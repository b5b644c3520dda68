/*
 * Downloads a sticker catalog and lets the user choose stickers to return to the caller. On start,
 * loadCategory fetches start1.json and parses it with Gson into categories shown in a horizontal
 * strip, then loads the first category right away. Tapping another category calls
 * onCategorySelected, which loads that category. fetchStickerList fills a three-column grid adapter
 * with each category's stickers. The toolbar purchase action returns the grid's selected stickers
 * as the "data" extra with RESULT_OK. Every download runs downloadText on an AsyncTask while the
 * shared progress dialog is shown.
 */
package com.km.photos.rewamp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.km.photos.cutcollage.R;
import com.km.photos.cutcollage.layout.SelectStickerBinding;
import com.km.photos.rewamp.adapter.StickerAdapter;
import com.km.photos.rewamp.adapter.StickerCategoryAdapter;
import com.km.photos.rewamp.model.Sticker;
import com.km.photos.rewamp.model.StickerCatalog;

import app.net.security.ssl.hostname.AppHostnameVerifier;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class SelectStickerActivity extends AppCompatActivity implements StickerCategoryAdapter.OnCategorySelectedListener {
    /** The sticker CDN: catalog, category lists, icons and images are paths under it. */
    public static final String STICKER_BASE_URL = "https://cdn3.company.example/stickers/v1/";

    private SelectStickerBinding binding;
    StickerCategoryAdapter categoryAdapter;
    ProgressDialog progressDialog;
    RecyclerView.LayoutManager categoryLayoutManager;
    /**
     * stickerCatalog holds the categories from start1.json and is indexed by onCategorySelected.
     * categoryStickers holds the stickers of the category shown now.
     */
    StickerCatalog stickerCatalog, categoryStickers;
    RecyclerView.LayoutManager stickerLayoutManager;
    StickerAdapter stickerAdapter;



    /**
     * Needs at least one category, since index 0 titles the screen and supplies the first category
     * to fetch. Category URLs are relative to the sticker base path.
     */
    private void setupCategoryList(StickerCatalog stickerCatalog) {

        // categoryLayoutManager is created in setupViews, which therefore must run before any
        // catalog arrives.
        binding.rvStickerCategory.setLayoutManager(categoryLayoutManager);
        categoryAdapter = new StickerCategoryAdapter(this, stickerCatalog.getCategories(),this);
        binding.rvStickerCategory.setHasFixedSize(true);
        binding.rvStickerCategory.setAdapter(categoryAdapter);

        String url=stickerCatalog.getCategories().get(0).getUrl();
        binding.tvTitleStickerCategory.setText(stickerCatalog.getCategories().get(0).getName());

        fetchStickerList(STICKER_BASE_URL + url);

    }

    private void loadCategory(String stickerFile) {

        // progressDialog must already exist, so setupViews has to run first.
        progressDialog.show();

        new AsyncTask<Void, Void, String>() {

            @SuppressLint("StaticFieldLeak")
            @Override
            protected String doInBackground(Void... voids) {
                return downloadText(getApplicationContext(), STICKER_BASE_URL + stickerFile);
            }

            @Override
            protected void onPostExecute(String s) {

                // Dismissed before setupCategoryList, which shows the dialog again for the category
                // fetch.
                progressDialog.dismiss();

                Gson gson = new Gson();
                stickerCatalog = gson.fromJson(s, StickerCatalog.class);

                // An empty body (a failed download) parses to null.
                if (stickerCatalog != null) setupCategoryList(stickerCatalog);

            }
        }.execute();

    }

    /**
     * Takes a full URL, unlike loadCategory, which takes a file name under the base path.
     */
    private void fetchStickerList(String categoryUrl) {

        progressDialog.show();

        new AsyncTask<Void, Void, String>() {

            @SuppressLint("StaticFieldLeak")
            @Override
            protected String doInBackground(Void... voids) {
                return downloadText(getApplicationContext(), categoryUrl);
            }

            @Override
            protected void onPostExecute(String s) {

                Gson gson = new Gson();
                categoryStickers = gson.fromJson(s, StickerCatalog.class);

                if (categoryStickers != null) updateStickerGrid(categoryStickers);
                progressDialog.cancel();

            }
        }.execute();

    }

    private void updateStickerGrid(StickerCatalog stickerList) {

        // The cast needs getStickers to return an ArrayList at runtime. setItems replaces the
        // grid's contents with the new category.
        stickerAdapter.setItems((ArrayList<Sticker>) stickerList.getStickers());
    }

    /**
     * Returns the response body as text. It returns an empty string when any exception occurs or
     * when the body goes past the size limit. The parameter holds the URL to fetch.
     */
    private static final String downloadText(Context context, String address) {

        URL url;
        String result = "";
        HttpsURLConnection conn = null;
        try {
            url = new URL(address);
            conn = (HttpsURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // 95000 ms, about 95 seconds, for both the connect and each read.
            conn.setReadTimeout(95000);
            conn.setConnectTimeout(95000);
            conn.setDoInput(true);
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("X-Environment", "android");
            conn.setRequestProperty("User-Agent", System.getProperty("http.agent"));
            conn.setHostnameVerifier(new AppHostnameVerifier());

            if (conn instanceof HttpsURLConnection) {
                conn.setSSLSocketFactory(
                        (SSLSocketFactory) SSLSocketFactory.getDefault());
            }

            // Starts the query
            conn.connect();
            InputStream stream = new BufferedInputStream(conn.getInputStream(), 8192);
            int bufferSize = 1024;
            byte[] bytes = new byte[bufferSize];
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            long totalReadBytes = 0;
            for (int numReadBytes; (numReadBytes = stream.read(bytes)) != -1; ) {
                // The limit is checked before each new chunk is added. Once 1048576 bytes have
                // been read, the next read that returns data ends the method with an empty string
                // and everything read so far is dropped.
                if(totalReadBytes >= 1048576 /* 1MB limit */){
                    return "";
                }
                out.write(bytes, 0, numReadBytes);
                totalReadBytes += numReadBytes;
            }
            stream.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Builds the grid, the progress dialog and the toolbar action. It must run before
     * loadCategory, which uses all three.
     */
    private void setupViews() {

        categoryLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        // Three columns for the sticker grid. The horizontal manager is kept for the category
        // strip built later in setupCategoryList.
        stickerLayoutManager = new GridLayoutManager(this, 3);

        stickerAdapter = new StickerAdapter(this, new ArrayList<Sticker>());
        binding.rvSticker.setLayoutManager(stickerLayoutManager);
        binding.rvSticker.setHasFixedSize(true);
        binding.rvSticker.setAdapter(stickerAdapter);

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Please Wait ...");
        progressDialog.setMessage("Loading ...");
        progressDialog.setCancelable(false);

        binding.toolbarStickers.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.action_purchase) {
                    ArrayList<Sticker> selectedItems = stickerAdapter.getSelectedItems();
                    Intent returnIntent = new Intent();
                    // The grid's selected stickers go back under "data" with RESULT_OK, and the
                    // activity finishes.
                    returnIntent.putExtra("data", selectedItems);
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                    return true;
                }
                return false;
            }
        });

    }

    private void onNavigateBack(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = SelectStickerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());


        setupViews();

        // Only a file name is passed here; loadCategory adds the sticker base URL.
        loadCategory("start1.json");


        binding.toolbarStickers.setNavigationOnClickListener(this::onNavigateBack);



    }

    @Override
    public void onCategorySelected(int pos) {
        // pos indexes the same category list given to StickerCategoryAdapter, so it stays within
        // stickerCatalog's categories.
        String url = stickerCatalog.getCategories().get(pos).getUrl();
        binding.tvTitleStickerCategory.setText(stickerCatalog.getCategories().get(pos).getName());
        fetchStickerList(STICKER_BASE_URL + url);

    }
}
