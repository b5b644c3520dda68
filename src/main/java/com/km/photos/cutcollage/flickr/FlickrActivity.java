/*
 * Searches Flickr for photos by typed text or by a preset category, shows the results in a grid,
 * and downloads a tapped photo into an editing screen. frameCategory, from the "frame_category"
 * extra, selects the category grid in setupCategoryAdapter and the search text in
 * startCategorySearch, so both switches must share the same codes and title arrays. Every search
 * path sets searchQuery and then runs SearchPhotosTask, which fetches JSON off the UI thread,
 * turns "photos.photo" into CollageInfo objects via parsePhotos and wires the grid's tap handler.
 * A tap records licenseUrl and runs DownloadPhotoTask, which saves the picture as a PNG and opens
 * EditScreen or EditLandscapeScreen depending on its orientation.
 */
package com.km.photos.cutcollage.flickr;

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
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.km.photos.cutcollage.R;
import com.km.photos.cutcollage.framescollages.EditLandscapeScreen;
import com.km.photos.cutcollage.framescollages.EditScreen;
import com.km.photos.cutcollage.freecollage.data.CategoryData;
import com.km.photos.cutcollage.model.CollageInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.dexati.adclient.AdManager;

public class FlickrActivity extends AppCompatActivity {
    /**
     * Replaced by each successful search; the result grid's tap handler reads this field when
     * tapped, so positions refer to the latest results.
     */
    private ArrayList<CollageInfo> photos = new ArrayList();
    private PhotoGridAdapter photoAdapter;
    private GridView photoGrid;
    /**
     * The Flickr photo page for the photo last tapped, set just before the download starts and
     * forwarded to the editor as "license".
     */
    private String licenseUrl;
    /**
     * Taken from the "isCollage" extra and passed on unchanged to the editor.
     */
    private boolean collageMode;

    /**
     * The download dialog; the tap handler sets it and DownloadPhotoTask dismisses it, while
     * SearchPhotosTask uses its own field of the same name.
     */
    private ProgressDialog progressDialog;

    private GridView categoryGrid;

    private TextView warningText, popularCategoryText;
    /**
     * doInBackground reads this field on the worker thread, so each search path sets it before
     * calling execute.
     */
    private String searchQuery = null;
    private EditText searchEdit;

    /**
     * Codes 101 to 105 pick the waterfall, forest, beach, nature or animal category; the default
     * when the extra is missing is 101.
     */
    private int frameCategory;

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Both a null result (no default network) and a network that is not connected count as
        // offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void setupCategoryAdapter() {
        // A code outside 101 to 105 sets no adapter, so the category grid stays empty and the hint
        // and heading keep their layout values.
        switch (frameCategory) {
            case 101:
                categoryGrid.setAdapter(new CategoryAdapter(this, CategoryData.waterfallTitles, CategoryData.waterfallImages));
                searchEdit.setHint(getString(R.string.txt_search_waterfall_bg));
                popularCategoryText.setText(getString(R.string.txt_popular_Waterfall_category));
                break;
            case 102:
                categoryGrid.setAdapter(new CategoryAdapter(this, CategoryData.forestTitles, CategoryData.forestImages));
                searchEdit.setHint(getString(R.string.txt_search_forest_bg));
                popularCategoryText.setText(getString(R.string.txt_popular_forest_cat));
                break;
            case 103:
                categoryGrid.setAdapter(new CategoryAdapter(this, CategoryData.beachTitles, CategoryData.beachImages));
                searchEdit.setHint(getString(R.string.txt_search_beach_bg));
                popularCategoryText.setText(getString(R.string.txt_popular_beach_cat));
                break;
            case 104:
                categoryGrid.setAdapter(new CategoryAdapter(this, CategoryData.natureTitles, CategoryData.natureImages));
                searchEdit.setHint(getString(R.string.txt_search_nature_bg));
                popularCategoryText.setText(getString(R.string.txt_popular_nature_cat));
                break;
            case 105:
                categoryGrid.setAdapter(new CategoryAdapter(this, CategoryData.animalTitles, CategoryData.animalImages));
                searchEdit.setHint(getString(R.string.txt_search_animal_bg));
                popularCategoryText.setText(getString(R.string.txt_popular_animal_cat));
                break;
        }

