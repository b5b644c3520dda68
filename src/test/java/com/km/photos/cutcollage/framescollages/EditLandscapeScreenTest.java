/*
 * Tests the landscape frame editor opened with a downloaded photo. The photo becomes a frame with
 * one slot covering the whole image, a picked photo fills that slot, and the license view opens
 * the license screen. Native graphics mode makes drawing produce real pixels, so colours can be
 * read back. The photo, render and back-button helpers come from EditScreenTest.
 */
package com.km.photos.cutcollage.framescollages;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.km.photos.cutcollage.R;
import com.km.photos.cutcollage.flickr.PhotoLicenseActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.StubServerHarness;

/** The landscape editor started as the photo search starts it: the photo is the frame, one slot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditLandscapeScreenTest {
    private static final String LICENSE = "https://www.flickr.com/photos/owner/1/";

    @BeforeClass
    public static void server() throws Exception {
        StubServerHarness.start();
    }

    @Test
    public void searchedPhotoIsTheFrameAndItsLicenceOpens() throws Exception {
        String photo = EditScreenTest.png(RuntimeEnvironment.getApplication().getCacheDir(), 0xFFFFFFFF, 200, 120);
        // currentFrame is static, so it is cleared first; otherwise a frame left by an earlier
        // test would satisfy the wait below at once.
        EditLandscapeScreen.currentFrame = null;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditLandscapeScreen.class)
                .putExtra("url", photo).putExtra("license", LICENSE);
        EditLandscapeScreen activity = Robolectric.buildActivity(EditLandscapeScreen.class, intent).setup().get();
        StubServerHarness.idleUntil(() -> EditLandscapeScreen.currentFrame != null);
        // The 200 by 120 photo yields a single slot of exactly its own bounds.
        assertEquals(new Rect(0, 0, 200, 120), EditLandscapeScreen.currentFrame.getRects().get(0));

        EditScreenTest.addPhoto(activity, 0xFFFF0000);
        Rect frame = EditScreenTest.view(activity).getFrameRect();
        // Red at the frame's centre shows that the added photo was drawn into the one slot.
        assertEquals(0xFFFF0000, EditScreenTest.render(activity).getPixel(frame.centerX(), frame.centerY()));

        activity.findViewById(R.id.licenseView).performClick();
        Intent license = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoLicenseActivity.class.getName(), license.getComponent().getClassName());
        assertEquals(LICENSE, license.getStringExtra("license"));
    }

    @Test
    public void backWithOnlyTheBrushPanelOpenClosesItAndKeepsTheScreen() throws Exception {
        String photo = EditScreenTest.png(RuntimeEnvironment.getApplication().getCacheDir(), 0xFFFFFFFF, 200, 120);
        // The back-button behaviour needs no license extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditLandscapeScreen.class).putExtra("url", photo);
        EditScreenTest.backClosesTheLonePanelBeforeTheScreen(Robolectric.buildActivity(EditLandscapeScreen.class, intent).setup().get());
    }

    /** A landscape frame in a view wider than it is fitted to the view's height, centred. */
    @Test
    public void landscapeFrameInAWiderViewFitsItsHeight() {
        DrawView view = new DrawView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 400, 100);
        view.fitBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        // Fitting uses min(400/200, 100/100) = 1, so the frame stays 200 wide and 100 high. It is
        // centred with (400 − 200) / 2 = 100 on the left, giving 100 to 300 across.
        assertEquals(new Rect(100, 0, 300, 100), view.getFrameRect());
    }
}
