/*
 * Shows the page named by the "license" extra in a WebView with JavaScript enabled, and loads
 * nothing when the extra is absent. Back may start an interstitial preload before leaving, and
 * onClickClose, shaped to be bound from a layout, finishes the activity.
 */
package com.km.photos.cutcollage.flickr;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.km.photos.cutcollage.R;

import com.dexati.adclient.AdManager;

public class PhotoLicenseActivity extends AppCompatActivity {
    private WebView licenseWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_photo_license);
        licenseWebView = (WebView) findViewById(R.id.webview_license);
        licenseWebView.getSettings().setJavaScriptEnabled(true);
        // Scrollbars are drawn over the page at the view's edge and take no layout space.
        licenseWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        String licenseUrl = getIntent().getStringExtra("license");
        if (licenseUrl != null) {
            licenseWebView.loadUrl(licenseUrl);
        }
    }

    @Override
    public void onBackPressed() {
        if (AdManager.shouldLoadInterstitial(getApplication())) {
            AdManager.loadInterstitial();
        }
        super.onBackPressed();
    }

    public void onClickClose(View view) {
        finish();
    }
}
