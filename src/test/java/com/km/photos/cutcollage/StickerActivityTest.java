/*
 * Drives StickerActivity end to end under Robolectric with native graphics. It pastes from the
 * paste folder and takes results from the gallery, cut, advanced edit, text art and sticker
 * screens. It deletes with a tap, drags, and saves to a file handed to ShareActivity. Each started
 * intent is taken from the shadow and answered with receiveResult. Only the sticker test builds
 * the other activities it talks to. Asynchronous loading is awaited with
 * StubServerHarness.idleUntil on a condition.
 */
package com.km.photos.cutcollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.km.gallerywithstickerlibrary.sticker.StickerCategoryActivity;
import com.km.photos.cutcollage.helpview.HelpCutView;
import com.km.photos.cutcollage.k.BitmapSticker;
import com.km.photos.rewamp.SelectStickerActivity;
import com.km.textartlib.IntentExtras;
import com.km.textartlib.TextArtLibActivity;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import lib.image.cache.BitmapCache;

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

import stubs.StubServerHarness;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerActivityTest {

    /**
     * Writes a size by size PNG filled with one colour at quality 100, creating parent folders
     * first. PNG is lossless, so pixels read back keep the exact colour.
     */
    private static File png(File file, int color, int size) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Builds the activity and waits until the view holds a bitmap or the activity is finishing, so
     * a failed load also returns. It then draws the view once into a throwaway bitmap so anything
     * the view sets up while drawing is in place before touches.
     */
    private static StickerActivity open(Intent intent) throws Exception {
        StickerActivity activity = Robolectric.buildActivity(StickerActivity.class, intent).setup().get();
        HelpCutView view = activity.findViewById(R.id.sticker);
        StubServerHarness.idleUntil(() -> view.getBitmap() != null || activity.isFinishing());
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        return activity;
    }

    /**
     * A tap is a down and an up at the same point 10 ms apart, with no move in between.
     */
    private static void tap(HelpCutView view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * On a base photo: the paste list newest first, a cut pasted from it, a gallery photo through
     * the cut flow and advanced edit, a plain gallery photo, a text art image, a tap that deletes,
     * a drag, then save: ShareActivity gets the written file.
     */
    @Test
    public void pastesCutsPhotosAndTextThenSavesTheFileForTheShareScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File pasteDir = new File(BitmapCache.getInstance(app).pastePath);
        // Two pastes get modification times of 1,000,000 and 2,000,000 ms, so the newer one must
        // come first in the list.
        File older = png(new File(pasteDir, "older.png"), Color.RED, 40);
        File newer = png(new File(pasteDir, "newer.png"), Color.GREEN, 40);
        older.setLastModified(1_000_000L);
        newer.setLastModified(2_000_000L);
        File photo = png(new File(app.getCacheDir(), "photo.png"), Color.BLUE, 200);
        StickerActivity activity = open(new Intent(app, StickerActivity.class).putExtra("url", photo.getPath()));
        HelpCutView view = activity.findViewById(R.id.sticker);
        LinearLayout pasteList = activity.findViewById(R.id.containerCutImages);
        // The paste list fills asynchronously, so the test waits for both entries before reading
        // the tags, which hold absolute paths.
        StubServerHarness.idleUntil(() -> pasteList.getChildCount() == 2);
        assertEquals(newer.getAbsolutePath(), pasteList.getChildAt(0).getTag());
        pasteList.getChildAt(0).performClick();
        assertEquals(1, view.getImages().size());

        // The cut flow: gallery, CutActivity for a result, then advanced edit, then pasted.
        activity.findViewById(R.id.imageViewAddCut).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryTabActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery answers with a "path" extra; for the cut button that path becomes the "url"
        // of the CutActivity started next.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("path", photo.getPath()));
        Intent cut = shadowOf(activity).getNextStartedActivity();
        assertEquals(CutActivity.class.getName(), cut.getComponent().getClassName());
        assertEquals(photo.getPath(), cut.getStringExtra("url"));
        // The cut's output is written into the paste folder, and "open advance edit" set to true
        // makes the next start EditActivity instead of an immediate paste.
        File cutResult = png(new File(pasteDir, "cut.png"), Color.MAGENTA, 50);
        shadowOf(activity).receiveResult(cut, Activity.RESULT_OK,
                new Intent().putExtra("path", cutResult.getPath()).putExtra("open advance edit", true));
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("path", cutResult.getPath()));
        // After the edit result, the cut is both pasted (two items) and added to the paste list
        // (three entries); both happen asynchronously.
        StubServerHarness.idleUntil(() -> view.getImages().size() == 2 && pasteList.getChildCount() == 3);

        // A plain gallery photo is pasted as it is.
        activity.findViewById(R.id.imageViewOpenImage).performClick();
        gallery = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("path", older.getPath()));
        // The gallery photo opened here skips the cut flow and is pasted directly, making three
        // items.
        StubServerHarness.idleUntil(() -> view.getImages().size() == 3);

        activity.findViewById(R.id.imageViewAddText).performClick();
        Intent text = shadowOf(activity).getNextStartedActivity();
        assertEquals(TextArtLibActivity.class.getName(), text.getComponent().getClassName());
        // The text art screen gets texture_1 as its background and ic_done as its save icon; a
        // default of 0 makes a missing extra fail.
        assertEquals(R.drawable.texture_1, text.getIntExtra(IntentExtras.INITIAL_BACKGROUND_RES_ID, 0));
        assertEquals(R.drawable.ic_done, text.getIntExtra(IntentExtras.SAVE_BUTTON_ICON, 0));
        File textArt = png(new File(app.getCacheDir(), "text.png"), Color.WHITE, 60);
        shadowOf(activity).receiveResult(text, Activity.RESULT_OK, new Intent().putExtra("textimgurl", textArt.getPath()));
        // The text art result is pasted without waiting, so four items must be present
        // immediately.
        assertEquals(4, view.getImages().size());

        // A tap on the topmost item asks, and yes removes it.
        BitmapSticker top = (BitmapSticker) view.getImages().get(3);
        tap(view, top.getCenterX(), top.getCenterY());
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonDialogYes).performClick();
        assertEquals(3, view.getImages().size());
        assertFalse(view.getImages().contains(top));

        // A drag moves the item under the finger.
        BitmapSticker dragged = (BitmapSticker) view.getImages().get(2);
        float x = dragged.getCenterX(), y = dragged.getCenterY();
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            // Five moves of (6, 4) px each bring the finger to (+30, +20). The up event lands at
            // the same point, and the centre must follow within 1 px.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x + 6 * i, y + 4 * i, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 6, MotionEvent.ACTION_UP, x + 30, y + 20, 0));
        assertEquals(x + 30, dragged.getCenterX(), 1);
        assertEquals(y + 20, dragged.getCenterY(), 1);

        activity.findViewById(R.id.imageButtonIcSave).performClick();
        // Saving runs in the background, so the test waits for the activity to finish before
        // reading the ShareActivity intent.
        StubServerHarness.idleUntil(activity::isFinishing);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getStringExtra("imageUrl"));
        assertTrue(saved.isFile());
        assertNotNull(BitmapFactory.decodeFile(saved.getPath()));
    }

    /**
     * Texture collage: the strip changes the background, save is refused until an item is in, the
     * picked photo reaches the view on the UI thread only, a tap on the item asks (no keeps it), a
     * save that can't be written keeps the screen with a message, and the saved picture is the
     * texture.
     */
    @Test
    public void collageTextureFromTheStripIsSavedUnderTheItems() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File cut = png(new File(app.getCacheDir(), "cut.png"), Color.GREEN, 40);
        StickerActivity activity = Robolectric.buildActivity(StickerActivity.class,
                new Intent(app, StickerActivity.class).putExtra("iscollage", true)).setup().get();
        HelpCutView view = activity.findViewById(R.id.sticker);
        LinearLayout strip = activity.findViewById(R.id.textureLayout);
        // The strip holds one child per entry of FileUtils.defaultTextures. Clicking index 1
        // selects the texture whose pixel is checked against texture_2 at the end.
        assertEquals(FileUtils.defaultTextures.length, strip.getChildCount());
        strip.getChildAt(1).performClick();

        activity.findViewById(R.id.imageButtonIcSave).performClick();
        // Saving with no item shows the msg_pls_add_sticker toast and keeps the screen open.
        assertEquals(app.getString(R.string.msg_pls_add_sticker), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.imageViewOpenImage).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("path", cut.getPath()));
        // Polling for up to 40 × 50 ms = 2 s without running the main looper must leave the view
        // empty, showing the picked photo is added only through the UI thread.
        for (int i = 0; i < 40 && view.getImages().isEmpty(); i++) Thread.sleep(50);
        assertTrue(view.getImages().isEmpty());
        StubServerHarness.idleUntil(() -> view.getImages().size() == 1);
        BitmapSticker item = (BitmapSticker) view.getImages().get(0);
        tap(view, item.getCenterX(), item.getCenterY());
        // Answering No in the delete dialog must keep the single item.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonDialogNo).performClick();
        assertEquals(1, view.getImages().size());

        File folder = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.image_path));
        folder.getParentFile().mkdirs();
        // A plain file is created where the save folder goes; createNewFile must return true, so
        // nothing was there before. The save therefore can't write into that folder and must show
        // txt_unable_to_save_fr_check_disk without finishing.
        assertTrue(folder.createNewFile());
        String unableToSave = app.getString(R.string.txt_unable_to_save_fr_check_disk);
        activity.findViewById(R.id.imageButtonIcSave).performClick();
        StubServerHarness.idleUntil(() -> activity.isFinishing() || unableToSave.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(unableToSave, ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // With the blocking file deleted, the same save succeeds and finishes the screen.
        assertTrue(folder.delete());
        activity.findViewById(R.id.imageButtonIcSave).performClick();
        StubServerHarness.idleUntil(activity::isFinishing);
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(activity).getNextStartedActivity().getStringExtra("imageUrl"));
        int texture = BitmapFactory.decodeResource(app.getResources(), R.drawable.texture_2).getPixel(0, 0);
        // The saved top-left pixel must equal texture_2's top-left pixel, and the saved width must
        // equal the view's width.
        assertEquals(texture, saved.getPixel(0, 0));
        assertEquals(view.getWidth(), saved.getWidth());
    }

    /** The sticker picker (the library's, over the app's sticker catalog) returns stickers that are pasted. */
    @Test
    @SuppressWarnings("unchecked")
    public void stickersPickedFromTheCatalogArePasted() throws Exception {
        // The harness is started here because this test builds the catalog screens, which load
        // their content through it.
        StubServerHarness.start();
        Application app = RuntimeEnvironment.getApplication();
        File photo = png(new File(app.getCacheDir(), "photo.png"), Color.BLUE, 200);
        StickerActivity activity = open(new Intent(app, StickerActivity.class).putExtra("url", photo.getPath()));
        HelpCutView view = activity.findViewById(R.id.sticker);
        activity.findViewById(R.id.imageViewSticker).performClick();
        Intent pickerIntent = shadowOf(activity).getNextStartedActivity();
        // The picker built from the sticker intent starts SelectStickerActivity as soon as it is
        // set up, so that intent is read right away.
        StickerCategoryActivity picker = Robolectric.buildActivity(StickerCategoryActivity.class, pickerIntent).setup().get();
        Intent catalogIntent = shadowOf(picker).getNextStartedActivity();
        SelectStickerActivity catalog = Robolectric.buildActivity(SelectStickerActivity.class, catalogIntent).setup().get();
        RecyclerView grid = catalog.findViewById(R.id.rv_sticker);
        // The catalog grid loads asynchronously; the test waits for two cards, then selects the
        // first and triggers the toolbar's action_purchase item.
        StubServerHarness.idleUntil(() -> grid.getChildCount() == 2);
        grid.getChildAt(0).findViewById(R.id.materialCardView).performClick();
        ((Toolbar) catalog.findViewById(R.id.toolbar_stickers)).getMenu().performIdentifierAction(R.id.action_purchase, 0);
        // The catalog's result is fed to the picker, which must set RESULT_OK; the picker's result
        // is then fed to StickerActivity, which pastes one sticker.
        shadowOf(picker).receiveResult(catalogIntent, shadowOf(catalog).getResultCode(), shadowOf(catalog).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(activity).receiveResult(pickerIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(1, view.getImages().size());
    }

    /** A base photo that can't be read closes the screen with a message. */
    @Test
    public void unreadablePhotoClosesTheScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // none.png is never written, so loading fails and open returns once the activity is
        // finishing.
        StickerActivity activity = open(new Intent(app, StickerActivity.class).putExtra("url", new File(app.getCacheDir(), "none.png").getPath()));
        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.txt_unable_to_load_photo_try), ShadowToast.getTextOfLatestToast());
    }
}
