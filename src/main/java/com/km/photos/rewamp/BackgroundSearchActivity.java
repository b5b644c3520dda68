/*
 * Lets the user search public Flickr photos for a background and returns one saved image to the
 * activity that started it. onCreate reads the launch intent. setupLayouts then turns its
 * "frame_category" extra into a category code, and showCategory fills the suggestion grid for that
 * code. A typed query (IME GO action) and a tapped suggestion both store the query in searchText
 * and start FlickrSearchTask, which fetches JSON off the main thread; parsePhotos turns it into
 * CollageInfo items and showResults puts them into the result grid. Tapping a result starts
 * ImageDownloadTask, which downloads that item's path, saves it as a PNG and finishes with the
 * saved path in the "bgPath" extra.
 */
package com.km.photos.rewamp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dexati.adclient.AdManager;
import com.km.photos.cutcollage.R;
import com.km.photos.cutcollage.freecollage.i.SearchCategories;
import com.km.photos.cutcollage.layout.ActivityBackgroundSearchBinding;
import com.km.photos.cutcollage.model.CollageInfo;
import com.km.photos.rewamp.adapter.CollageListAdapter;
import com.km.photos.rewamp.adapter.TextListAdapter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives taps from both lists: suggestion taps arrive in onTextPositionClicked and result taps
 * in onPositionClicked.
 */
public class BackgroundSearchActivity extends AppCompatActivity implements TextListAdapter.OnTextPositionClickListener, CollageListAdapter.OnCollageListClickListener {
    TextListAdapter categoryAdapter;
    CollageListAdapter photoAdapter;
    RecyclerView.LayoutManager gridLayoutManager;
    /**
     * Suggestion titles for the current category, set by showCategory; stays null for the
     * free-text code 105.
     */
    List<String> categoryNames;
    private String flickrPageUrl;
    /**
     * Category code set by setupLayouts: 101 waterfall, 102 beach, 103 nature, 104 travel, 105
     * free text only; showCategory and searchCategoryItem both switch on it.
     */
    int category;
    /**
     * Read by FlickrSearchTask when its background step runs, so it must be assigned before
     * execute is called.
     */
    private String searchText = null;
    /**
     * Last parsed result list; onPositionClicked indexes it with the adapter position, so it is
     * replaced together with the adapter's items.
     */
    private ArrayList<CollageInfo> photos = new ArrayList<>();
    /**
     * Download dialog created in onPositionClicked and dismissed by ImageDownloadTask;
     * FlickrSearchTask shows its own separate dialog.
     */
    private ProgressDialog progressDialog;
    Intent launchIntent;
    RecyclerView.LayoutManager linearLayoutManager;

    /**
     * When nothing has focus, a new View stands in so getWindowToken has an object to be called on
     * instead of a null view.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected; every search start
        // checks this first.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    RecyclerView.LayoutManager searchLayoutManager;

    private void onBackButtonClicked(View v) {
        onBackPressed();
    }

    private ActivityBackgroundSearchBinding binding;

    /**
     * Needs setupLayouts to have run, because it reads category and fills a list whose layout
     * manager is already set; code 105 matches no case, so the hidden grid gets no adapter and the
     * search field keeps its layout hint.
     */
    private void showCategory() {

        switch (category) {
            case 101:
                categoryNames = Arrays.asList(SearchCategories.waterfallTitles);
                categoryAdapter = new TextListAdapter(BackgroundSearchActivity.this, categoryNames, this);
                binding.rvPopularCategory.setAdapter(categoryAdapter);
                binding.etSearch.setHint(getString(R.string.txt_search_waterfall_bg));
                break;
            case 102:
                // The beach category draws its suggestions from sceneTitles and uses the beach
                // hint.
                categoryNames = Arrays.asList(SearchCategories.sceneTitles);
                categoryAdapter = new TextListAdapter(BackgroundSearchActivity.this, categoryNames, this);
                binding.rvPopularCategory.setAdapter(categoryAdapter);
                binding.etSearch.setHint(getString(R.string.txt_search_beach_bg));
                break;
            case 103:
                categoryNames = Arrays.asList(SearchCategories.natureTitles);
                categoryAdapter = new TextListAdapter(BackgroundSearchActivity.this, categoryNames, this);
                binding.rvPopularCategory.setAdapter(categoryAdapter);
                binding.etSearch.setHint(getString(R.string.txt_search_nature_bg));
                break;
            case 104:
                categoryNames = Arrays.asList(SearchCategories.travelTitles);
                categoryAdapter = new TextListAdapter(BackgroundSearchActivity.this, categoryNames, this);
                binding.rvPopularCategory.setAdapter(categoryAdapter);
                binding.etSearch.setHint(getString(R.string.txt_search_travel_bg));
                break;
        }

    }

