/*
 * Tests the effects screen on its own and as the cover's filter button starts it, checking the
 * written file and the photo it replaces back on the cover. The first test goes from a tap on the
 * cover photo, through the options dialog, into EffectsActivity built from the very intent the
 * cover started, and back via receiveResult. The other tests feed tall then wide bitmaps into
 * EffectsView, and cover a missing input path and a save path that cannot be written.
 */
package com.km.photos.facebookcover.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.ViewGroup;

import com.km.photos.cutcollage.R;
import com.km.photos.facebookcover.FacebookCoverActivity;
import com.km.photos.facebookcover.FacebookCoverActivityTest;
import com.km.photos.facebookcover.ViewFacebookCover;
import com.km.photos.facebookcover.touch.ShapeItem;
import com.km.photos.facebookcover.utils.EffectSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;


/** The effects screen as the cover's filter button starts it, and its result back on the cover. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectsActivityTest {

    /**
     * Treats a pixel as grey when red, green and blue each differ by under 8, e.g. (120, 125, 130)
     * passes, while pure red (255, 0, 0) fails.
     */
    private static boolean grey(int pixel) {
        return Math.abs(Color.red(pixel) - Color.green(pixel)) < 8 && Math.abs(Color.green(pixel) - Color.blue(pixel)) < 8;
    }

    @Test
    public void blackAndWhiteIsWrittenToSavePathAndReplacesTheCoverPhoto() throws Exception {
        FacebookCoverActivity cover = FacebookCoverActivityTest.openWithPhoto();
        ViewFacebookCover canvas = cover.findViewById(R.id.sticker);
        ShapeItem photo = (ShapeItem) canvas.getImages().get(0);
        // Tapping the photo centre brings up the options dialog, whose filter button starts the
        // effects screen for a result.
        FacebookCoverActivityTest.tap(canvas, photo.getCenterX(), photo.getCenterY());
        ShadowDialog.getLatestDialog().findViewById(R.id.imageViewFilterPhoto).performClick();
        ShadowActivity.IntentForResult filter = shadowOf(cover).getNextStartedActivityForResult();
        assertEquals(photo.getPath(), filter.intent.getStringExtra("inputpath"));
        // The intent carries the photo's own path as inputpath and the from-cover flag set.
        assertTrue(filter.intent.getBooleanExtra(EffectSettings.EXTRA_FROM_COVER, false));

        // Builds the effects screen from the cover's intent so it sees the same extras, including
        // savepath.
        EffectsActivity effects = Robolectric.buildActivity(EffectsActivity.class, filter.intent).setup().get();
        EffectsView view = effects.findViewById(R.id.sticker);
        // Five category views are expected; the one at index 1 gives the black-and-white result
        // this test checks for.
        assertEquals(5, ((ViewGroup) effects.findViewById(R.id.containerCategory)).getChildCount());
        ((ViewGroup) effects.findViewById(R.id.containerCategory)).getChildAt(1).performClick();
        // The effect finishes asynchronously, so this polls until a corner pixel of the shown
        // bitmap turns grey.
        FacebookCoverActivityTest.idleUntil(() -> grey(view.getBitmap().getPixel(5, 5)));
        effects.findViewById(R.id.imageButtonActivityEffectsDone).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(effects).getResultCode());
        // The output is read back from the savepath the cover chose, not from anything in the
        // result intent.
        String savePath = filter.intent.getStringExtra("savepath");
        assertTrue(grey(BitmapFactory.decodeFile(savePath).getPixel(5, 5)));

        // The result intent is null, so the cover must use its own request's savepath; the photo's
        // path and bitmap are both replaced.
        shadowOf(cover).receiveResult(filter.intent, Activity.RESULT_OK, null);
        assertEquals(savePath, photo.getPath());
        Bitmap replaced = photo.getBitmap();
        assertTrue(grey(replaced.getPixel(replaced.getWidth() / 2, replaced.getHeight() / 2)));
    }

    @Test
    public void aWidePictureAfterATallOneIsDrawnFromTheLeftEdge() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EffectsActivity.class)
                .putExtra("inputpath", FacebookCoverActivityTest.png(Color.RED, 60).getPath())
                .putExtra("savepath", RuntimeEnvironment.getApplication().getCacheDir().getPath() + "/out.jpeg");
        EffectsView view = Robolectric.buildActivity(EffectsActivity.class, intent).setup().get().findViewById(R.id.sticker);
        // The view needs a non-zero size before a bitmap of its size can be created.
        FacebookCoverActivityTest.idleUntil(() -> view.getWidth() > 0);
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // A tall 10 by 1000 bitmap is drawn first, so any placement worked out for it is in place
        // before the wide one arrives.
        view.setBitmap(Bitmap.createBitmap(10, 1000, Bitmap.Config.ARGB_8888));
        view.draw(new Canvas(shown));
        Bitmap wide = Bitmap.createBitmap(1000, 100, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.BLUE);
        view.setBitmap(wide);
        view.draw(new Canvas(shown));
        // x 1 at mid-height being blue shows the wide 1000 by 100 bitmap starts at the left edge
        // rather than at an offset kept from the tall one.
        assertEquals(Color.BLUE, shown.getPixel(1, view.getHeight() / 2));
    }

    @Test
    public void withoutAnInputPathTheScreenEndsCancelled() {
        // No extras at all: the screen ends during setup with a cancelled result.
        EffectsActivity effects = Robolectric.buildActivity(EffectsActivity.class).setup().get();
        assertTrue(effects.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(effects).getResultCode());
    }

    @Test
    public void doneEndsCancelledWhenSavePathCannotBeWritten() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EffectsActivity.class)
                .putExtra("inputpath", FacebookCoverActivityTest.png(Color.RED, 60).getPath())
                .putExtra("savepath", RuntimeEnvironment.getApplication().getCacheDir().getPath());
        EffectsActivity effects = Robolectric.buildActivity(EffectsActivity.class, intent).setup().get();
        effects.findViewById(R.id.imageButtonActivityEffectsDone).performClick();
        assertTrue(effects.isFinishing());
        // Done with an unwritable path ends the screen cancelled instead of OK.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(effects).getResultCode());
    }
}
