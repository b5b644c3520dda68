/*
 * Tests for the creations grid: one PNG in the cache's imagesPath must appear as a single item
 * labelled from its name, and a tap must start ShareActivity with that file's absolute path. The
 * test waits for the grid's adapter before reading it, and with no files the activity is expected
 * to finish.
 */
package com.km.photos.cutcollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import lib.image.cache.BitmapCache;
import stubs.StubServerHarness;

/** The creations grid. */
@RunWith(RobolectricTestRunner.class)
public class ImageListActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void savedCreationsAreListedByTheirDateAndATapOpensShare() throws Exception {
        File folder = new File(BitmapCache.getCache(app).imagesPath);
        folder.mkdirs();
        File creation = new File(folder, "20260102150405.png");
        // An empty file is enough, since only the listing, label and path are checked, not the
        // pixels.
        creation.createNewFile();
        ImageListActivity activity = Robolectric.buildActivity(ImageListActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.gridView);
        StubServerHarness.idleUntil(() -> grid.getAdapter() != null);

        assertEquals(1, grid.getAdapter().getCount());
        // The label drops the seconds and shows the name's hour 15 as 03 PM.
        assertEquals("Jan 02 03:04 PM", ((ImageItem) grid.getAdapter().getItem(0)).getLabel());
        grid.performItemClick(null, 0, 0);
        // The share intent is read from the application's shadow, where the started activity is
        // recorded.
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(creation.getAbsolutePath(), share.getStringExtra("imageUrl"));
    }

    @Test
    public void withoutCreationsTheScreenCloses() throws Exception {
        ImageListActivity activity = Robolectric.buildActivity(ImageListActivity.class).setup().get();
        // With no creations the screen is expected to finish on its own once idle.
        StubServerHarness.idleUntil(activity::isFinishing);
        assertTrue(activity.isFinishing());
    }
}
