/*
 * Fills the thumbnail folder with two empty files and opens the grid screen the way the
 * notification does. It then checks that the grid lists both files and that tapping one starts the
 * editing screen for that item's path.
 */
package com.km.photos.cutcollage.autocollageservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;

import com.km.photos.cutcollage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The auto collages' grid, opened as the notification opens it. */
@RunWith(RobolectricTestRunner.class)
public class GridViewImageThumbnailsTest {

    @Test
    public void theFolderFilesFillTheGridAndATapOpensTheEditingScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File folder = new File(Environment.getExternalStorageDirectory() + app.getString(R.string.image_path_thumbnail));
        folder.mkdirs();
        // Empty files are enough because the count asserted below is of files in the folder, not
        // of images that decode.
        File first = new File(folder, "a.png"), second = new File(folder, "b.png");
        first.createNewFile();
        second.createNewFile();
        GridViewImageThumbnails activity = Robolectric.buildActivity(GridViewImageThumbnails.class,
                new Intent(app, GridViewImageThumbnails.class).putExtra("collage_path", first.getPath())).setup().get();

        GridView grid = activity.findViewById(R.id.gridViewThumnails);
        assertEquals(2, grid.getAdapter().getCount());
        // Position 1 is the second entry. The adapter's item at that position is the path the
        // editing screen must receive in collage_path.
        grid.performItemClick(null, 1, 1);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(CollageEditingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(grid.getAdapter().getItem(1), next.getStringExtra("collage_path"));
    }
}