    public ArrayList<CollageInfo> parsePhotos(JSONArray response) {
        ArrayList<CollageInfo> parsed = new ArrayList<>();
        try {
            for (int j = 0; j < response.length(); j++) {
                JSONObject p = response.getJSONObject(j);
                String url = "https://farm" + p.getString("farm") + ".staticflickr.com/" + p.getString("server") + "/" + p.getString("id") + "_" + p.getString("secret") + "_q.jpg";
                String fullUrl = "https://farm" + p.getString("farm") + ".staticflickr.com/" + p.getString("server") + "/" + p.getString("id") + "_" + p.getString("secret") + "_c.jpg";
                String id = p.getString("id");
                String owner = p.getString("owner");
                String title = p.getString("title");
                CollageInfo photo = new CollageInfo(title, url, fullUrl);
                photo.setId(id);
                photo.setOwner(owner);
                parsed.add(photo);
            }
        } catch (JSONException e) {
        }

        return parsed;

    }

    /**
     * Turns a tapped suggestion into a query, e.g. a waterfall title "X" becomes "X Waterfall" and
     * a beach title "X" becomes "X Beach". The position is valid for the array indexed here
     * because the adapter was built from that same array in showCategory.
     */
    public void searchCategoryItem(int position) {
        String item = "Waterfall";
        switch (category) {
            case 101:
                item = SearchCategories.waterfallTitles[position] + " Waterfall";
                break;
            case 102:
                item = SearchCategories.sceneTitles[position] + " Beach";
                break;
            case 103:
                item = SearchCategories.natureTitles[position];
                break;
        }

        // Travel is set here; the value chosen by the first switch carries through for every other
        // code.
        switch (category) {

            case 104:
                item = SearchCategories.travelTitles[position];
                break;
        }

        // The keyboard is hidden even when the network check below fails.
        hideKeyboard(BackgroundSearchActivity.this);
        searchText = item;
        if (isNetworkAvailable()) {
            new BackgroundSearchActivity.FlickrSearchTask().execute();
        } else {
            Toast.makeText(this, getString(R.string.txt_please_check_internet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Must run before showCategory because it assigns category, and it reads launchIntent, so
     * onCreate sets that field first. The results use a 3-column grid with an adapter that starts
     * empty and is refilled by showResults.
     */
    void setupLayouts() {
        linearLayoutManager = new LinearLayoutManager(BackgroundSearchActivity.this);
        gridLayoutManager = new GridLayoutManager(BackgroundSearchActivity.this, 3);
        searchLayoutManager = new GridLayoutManager(BackgroundSearchActivity.this, 3);
        binding.rvSearchResult.setLayoutManager(searchLayoutManager);
        binding.rvSearchResult.setHasFixedSize(true);
        photoAdapter = new CollageListAdapter(BackgroundSearchActivity.this, new ArrayList<CollageInfo>(), this);
        binding.rvSearchResult.setAdapter(photoAdapter);
        binding.rvPopularCategory.setHasFixedSize(true);
        binding.rvPopularCategory.setLayoutManager(gridLayoutManager);
        // The extra may be absent; Objects.equals accepts null, so a missing value falls through
        // to code 105.
        String category_name = launchIntent.getStringExtra("frame_category");

        if (Objects.equals(category_name, "waterfall")) {
            category = 101;
        } else if (Objects.equals(category_name, "beach")) {
            category = 102;
        } else if (Objects.equals(category_name, "nature")) {
            category = 103;
        } else if (Objects.equals(category_name, "travel")) {
            category = 104;
        } else {
            // free text search only, no category suggestions
            category = 105;
            // With no category, the suggestion grid and its heading are hidden and only the search
            // field is used.
            binding.rvPopularCategory.setVisibility(View.GONE);
            binding.tvCategory.setVisibility(View.GONE);
        }
    }


    @Override
    public void onTextPositionClicked(int position) {
        searchCategoryItem(position);
    }

    /**
     * Shows an interstitial ad when one is ready, then closes the screen; the close button goes
     * through here as well.
     */
    @Override
    public void onBackPressed() {
        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd(this);
        }
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding must exist before setupLayouts and showCategory touch its views.
        binding = ActivityBackgroundSearchBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        launchIntent = getIntent();

        setupLayouts();
        showCategory();

        binding.etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the GO action starts a search; returning false leaves the editor's default
                // handling in place.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    // The text is trimmed, and an empty query is still sent.
                    searchText = binding.etSearch.getText().toString().trim();
                    if (isNetworkAvailable()) {
                        hideKeyboard(BackgroundSearchActivity.this);
                        new BackgroundSearchActivity.FlickrSearchTask().execute();
                    } else {
                        Toast.makeText(BackgroundSearchActivity.this, getString(R.string.txt_please_check_internet), Toast.LENGTH_SHORT).show();
                    }
                }
                return false;
            }
        });

