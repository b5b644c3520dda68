/*
 * Tests the background search screen against a local stub server started once for the class.
 * searchAndTap opens the screen with a waterfall category, taps the first suggestion, taps the
 * first result's thumbnail and waits for the screen to finish; each step polls because results
 * arrive over the network. One test checks the returned bgPath decodes as an image, the other that
 * a photo which cannot be saved returns nothing.
 */
package com.km.photos.rewamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;

import com.km.photos.cutcollage.R;

import java.io.File;
import java.io.FileInputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.StubServerHarness;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundSearchActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServerHarness.start();
    }

    /** As the pack view starts it: a waterfall suggestion searches the stub, a tapped photo comes back as bgPath. */
    /** Searches the first waterfall suggestion and taps the first photo found. */
    private static BackgroundSearchActivity searchAndTap() throws Exception {
        // The frame_category extra decides which suggestions fill the popular-category list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BackgroundSearchActivity.class).putExtra("frame_category", "waterfall");
        BackgroundSearchActivity activity = Robolectric.buildActivity(BackgroundSearchActivity.class, intent).setup().get();
        RecyclerView suggestions = activity.findViewById(R.id.rv_popular_category);
        RecyclerView results = activity.findViewById(R.id.rv_search_result);
        // StubServerHarness.idleUntil is used for each step since suggestions, results and the
        // download come back from the stub asynchronously.
        StubServerHarness.idleUntil(() -> suggestions.getChildCount() > 0);
        suggestions.getChildAt(0).performClick();
        StubServerHarness.idleUntil(() -> results.getChildCount() > 0);
        results.getChildAt(0).findViewById(R.id.card_thumb).performClick();
        // The screen finishes once the tapped photo has been handled, whether it was saved or not.
        StubServerHarness.idleUntil(activity::isFinishing);
        return activity;
    }

    @Test
    public void suggestionSearchAndTapReturnTheDownloadedPhoto() throws Exception {
        BackgroundSearchActivity activity = searchAndTap();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // bgPath must name a file on disk that BitmapFactory can decode.
        assertNotNull(BitmapFactory.decodeStream(new FileInputStream(shadowOf(activity).getResultIntent().getStringExtra("bgPath"))));
    }

    /** The photo cannot be saved (a file stands where its folder goes): nothing comes back as a background. */
    @Test
    public void photoThatCannotBeSavedIsNotReturned() throws Exception {
        // createNewFile puts a plain file in the app's external Pictures dir, under the name of
        // the folder the photo would be saved into.
        new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "acmephotos").createNewFile();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(searchAndTap()).getResultCode());
    }
}
