/*
 * Tests the two buttons of the empty creations screen. Paste opens StartScreen while BitmapCache's
 * paste folder has no file, and opens FramesActivity once it holds one, leaving this screen open.
 * Create collage opens StickerActivityFreeCollage with fixed extras and finishes.
 */
package com.km.photos.cutcollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.km.photos.cutcollage.framescollages.FramesActivity;
import com.km.photos.cutcollage.freecollage.StickerActivityFreeCollage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import lib.image.cache.BitmapCache;

/** The empty state of the creations: create a collage, or paste. */
@RunWith(RobolectricTestRunner.class)
public class StartScreen2Test {
    private final Application app = RuntimeEnvironment.getApplication();

    private String next() {
        // Takes the next started intent off Robolectric's queue, so successive calls see
        // successive starts; with nothing started it throws a NullPointerException.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void pasteGoesToTheCutScreenWithoutCutsAndToTheFramesWithThem() throws Exception {
        StartScreen2 screen = Robolectric.buildActivity(StartScreen2.class).setup().get();
        screen.findViewById(R.id.buttonPaste).performClick();
        assertEquals(StartScreen.class.getName(), next());
        // The paste folder path comes from BitmapCache's pastePath and may not exist yet, hence
        // mkdirs.
        File pasteFolder = new File(BitmapCache.getCache(app).pastePath);
        pasteFolder.mkdirs();
        // An empty file is enough to switch the paste target, so the check depends on a file being
        // present, not on its contents.
        new File(pasteFolder, "1700000000000_trim.png").createNewFile();
        screen.findViewById(R.id.buttonPaste).performClick();
        assertEquals(FramesActivity.class.getName(), next());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void createCollageOpensTheFreeCollageAndCloses() {
        StartScreen2 screen = Robolectric.buildActivity(StartScreen2.class).setup().get();
        screen.findViewById(R.id.buttonCreateCollage).performClick();
        Intent collage = shadowOf(app).getNextStartedActivity();
        assertEquals(StickerActivityFreeCollage.class.getName(), collage.getComponent().getClassName());
        // The boolean getters get defaults opposite to the expected values, so a missing iscut or
        // iscollage extra fails the test.
        assertEquals("", collage.getStringExtra("url"));
        assertEquals(app.getString(R.string.create_collage_title), collage.getStringExtra("titleKey"));
        assertFalse(collage.getBooleanExtra("iscut", true));
        assertTrue(collage.getBooleanExtra("iscollage", false));
        assertTrue(screen.isFinishing());
    }
}