        binding.ivClose.setOnClickListener(view -> onBackButtonClicked(view));

        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd(this);
        }

    }

    /**
     * onPreExecute shows its own dialog on the main thread, doInBackground downloads the response
     * into the response field, and onPostExecute dismisses the dialog and shows the results. Any
     * failure during the download leaves response null, so the shown results stay as they were.
     */
    public class FlickrSearchTask extends AsyncTask<Void, Void, Void> {

        JSONObject response;
        ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // URLEncoder.encode without a charset uses the platform default encoding.
                // safe_search=1 is set, nojsoncallback=1 asks for plain JSON rather than a
                // callback wrapper, and %2C is an encoded comma separating the license values.
                URL url = new URL("https://api.flickr.com/services/rest/?method=flickr.photos.search&api_key=YOUR_FLICKR_API_KEY&text=" + URLEncoder.encode(searchText) + "&safe_search=1&format=json&nojsoncallback=1&license=4%2C5%2C8");
                URLConnection connection = url.openConnection();
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder builder = new StringBuilder();
                String line;
                // Lines are joined with no separator, which still leaves valid JSON text.
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                System.out.println("Builder string => " + builder.toString());
                response = new JSONObject(builder.toString());
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The dialog is dismissed before parsing, so it closes even when the response is null.
            if (progressDialog.isShowing()) progressDialog.dismiss();
            try {
                if (response != null) {
                    // Expects the shape {"photos":{"photo":[...]}}; a missing key throws
                    // JSONException and the earlier results stay on screen.
                    JSONArray photos = response.getJSONObject("photos").getJSONArray("photo");
                    // The field and the adapter are updated together so that click positions map
                    // to the right photo.
                    BackgroundSearchActivity.this.photos = parsePhotos(photos);
                    showResults(BackgroundSearchActivity.this.photos);
                }
            } catch (JSONException e) {
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(BackgroundSearchActivity.this, "", getString(R.string.txt_searching) + " " + getString(R.string.txt_for_public_img));
        }
    }

    /**
     * Replaces the adapter's items and redraws the whole list.
     */
    public void showResults(ArrayList<CollageInfo> photos) {
        photoAdapter.setItems(photos);
        photoAdapter.notifyDataSetChanged();
    }

    /**
     * Its result travels in the savedPath field rather than the return value; savedPath stays null
     * unless a bitmap was decoded and written.
     */
    private class ImageDownloadTask extends AsyncTask<String, Void, String> {
        String savedPath = null;
        boolean isLandscape;

        private void saveBitmap(Bitmap bmp) throws FileNotFoundException {

            // Target is <app external Pictures dir>/acmephotos/<current millis>.png, so each save
            // gets a name based on the time.
            String path = getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "acmephotos" + File.separator + System.currentTimeMillis() + ".png";
            final File dir = new File(path);
            // Creates the acmephotos folder when it is missing; mkdirs' return value is not
            // checked, and a write failure then surfaces as FileNotFoundException.
            dir.getParentFile().mkdirs();
            FileOutputStream fileOutputStream = new FileOutputStream(dir);

            // savedPath is set only once the image is written, so a failed save returns no path.
            if (bmp.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream)) {
                savedPath = path;
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                URL url = new URL(params[0]);
                // decodeStream returns null for data it cannot decode; nothing is saved then, and
                // the caller gets RESULT_CANCELED.
                Bitmap bmp = BitmapFactory.decodeStream(url.openStream());
                if (bmp != null) {
                    isLandscape = bmp.getWidth() > bmp.getHeight();
                    saveBitmap(bmp);
                }
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The result is RESULT_OK with the file path when a save succeeded, otherwise
                    // RESULT_CANCELED with a null "bgPath".
                    BackgroundSearchActivity.this.setResult(savedPath == null ? RESULT_CANCELED : RESULT_OK, new Intent().putExtra("bgPath",savedPath));
                    BackgroundSearchActivity.this.finish();
                }
            });
            // The null check covers the case where no download dialog was created on this
            // activity.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onPositionClicked(int position) {
        // A non-cancelable dialog blocks further taps while the download runs.
        progressDialog = new ProgressDialog(this);
        progressDialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        progressDialog.setMessage(getString(R.string.txt_downloading_photo_from_flkr));
        progressDialog.setCancelable(false);
        progressDialog.show();
        final ImageDownloadTask task = new ImageDownloadTask();
        flickrPageUrl = "https://www.flickr.com/photos/" + photos.get(position).getOwner() + "/" + photos.get(position).getId() + "/";
        // The position indexes photos, which holds the same list the adapter shows.
        task.execute(photos.get(position).getPath());
    }

}
