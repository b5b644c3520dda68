/*
 * Tests for the gallery of cut results. They seed it with EditActivityTest.savedCut and check the
 * adapter's count, its order and labels, and which screen a tap opens depending on the isMirror
 * extra. With no results, the gallery is expected to start StartScreen and finish.
 */
package com.km.photos.cutcollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.km.photos.crazymirror.CrazyMirrorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The cut results, newest first, open the one tapped; with none the empty state opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditGalleryActivityTest {

    /**
     * isMirror decides where a tap on a result leads: the advanced display or the mirror screen.
     */
    private static EditGalleryActivity open(boolean mirror) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditGalleryActivity.class).putExtra("isMirror", mirror);
        return Robolectric.buildActivity(EditGalleryActivity.class, intent).setup().get();
    }

    /**
     * Clicks position 0 with no view, expects the gallery to finish, and returns the intent it
     * started.
     */
    private static Intent tapFirst(EditGalleryActivity gallery) {
        GridView grid = gallery.findViewById(R.id.gridView);
        grid.performItemClick(null, 0, 0);
        assertTrue(gallery.isFinishing());
        return shadowOf(gallery).getNextStartedActivity();
    }

    @Test
    public void cutsNewestFirstOpenTheCutOrTheMirror() throws Exception {
        File older = EditActivityTest.savedCut("1700000000000");
        File newer = EditActivityTest.savedCut("1600000000000");
        // Stamps and modification times run in opposite directions: the file named with the larger
        // stamp gets the older time, so the order shows which one the gallery sorts by.
        older.setLastModified(1000000L);
        newer.setLastModified(2000000L);
        EditGalleryActivity gallery = open(false);
        GalleryAdapter adapter = (GalleryAdapter) ((GridView) gallery.findViewById(R.id.gridView)).getAdapter();
        assertEquals(2, adapter.getCount());
        // The first item's label is formatted from the smaller stamp, the newer file's, so items
        // are ordered by last-modified time while labels come from the name's stamp.
        assertEquals(new SimpleDateFormat("MMM dd hh:mm aaa").format(new Date(1600000000000L)), adapter.getItem(0).getLabel());
        Intent view = tapFirst(gallery);
        assertEquals(AdvancedImageDisplayScreen.class.getName(), view.getComponent().getClassName());
        assertEquals(newer.getPath(), view.getStringExtra("imgPath"));

        // The same newest file, opened with isMirror set, goes to CrazyMirrorActivity under the
        // "path" extra instead of "imgPath".
        Intent mirror = tapFirst(open(true));
        assertEquals(CrazyMirrorActivity.class.getName(), mirror.getComponent().getClassName());
        assertEquals(newer.getPath(), mirror.getStringExtra("path"));
    }

    @Test
    public void noCutsOpenTheEmptyState() {
        EditGalleryActivity gallery = open(false);
        assertEquals(StartScreen.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
        assertTrue(gallery.isFinishing());
    }
}
