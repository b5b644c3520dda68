/*
 * Robolectric tests that drive the cut editor through real touches and clicks, with native
 * graphics so bitmap pixels are actually drawn and read back. Each test writes a cut's files with
 * savedCut, opens the editor on the result path, and waits for BitmapCache.originalBitmap to
 * become non-null as the sign that the picture has loaded. It then reads the EraseView's centre
 * pixel after each step. That static bitmap is shared by every test, so it is cleared before each
 * launch; otherwise the wait could end on a previous test's picture. Done is checked through the
 * shadow's result code, the returned path and the files left on disk.
 */
package com.km.photos.cutcollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import lib.image.cache.BitmapCache;
import stubs.StubServerHarness;

/** The advanced edit of a saved cut: erase, undo, redo, restore from the mask, an effect, Done. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditActivityTest {
    /**
     * Opaque red as a packed ARGB int, compared directly with getPixel results, so a pixel matches
     * only if its alpha is also full.
     */
    static final int RED = 0xFFFF0000;

    /**
     * Creates any missing parent folders first, because the cache folders need not exist in a
     * fresh test sandbox; PNG keeps the alpha channel the transparent cut relies on, and the
     * quality argument has no effect for PNG.
     */
    static void write(Bitmap bitmap, File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * The three files of one cut as CutActivity leaves them: a red 60 x 90 result, the view-size
     * cut (the same red box on transparent) and the view-size red source. Returns the result.
     */
    static File savedCut(String stamp) throws Exception {
        // The three files share the stamp and differ only in suffix and folder; two go to the
        // sticker folder and the result goes to the output folder.
        BitmapCache folders = BitmapCache.getInstance(RuntimeEnvironment.getApplication());
        Bitmap cut = Bitmap.createBitmap(100, 150, Bitmap.Config.ARGB_8888);
        cut.eraseColor(Color.TRANSPARENT);
        Bitmap box = Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888);
        box.eraseColor(RED);
        // Stride 60 matches the box width; offset (20, 30) centres the box, since 20 + 60 + 20 =
        // 100 and 30 + 90 + 30 = 150, so the centre pixel of the cut is red.
        cut.setPixels(intPixels(box), 0, 60, 20, 30, 60, 90);
        // The source is red everywhere, so restoring any erased point from it brings back red.
        Bitmap source = Bitmap.createBitmap(100, 150, Bitmap.Config.ARGB_8888);
        source.eraseColor(RED);
        write(cut, new File(folders.stickerFolder, stamp + BitmapCache.cutSuffix + ".png"));
        write(source, new File(folders.stickerFolder, stamp + BitmapCache.viewSuffix + ".png"));
        // The returned path is what the tests pass as the edit path and then expect back as the
        // result's "path" extra.
        File result = new File(folders.outputFolder, stamp + BitmapCache.resultSuffix + ".png");
        write(box, result);
        return result;
    }

    private static int[] intPixels(Bitmap bitmap) {
        // Rows are packed with stride equal to the width, so the 60 x 90 box gives 5400 ints in
        // row order, ready for setPixels with the same stride.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    /** A horizontal stroke through the middle of the view. */
    private static void stroke(EraseView view) {
        // Three events at the same y with x at centre - 10, centre and centre + 10 (40, 50, 60 for
        // a 100 px wide view), timed t, t+1, t+2: DOWN, MOVE, UP. The stroke passes through the
        // pixel that middle reads.
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        float[] xs = {view.getWidth() / 2f - 10, view.getWidth() / 2f, view.getWidth() / 2f + 10};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, xs[i], y, 0));
        }
    }

    /** Opens the editor and waits for its picture. */
    private static EditActivity edit(Intent intent) throws Exception {
        // Clearing the shared static means the wait below ends only once this launch has loaded
        // its own picture.
        BitmapCache.originalBitmap = null;
        EditActivity activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        StubServerHarness.idleUntil(() -> BitmapCache.originalBitmap != null);
        return activity;
    }

    /**
     * Reads the erased bitmap at the view's centre coordinates, the point every stroke crosses.
     */
    private static int middle(EraseView view) {
        return view.getErasedBitmap().getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    @Test
    public void eraseUndoRedoRestoreAndEffectThenDoneReturnsTheSavedPath() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each test uses a distinct stamp, so no test finds another test's files.
        File result = savedCut("1700000000000");
        BitmapCache.originalBitmap = null;
        Intent intent = new Intent(app, EditActivity.class).putExtra("editimagepath", result.getPath())
                .putExtra("result return", true);
        // The view is looked up before waiting; its centre is read only after the picture has
        // loaded.
        EditActivity activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        EraseView view = activity.findViewById(R.id.sticker);
        StubServerHarness.idleUntil(() -> BitmapCache.originalBitmap != null);
        assertEquals(RED, middle(view));

        // In the starting mode a stroke erases: the centre becomes fully transparent.
        stroke(view);
        assertEquals(0, Color.alpha(middle(view)));
        // Undo then redo checks that the history holds both the red and the erased state.
        activity.findViewById(R.id.imageView_undo).performClick();
        assertEquals(RED, middle(view));
        activity.findViewById(R.id.imageView_redo).performClick();
        assertEquals(0, Color.alpha(middle(view)));
        // After textView_adder the same stroke paints the source's red back over the erased
        // centre.
        activity.findViewById(R.id.textView_adder).performClick();
        stroke(view);
        assertEquals(RED, middle(view));

        // Picking an effect takes three clicks: open the texture list, pick its second child,
        // confirm in the dialog. The effect runs while progressDialog is showing, so the test
        // waits for it to hide.
        activity.findViewById(R.id.textView_effect).performClick();
        ((ViewGroup) activity.findViewById(R.id.textureLayout)).getChildAt(1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonDialogYes).performClick();
        StubServerHarness.idleUntil(() -> !activity.progressDialog.isShowing());
        // Equal red and blue channels show the effect turned the pure red into a grey tone, and a
        // non-zero alpha shows the restored pixel was kept.
        int grey = middle(view);
        assertEquals(Color.red(grey), Color.blue(grey));
        assertNotEquals(0, Color.alpha(grey));

        // After Done the activity is expected to finish with RESULT_OK and the same path it was
        // opened with.
        activity.findViewById(R.id.imageButtonIcDone).performClick();
        StubServerHarness.idleUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(result.getPath(), shadowOf(activity).getResultIntent().getStringExtra("path"));
        // The saved file's centre must match the on-screen grey, and its height / width must stay
        // near 90 / 60 = 1.5 within 0.05, the proportions of the original box.
        Bitmap saved = BitmapFactory.decodeFile(result.getPath());
        assertEquals(grey, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
        assertEquals(1.5f, saved.getHeight() / (float) saved.getWidth(), 0.05f);
        // After an effect the result is the new source: the erased and mask files are gone.
        String stickers = BitmapCache.getInstance(app).stickerFolder;
        assertFalse(new File(stickers, "1700000000000" + BitmapCache.cutSuffix + ".png").exists());
        assertFalse(new File(stickers, "1700000000000" + BitmapCache.viewSuffix + ".png").exists());
    }

    @Test
    public void aFlipAfterRedoRestoreAndAnEffectKeepsTheRestoredPicture() throws Exception {
        // Runs the same erase, undo, redo and restore sequence and the same effect as the first
        // test, then clicks a further entry of the texture list.
        File result = savedCut("1700000000001");
        BitmapCache.originalBitmap = null;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class).putExtra("editimagepath", result.getPath());
        EditActivity activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        EraseView view = activity.findViewById(R.id.sticker);
        StubServerHarness.idleUntil(() -> BitmapCache.originalBitmap != null);
        stroke(view);
        activity.findViewById(R.id.imageView_undo).performClick();
        activity.findViewById(R.id.imageView_redo).performClick();
        activity.findViewById(R.id.textView_adder).performClick();
        stroke(view);

        activity.findViewById(R.id.textView_effect).performClick();
        ViewGroup effects = activity.findViewById(R.id.textureLayout);
        effects.getChildAt(1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonDialogYes).performClick();
        StubServerHarness.idleUntil(() -> !activity.progressDialog.isShowing());
        int grey = middle(view);
        // The fifth child of the same texture list is clicked without a confirm dialog; the centre
        // must still hold the grey, so this step neither reverts the effect nor brings back the
        // pre-effect picture.
        effects.getChildAt(4).performClick();
        StubServerHarness.idleUntil(() -> !activity.progressDialog.isShowing());
        assertEquals(grey, middle(view));
    }

    @Test
    public void anEraseAtTwiceTheZoomClearsTheSameBandInTheCacheAsOnScreen() throws Exception {
        File result = savedCut("1700000000004");
        EditActivity activity = edit(new Intent(RuntimeEnvironment.getApplication(), EditActivity.class).putExtra("editimagepath", result.getPath()));
        EraseView view = activity.findViewById(R.id.sticker);
        // Zoom mode is selected, but the scale is applied directly through PinchScaleGesture and
        // onScaleChanged rather than through two-finger touches.
        activity.findViewById(R.id.textView_zoom).performClick();
        PinchScaleGesture pinch = new PinchScaleGesture(view);
        pinch.setScale(2f);
        view.onScaleChanged(pinch);
        // Switching back to the delete mode makes the stroke erase at the new scale.
        activity.findViewById(R.id.textView_delete).performClick();
        stroke(view);
        // The 50 px brush clears a 25 px band on the image at twice the zoom; 18 px off the stroke stays.
        int x = view.getWidth() / 2;
        int y = view.getHeight() / 2 + 18;
        assertEquals(RED, view.getErasedBitmap().getPixel(x, y));
        // The same point is checked in the cache's originalBitmap: half of the 25 px band is 12.5
        // px, so a point 18 px off the stroke must stay red in both bitmaps.
        assertEquals(RED, BitmapCache.originalBitmap.getPixel(x, y));
    }

    @Test
    public void doneOnAStartWithTheCutsPathsWritesTheErasedCutAndReturnsTheResult() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File result = savedCut("1700000000005");
        String stickers = BitmapCache.getInstance(app).stickerFolder;
        // Starts with the cropped, original and trimmed path extras instead of the edit path; the
        // original is the view-size source file.
        EditActivity activity = edit(new Intent(app, EditActivity.class).putExtra(EditActivity.CROPPED_IMAGE_PATH_EXTRA, result.getPath())
                .putExtra(EditActivity.ORIGINAL_PATH_EXTRA, new File(stickers, "1700000000005" + BitmapCache.viewSuffix + ".png").getPath())
                .putExtra(EditActivity.TRIMMED_IMAGE_PATH_EXTRA, result.getPath()).putExtra("result return", true));
        stroke(activity.findViewById(R.id.sticker));
        activity.findViewById(R.id.imageButtonIcDone).performClick();
        StubServerHarness.idleUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(result.getPath(), shadowOf(activity).getResultIntent().getStringExtra("path"));
        // savedCut wrote this cut with red at its centre, so a transparent centre after Done shows
        // the erased cut was written back to the same file.
        Bitmap erased = BitmapFactory.decodeFile(new File(stickers, "1700000000005" + BitmapCache.cutSuffix + ".png").getPath());
        assertEquals(0, Color.alpha(erased.getPixel(erased.getWidth() / 2, erased.getHeight() / 2)));
    }

    @Test
    public void aDoneWhoseWriteFailsStaysOnTheEditAndSaysSo() throws Exception {
        File saved = savedCut("1700000000006");
        // The result is copied into its own cache subfolder, so that folder can be removed while
        // the editor is open.
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "removed");
        File result = new File(folder, saved.getName());
        write(BitmapFactory.decodeFile(saved.getPath()), result);
        EditActivity activity = edit(new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putExtra("editimagepath", result.getPath()).putExtra("result return", true));
        // The file is deleted before its folder, because a folder can only be deleted once it is
        // empty; Done then has nowhere to write.
        assertTrue(result.delete() && folder.delete());
        activity.findViewById(R.id.imageButtonIcDone).performClick();
        // A failed save is expected to hide the progress dialog, keep the activity open and show
        // the disk-error toast.
        StubServerHarness.idleUntil(() -> !activity.progressDialog.isShowing());
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.txt_unable_to_save_fr_check_disk), ShadowToast.getTextOfLatestToast());
    }
}