        // Grid positions match indexes into the same title arrays that startCategorySearch reads
        // for the same frameCategory.
        categoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startCategorySearch(position);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flickrgrid_framecollages);
        Intent intent = getIntent();

        frameCategory = intent.getIntExtra("frame_category", 101);
        categoryGrid = (GridView) findViewById(R.id.gridView_search_items);

        photoGrid = (GridView) findViewById(R.id.gridView);
        warningText = (TextView) findViewById(R.id.textWarn);
        searchEdit = (EditText) findViewById(R.id.txtViewSearch);
        popularCategoryText = (TextView) findViewById(R.id.textview_popular_category);

        collageMode = intent.getBooleanExtra("isCollage", false);
        intent.getBooleanExtra("isForPaste", false);

        setupCategoryAdapter();

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's Go action starts a search; returning false leaves the event
                // unconsumed, so the editor's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    searchQuery = searchEdit.getText().toString().trim();
                    if (isNetworkAvailable()) {
                        hideKeyboard(FlickrActivity.this);
                        new SearchPhotosTask().execute(new Void[0]);
                        // Here the category panel is hidden only when a search really starts,
                        // whereas the button and category paths hide it even when offline.
                        findViewById(R.id.layout_categories).setVisibility(View.GONE);
                    } else {
                        Toast.makeText(FlickrActivity.this, getString(R.string.txt_please_check_internet), Toast.LENGTH_SHORT).show();
                    }
                }
                return false;
            }
        });
        if (AdManager.shouldLoadInterstitial(getApplication())) {
            AdManager.loadInterstitial();
        }

    }

    /**
     * A new adapter is built for every result set, which replaces the previous results rather than
     * adding to them.
     */
    public void showPhotos(ArrayList<CollageInfo> arrayList) {
        photoAdapter = new PhotoGridAdapter(this, R.layout.flickrrow, arrayList);
        photoGrid.setAdapter(photoAdapter);
    }

    /**
     * Any entry missing one of farm, server, id, secret, owner or title throws and makes the whole
     * result null, not partial. For example, three photos where the second lacks "secret" return
     * null. An empty array returns an empty list.
     */
    public ArrayList<CollageInfo> parsePhotos(JSONArray  photoArray) {
        ArrayList<CollageInfo> photoList = new ArrayList<CollageInfo>();
        try {
            for (int i = 0; i < photoArray.length(); i++) {
                JSONObject photoObj = photoArray.getJSONObject(i);
                // The "_q" URL (a 150 px square) is the thumbnail, and the "_c" one (800 px on the
                // longer side) the image that gets downloaded on tap; both use farm, server, id
                // and secret.
                String thumbUrl = (new StringBuilder()).append("https://farm").append(photoObj.getString("farm")).append(".staticflickr.com/").append(photoObj.getString("server")).append("/").append(photoObj.getString("id")).append("_").append(photoObj.getString("secret")).append("_q.jpg").toString();
                String photoUrl = (new StringBuilder()).append("https://farm").append(photoObj.getString("farm")).append(".staticflickr.com/").append(photoObj.getString("server")).append("/").append(photoObj.getString("id")).append("_").append(photoObj.getString("secret")).append("_c.jpg").toString();
                String photoId = photoObj.getString("id");
                String ownerId = photoObj.getString("owner");

                // Title, thumbnail URL and image URL go to the constructor in that order.
                CollageInfo photo = new CollageInfo(photoObj.getString("title"), thumbUrl, photoUrl);
                photo.setId(photoId);
                photo.setOwner(ownerId);
                photoList.add(photo);
            }
        } catch (JSONException e) {
            photoList = null;
        }
        return photoList;
    }

    /**
     * index is a position in the category grid. Waterfall and beach titles get a suffix and animal
     * titles a prefix, so beach title T is searched as "T Beach" and animal title T as "Animal T".
     */
    public void startCategorySearch(int index) {
        String searchTag;
        switch (frameCategory) {
            case 101:
                searchTag = CategoryData.waterfallTitles[index] + " Waterfall";
                break;
            case 102:
                searchTag = CategoryData.forestTitles[index];
                break;
            case 103:
                searchTag = CategoryData.beachTitles[index] + " Beach";
                break;

            case 104:
                searchTag = CategoryData.natureTitles[index];
                break;
            case 105:
                searchTag = "Animal " + CategoryData.animalTitles[index];
                break;

            // Reached only for a code outside 101 to 105; in that case setupCategoryAdapter set no
            // adapter, so there are no category cells to tap.
            default:
                searchTag = "Waterfall";
                break;
        }

        hideKeyboard(this);
        findViewById(R.id.layout_categories).setVisibility(View.GONE);
        searchQuery = searchTag;

        if (isNetworkAvailable()) {
            new SearchPhotosTask().execute(new Void[0]);
        } else {
            Toast.makeText(this, getString(R.string.txt_please_check_internet), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Takes a View, so a layout can bind it as a click handler. It searches whatever trimmed text
     * is in the box, including an empty string.
     */
    public void searchPerform(View view) {
        hideKeyboard(this);
        findViewById(R.id.layout_categories).setVisibility(View.GONE);
        searchQuery = searchEdit.getText().toString().trim();

        if (isNetworkAvailable()) {
            new SearchPhotosTask().execute(new Void[0]);
        } else {
            Toast.makeText(this, getString(R.string.txt_please_check_internet), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Runs one flickr.photos.search request for searchQuery, with safe search on and the license
     * ids listed in the query, then fills the result grid from the reply.
     */
    public class SearchPhotosTask extends AsyncTask<Void, Void, Void> {
        /**
         * Stays null when any step of the request or parse fails; onPostExecute then only
         * dismisses the dialog.
         */
        JSONObject responseJson;

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // nojsoncallback=1 makes Flickr return bare JSON instead of a function-call
                // wrapper, which lets the reply go straight into new JSONObject. The query text is
                // URL-encoded so that spaces and symbols survive.
                URLConnection urlConnection = new URL("https://api.flickr.com/services/rest/?method=flickr.photos.search&api_key=YOUR_FLICKR_API_KEY&text=" + URLEncoder.encode(searchQuery) + "&safe_search=1&format=json&nojsoncallback=1&license=4%2C5%2C8").openConnection();

                StringBuilder stringBuilder = new StringBuilder();
                String line;
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                // readLine drops the line breaks, which JSON does not need.
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                System.out.println("Builder string => " + stringBuilder.toString());
                // All failures (network, I/O or malformed JSON) fall into the empty catch below,
                // which leaves responseJson null.
                responseJson = new JSONObject(stringBuilder.toString());
            } catch (Exception ex) {
            }
            return null;
        }

        /**
         * Shadows the activity's progressDialog inside this task, so the search dialog and the
         * download dialog are separate objects.
         */
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before doInBackground, so the dialog is up for
            // the whole request.
            progressDialog = ProgressDialog.show(FlickrActivity.this, "", getString(R.string.txt_searching) + " " + getString(R.string.txt_for_public_img));
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }


            try {
                if (responseJson != null) {
                    // A reply without "photos" or "photo" throws JSONException, caught below, and
                    // the grid and warning stay as they were.
                    JSONObject photosObject = responseJson.getJSONObject("photos");
                    JSONArray photoArray = photosObject.getJSONArray("photo");
                    photos = parsePhotos(photoArray);
                    showPhotos(photos);
                    photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Uses the activity's dialog explicitly, because DownloadPhotoTask
                            // dismisses that one. Making it non-cancelable keeps it up until the
                            // download ends.
                            FlickrActivity.this.progressDialog = new ProgressDialog(FlickrActivity.this);
                            FlickrActivity.this.progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            FlickrActivity.this.progressDialog.setMessage(getString(R.string.txt_downloading_photo_from_flkr));
                            FlickrActivity.this.progressDialog.setCancelable(false);

                            FlickrActivity.this.progressDialog.show();

                            DownloadPhotoTask downloadTask = new DownloadPhotoTask();
                            licenseUrl = "https://www.flickr.com/photos/" + photos.get(position).getOwner() + "/" + photos.get(position).getId() + "/";
                            downloadTask.execute(photos.get(position).getPath());
                        }
                    });

                    // The result grid is shown and the warning text hidden only after the reply
                    // parsed far enough to get the photo array.
                    photoGrid.setVisibility(View.VISIBLE);
                    warningText.setVisibility(View.GONE);
                    if (AdManager.shouldLoadInterstitial(getApplication())) {
                        AdManager.loadInterstitial();
                    }
                }
            } catch (JSONException ignored) {
            }

        }
    }

    @Override
    public void onBackPressed() {
        // Back may start an interstitial preload but always goes on to the default back handling.
        if (AdManager.shouldLoadInterstitial(getApplication())) {
            AdManager.loadInterstitial();
        }
        super.onBackPressed();
    }


    /**
     * Downloads one image URL, decodes it, saves it, and opens the matching editor. The String
     * result is unused; savedPath and isLandscape carry the outcome to onPostExecute, which
     * AsyncTask runs after doInBackground.
     */
    private class DownloadPhotoTask extends AsyncTask<String, Void, String> {
        String savedPath = null;
        boolean isLandscape;

        @Override
        protected String doInBackground(String... urls) {
            try {
                URL url = new URL(urls[0]);
                InputStream in = url.openStream();
                Bitmap bm = BitmapFactory.decodeStream(in);
                in.close();
                if (bm != null) {
                    // Only a strictly wider image counts as landscape, so an 800x800 square opens
                    // EditScreen.
                    isLandscape = (bm.getWidth() > bm.getHeight());
                    saveBitmap(bm);
                }
            } catch (Exception e) {
            }
            return null;
        }

        private void saveBitmap(Bitmap bm) throws IOException {
            // Files go to the app's external pictures folder under "photostudio", named by the
            // current time in milliseconds, for example photostudio/1700000000000.png.
            String basePath = String.valueOf(getExternalFilesDir(Environment.DIRECTORY_PICTURES)) + File.separator + "photostudio";
            String path = (basePath + File.separator + System.currentTimeMillis() + ".png");
            File destFile = new File(path);
            // Creates the "photostudio" folder on first use; the mkdirs result is not checked, and
            // a failed open then throws into doInBackground's catch.
            destFile.getParentFile().mkdirs();
            FileOutputStream fos = new FileOutputStream(destFile);
            // PNG is lossless, so Android ignores the quality value 90 here.
            boolean written = bm.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();
            // savedPath is set only once the file is fully written.
            if (written)
                savedPath = path;
        }

        @Override
        protected void onPostExecute(String result) {
            if (progressDialog != null)
                progressDialog.dismiss();
            // A failed download, decode or write leaves savedPath null, says so and opens no editor.
            if (savedPath == null) {
                Toast.makeText(FlickrActivity.this, getString(R.string.txt_unable_to_load_photo), Toast.LENGTH_SHORT).show();
                return;
            }
            // onPostExecute already runs on the UI thread, so runOnUiThread executes the runnable
            // at once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The static currentFrame of both editor classes is cleared, whichever of the
                    // two is about to open.
                    EditLandscapeScreen.currentFrame = null;
                    EditScreen.currentFrame = null;
                    Intent intent = null;
                    if (!isLandscape) {
                        intent = new Intent(FlickrActivity.this, EditScreen.class);
                    } else {
                        intent = new Intent(FlickrActivity.this, EditLandscapeScreen.class);
                    }
                    // "url" is the local PNG path just saved, not the Flickr URL; "isGallery" is
                    // always true from this screen.
                    intent.putExtra("url", savedPath);
                    intent.putExtra("iscut", false);
                    intent.putExtra("isCollage", collageMode);
                    intent.putExtra("isGallery", true);
                    intent.putExtra("isLandScape", isLandscape);
                    intent.putExtra("license", licenseUrl);
                    startActivity(intent);
                }
            });
        }
    }
}
