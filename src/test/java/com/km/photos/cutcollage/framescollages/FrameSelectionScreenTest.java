/*
 * Drives the frame picker with a two-frame pack built in memory instead of downloaded.
 * FrameListLoader parses the list into CategoryData.frames, which the screen reads, and the intent
 * carries the same image paths and category 102 that FramesActivity sends. The test steps through
 * the pager and reads each started intent in order from the shadow activity.
 */
package com.km.photos.cutcollage.framescollages;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.km.photos.cutcollage.R;
import com.km.photos.cutcollage.flickr.FlickrActivity;
import com.km.photos.cutcollage.freecollage.data.CategoryData;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FrameSelectionScreenTest {

    /** As FramesActivity starts it: next and previous wrap, a tap opens the editor that fits the frame, search opens the photo search. */
    @Test
    public void browseWrapsAndOpensTheFittingEditor() {
        Context app = RuntimeEnvironment.getApplication();
        File pack = new File(app.getFilesDir(), "frames/forest");
        // Frame a.png is taller than wide and b.png wider than tall, so index 0 should get the
        // portrait editor and index 1 the landscape one.
        CategoryData.frames = FrameListLoader.loadFrames("a.png 60 80 10 13 50 66\nb.png 80 60 10 10 70 50\n", pack);
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(new File(pack, "a.png").getPath(), new File(pack, "b.png").getPath()));
        Intent start = new Intent(app, FrameSelectionScreen.class).putExtra("isCollage", true)
                .putExtra("frame_category", 102).putStringArrayListExtra("filePathList", paths);
        FrameSelectionScreen screen = Robolectric.buildActivity(FrameSelectionScreen.class, start).setup().get();
        ShadowActivity shadow = shadowOf(screen);
        ViewPager pager = screen.findViewById(R.id.pager);

        // From the first page, previous wraps to the last: 0 becomes 1 of two pages.
        screen.findViewById(R.id.imgView_prevImage).performClick();
        assertEquals(1, pager.getCurrentItem());
        pager.performClick();
        Intent landscape = shadow.getNextStartedActivity();
        assertEquals(EditLandscapeScreen.class.getName(), landscape.getComponent().getClassName());
        assertEquals(1, landscape.getIntExtra("frameindex", -1));

        // From the last page, next wraps back to 0.
        screen.findViewById(R.id.imgView_nextImage).performClick();
        assertEquals(0, pager.getCurrentItem());
        pager.performClick();
        Intent portrait = shadow.getNextStartedActivity();
        assertEquals(EditScreen.class.getName(), portrait.getComponent().getClassName());
        assertEquals(0, portrait.getIntExtra("frameindex", -1));
        // The path list passes through to the editor unchanged.
        assertEquals(paths, portrait.getStringArrayListExtra("filePathList"));

        screen.onClickSearch(null);
        Intent search = shadow.getNextStartedActivity();
        assertEquals(FlickrActivity.class.getName(), search.getComponent().getClassName());
        // Search carries the same category 102 the screen was started with.
        assertEquals(102, search.getIntExtra("frame_category", 0));
    }
}
