/*
 * Starts CutActivity with a red photo, given as a file Uri or a url extra, and cuts by dispatching
 * touch events at fractions of the shown photo's rectangle. Each mode's cut starts
 * AdvancedImageDisplayScreen with a trimmed result in outputFolder, plus cut and view companions
 * of the same stamp in stickerFolder. A caller that asks for a result gets the trimmed path back
 * instead, and a cut that is too narrow saves nothing and shows a toast. The last test counts
 * opened and closed streams while a photo decodes.
 */
package com.km.photos.cutcollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.km.photos.cutcollage.helpview.HelpCutView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import lib.image.cache.BitmapCache;
import stubs.StubServerHarness;

/** The cut screen started as its callers start it: the four cut modes, the saved files, a cut for a caller. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutActivityTest {
    /**
     * Opaque red in ARGB; trimmed cuts of the all-red photo are read back against it, and a fully
     * transparent pixel reads as 0.
     */
    static final int RED = 0xFFFF0000;

    /** A red photo file of the given size. */
    static File photo(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(RED);
        File file = File.createTempFile("photo", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Starts the screen and waits for the photo, then draws it once as the screen would. */
    static CutActivity start(Intent intent) throws Exception {
        CutActivity activity = Robolectric.buildActivity(CutActivity.class, intent).setup().get();
        // The photo is loaded after setup returns, so the wait ends once the view holds a bitmap.
        StubServerHarness.idleUntil(() -> view(activity).getBitmap() != null);
        HelpCutView view = view(activity);
        // The offscreen canvas matches the view's size, so the draw runs with the same dimensions
        // the screen gives it.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        return activity;
    }

    static HelpCutView view(Activity activity) {
        return activity.findViewById(R.id.sticker);
    }

    /** Drags a finger through the points, given as fractions of the shown photo. */
    static void drag(HelpCutView view, float[]... points) {
        // Fractions map into the clipping rect, the area where the photo is shown: x = left +
        // fraction × width, so 0.5 is the photo's horizontal middle whatever its scale.
        Rect shown = view.getClippingRect();
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Every event shares the down time t and comes 1 ms after the last; the first is a
            // down, the last an up, and the rest are moves.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action,
                    shown.left + points[i][0] * shown.width(), shown.top + points[i][1] * shown.height(), 0));
        }
    }

    /**
     * A closed square from a quarter to three quarters of each side; the last point, at 0.26,
     * stops just short of the start, so the trace ends next to where it began.
     */
    private static final float[][] SQUARE_TRACE = {{0.25f, 0.25f}, {0.5f, 0.25f}, {0.75f, 0.25f}, {0.75f, 0.5f},
            {0.75f, 0.75f}, {0.5f, 0.75f}, {0.25f, 0.75f}, {0.25f, 0.5f}, {0.25f, 0.26f}};

    /** Cuts in the mode of the given button and returns the trimmed result that the result screen is opened with. */
    private static Bitmap cut(int modeButton, float[]... trace) throws Exception {
        File photo = photo(200, 300);
        CutActivity activity = start(new Intent(RuntimeEnvironment.getApplication(), CutActivity.class)
                .setData(Uri.fromFile(photo)).putExtra("iscut", true));
        if (modeButton != 0) {
            activity.findViewById(modeButton).performClick();
        }
        drag(view(activity), trace);
        // Waits for CutActivity.saveReady as well as the next screen, so the file checks below run
        // only after the save is reported done.
        StubServerHarness.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null && CutActivity.saveReady);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdvancedImageDisplayScreen.class.getName(), next.getComponent().getClassName());
        File result = new File(next.getStringExtra("imgPath"));
        // The stamp is the result's name without the result suffix and extension; for example,
        // 1700000000001_trim.png gives 1700000000001.
        String stamp = result.getName().replace(BitmapCache.resultSuffix + ".png", "");
        BitmapCache folders = BitmapCache.getInstance(activity);
        assertEquals(new File(folders.outputFolder), result.getParentFile());
        assertTrue(new File(folders.stickerFolder, stamp + BitmapCache.cutSuffix + ".png").length() > 0);
        assertTrue(new File(folders.stickerFolder, stamp + BitmapCache.viewSuffix + ".png").length() > 0);
        return BitmapFactory.decodeFile(result.getPath());
    }

    @Test
    public void smartExactCircleAndSquareCutsSaveThreeFilesOfOneStampAndOpenTheTrimmedResult() throws Exception {
        Bitmap smart = cut(0, SQUARE_TRACE);
        Bitmap exact = cut(R.id.imageButtonIcExactCut, SQUARE_TRACE);
        for (Bitmap traced : new Bitmap[]{smart, exact}) {
            assertEquals(RED, traced.getPixel(traced.getWidth() / 2, traced.getHeight() / 2));
            // The trace covers half of each side of the 200 by 300 photo, 100 by 150 pixels, so
            // the trimmed result keeps a height-to-width ratio near 1.5.
            assertEquals(1.5f, traced.getHeight() / (float) traced.getWidth(), 0.1f);
        }
        Bitmap square = cut(R.id.imageButtonIcSquareCut, new float[]{0.1f, 0.1f}, new float[]{0.5f, 0.3f}, new float[]{0.9f, 0.5f});
        assertEquals(RED, square.getPixel(0, 0));
        assertEquals(RED, square.getPixel(square.getWidth() - 1, square.getHeight() - 1));
        // The square drag spans 0.8 × 200 = 160 by 0.4 × 300 = 120 pixels, a ratio of 0.75, and
        // both corners of the result are red.
        assertEquals(0.75f, square.getHeight() / (float) square.getWidth(), 0.1f);
        Bitmap circle = cut(R.id.imageButtonIcCircleCut, new float[]{0.2f, 0.2f}, new float[]{0.8f, 0.4f});
        // The circle drag spans 120 by 60 photo pixels, yet the result is square within 2 pixels,
        // with a transparent corner outside the circle.
        assertEquals(circle.getWidth(), circle.getHeight(), 2);
        assertEquals(RED, circle.getPixel(circle.getWidth() / 2, circle.getHeight() / 2));
        assertEquals(0, circle.getPixel(0, 0));
    }

    @Test
    public void cutForACallerReadsThePhotoFromUrlAndReturnsTheTrimmedPath() throws Exception {
        File photo = photo(200, 300);
        CutActivity activity = start(new Intent(RuntimeEnvironment.getApplication(), CutActivity.class)
                .putExtra("result return", true).putExtra("iscut", true).putExtra("url", photo.getPath()).putExtra("licence", "CC BY"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgShowLicence).getVisibility());
        activity.findViewById(R.id.imageButtonIcExactCut).performClick();
        drag(view(activity), SQUARE_TRACE);
        StubServerHarness.idleUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getBooleanExtra("open advance edit", false));
        Bitmap cut = BitmapFactory.decodeFile(result.getStringExtra("path"));
        // The returned file is the trimmed cut, so its width differs from the view's.
        assertNotEquals(view(activity).getWidth(), cut.getWidth());
        assertEquals(RED, cut.getPixel(cut.getWidth() / 2, cut.getHeight() / 2));
    }

    @Test
    public void aCutUnderTenPixelsAcrossSavesNothing() throws Exception {
        CutActivity activity = start(new Intent(RuntimeEnvironment.getApplication(), CutActivity.class)
                .setData(Uri.fromFile(photo(200, 300))).putExtra("iscut", true));
        activity.findViewById(R.id.imageButtonIcSquareCut).performClick();
        // The drag spans only 0.02 of the shown width, so the screen shows the select-some-area
        // toast and starts nothing.
        drag(view(activity), new float[]{0.5f, 0.5f}, new float[]{0.52f, 0.6f});
        assertEquals(activity.getString(R.string.msg_select_some_Area), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void loadingAPhotoClosesEachStreamItOpens() throws Exception {
        File photo = photo(200, 300);
        Uri uri = Uri.parse("content://media/external/images/media/1");
        int[] openedAndClosed = new int[2];
        // Each read of the content Uri opens a new stream on the file; the supplier counts opens,
        // and the subclass counts closes.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                openedAndClosed[0]++;
                return new FileInputStream(photo) {
                    @Override
                    public void close() throws IOException {
                        openedAndClosed[1]++;
                        super.close();
                    }
                };
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        // The 200 by 300 photo fits within the 400 by 400 bounds, so it decodes at its full height
        // of 300.
        assertEquals(300, BitmapUtils.decodeSampledBitmap(RuntimeEnvironment.getApplication(), uri, 400, 400).getHeight());
        assertEquals(openedAndClosed[0], openedAndClosed[1]);
    }
}
