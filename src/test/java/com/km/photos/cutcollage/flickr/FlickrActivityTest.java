/*
 * Exercises the photo search screen against a stub server started once for the class. Picking a
 * category or typing a query fills the results grid. Tapping a result downloads it and starts the
 * landscape frame editor. Results arrive asynchronously, so before asserting, each step waits with
 * StubServerHarness.idleUntil for an outcome: the grid's adapter being set, an activity being
 * started, or the progress dialog closing.
 */
package com.km.photos.cutcollage.flickr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;

import com.km.photos.cutcollage.R;
import com.km.photos.cutcollage.framescollages.EditLandscapeScreen;
import com.km.photos.cutcollage.model.CollageInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubs.StubServerHarness;

@RunWith(RobolectricTestRunner.class)
public class FlickrActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServerHarness.start();
    }

    private static FlickrActivity start() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, FlickrActivity.class).putExtra("frame_category", 101).putExtra("isCollage", true);
        return Robolectric.buildActivity(FlickrActivity.class, intent).setup().get();
    }

    /** A popular waterfall term finds the stub's photo; a tap downloads it and opens the landscape editor with url and license. */
    @Test
    public void categoryPhotoOpensTheEditor() throws Exception {
        FlickrActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);
        GridView categories = activity.findViewById(R.id.gridView_search_items);
        GridView photos = activity.findViewById(R.id.gridView);
        categories.performItemClick(null, 0, 0);
        StubServerHarness.idleUntil(() -> photos.getAdapter() != null);
        // Exactly one result comes back for the first category.
        assertEquals(1, photos.getAdapter().getCount());
        assertEquals(View.VISIBLE, photos.getVisibility());

        photos.performItemClick(null, 0, 0);
        // peekNextStartedActivity leaves the intent in place, so the getNextStartedActivity call
        // that follows still returns it.
        StubServerHarness.idleUntil(() -> shadow.peekNextStartedActivity() != null);
        Intent editor = shadow.getNextStartedActivity();
        assertEquals(EditLandscapeScreen.class.getName(), editor.getComponent().getClassName());
        // The url extra is the path of the downloaded file on disk. It is decoded here to confirm
        // that the full 800 by 600 image was saved.
        Bitmap photo = BitmapFactory.decodeFile(editor.getStringExtra("url"));
        assertEquals(800, photo.getWidth());
        assertEquals(600, photo.getHeight());
        // The license is the owner's photo page, ending in the clicked item's id and a slash.
        assertEquals("https://www.flickr.com/photos/stub_owner/" + ((CollageInfo)
                photos.getAdapter().getItem(0)).getId() + "/", editor.getStringExtra("license"));
    }

    /** A photo that can't be written opens no editor, and a message says so. */
    @Test
    public void photoThatCannotBeSavedOpensNoEditor() throws Exception {
        FlickrActivity activity = start();
        // A plain file named photostudio in the app's pictures folder takes the place of a folder
        // with that name, so nothing can be created beneath it. assertTrue also fails if the file
        // already existed.
        assertTrue(new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "photostudio").createNewFile());
        GridView photos = activity.findViewById(R.id.gridView);
        ((GridView) activity.findViewById(R.id.gridView_search_items)).performItemClick(null, 0, 0);
        StubServerHarness.idleUntil(() -> photos.getAdapter() != null);
        photos.performItemClick(null, 0, 0);
        // The progress dialog closing marks the end of the failed attempt.
        StubServerHarness.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertEquals(activity.getString(R.string.txt_unable_to_load_photo), ShadowToast.getTextOfLatestToast());
    }

    /** Typed text searches on Go; an empty search is refused by the search service and shows no results. */
    @Test
    public void typedSearchAndEmptySearch() throws Exception {
        FlickrActivity activity = start();
        EditText search = activity.findViewById(R.id.txtViewSearch);
        GridView photos = activity.findViewById(R.id.gridView);
        // Text of only whitespace counts as an empty search.
        search.setText("  ");
        search.onEditorAction(EditorInfo.IME_ACTION_GO);
        StubServerHarness.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(photos.getAdapter());
        assertEquals(View.GONE, photos.getVisibility());

        search.setText("green forest");
        search.onEditorAction(EditorInfo.IME_ACTION_GO);
        StubServerHarness.idleUntil(() -> photos.getAdapter() != null);
        // The first result's title matches the typed query, which ties the results to the text
        // that was entered.
        assertEquals("green forest", ((CollageInfo) photos.getAdapter().getItem(0)).getTitle());
    }
}
