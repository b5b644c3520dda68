/*
 * Starts the license screen with a license URL, checks that its web view loads that URL with
 * JavaScript enabled, and closes it.
 */
package com.km.photos.cutcollage.flickr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.km.photos.cutcollage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhotoLicenseActivityTest {

    /** As the editors start it: the license page is loaded, close finishes. */
    @Test
    public void showsLicensePageAndCloses() {
        String license = "https://www.flickr.com/photos/stub_owner/1/";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoLicenseActivity.class).putExtra("license", license);
        PhotoLicenseActivity activity = Robolectric.buildActivity(PhotoLicenseActivity.class, intent).setup().get();
        WebView page = activity.findViewById(R.id.webview_license);
        // The shadow records the last URL passed to loadUrl, so the page request is confirmed
        // without any real network.
        assertEquals(license, shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());
        // The close handler is called directly with a null view, so no button is needed.
        activity.onClickClose(null);
        assertTrue(activity.isFinishing());
    }
}
