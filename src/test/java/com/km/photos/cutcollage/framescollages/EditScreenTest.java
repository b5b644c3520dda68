/*
 * Exercises the frame editor end to end. Each test installs a white two-slot portrait frame as the
 * only frame in CategoryData, launches the editor on it and waits for the DrawView to hold a
 * bitmap. Photos, cut-outs, stickers and text art arrive as answers to the activities the editor
 * starts, given through the activity shadow's receiveResult. Results are checked by rendering the
 * DrawView into a bitmap and sampling pixels in view coordinates, which native graphics mode makes
 * real. The static helpers are also used by EditLandscapeScreenTest.
 */
package com.km.photos.cutcollage.framescollages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.km.gallerywithstickerlibrary.sticker.StickerCategoryActivity;
import com.km.photos.cutcollage.CutActivity;
import com.km.photos.cutcollage.EditActivity;
import com.km.photos.cutcollage.R;
import com.km.photos.cutcollage.ShareActivity;
import com.km.photos.cutcollage.freecollage.data.CategoryData;
import com.km.photos.cutcollage.k.BitmapSticker;
import com.km.photos.rewamp.SelectStickerActivity;
import com.km.textartlib.TextArtLibActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import lib.image.cache.BitmapCache;
import stubs.StubServerHarness;

/** The frame editor started as the frame browser starts it: slot photos, stickers, drawing, save. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditScreenTest {
    /**
     * The colours are fully opaque, so a pixel inside a solid photo compares exactly against these
     * constants.
     */
    private static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF;

    @BeforeClass
    public static void server() throws Exception {
        StubServerHarness.start();
    }

    /**
     * Writes a solid-colour bitmap as a PNG under a unique temporary name and returns its path.
     * PNG is lossless, so decoded pixels keep the exact colour, and the quality value of 100 is
     * ignored.
     */
    static String png(File dir, int color, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // The folder, such as the cut folder, may not exist yet, and createTempFile throws in a
        // missing directory.
        dir.mkdirs();
        File file = File.createTempFile("photo", ".png", dir);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /**
     * A 60 by 60 photo in the cache folder is the default for images handed back as picker
     * results.
     */
    static String png(int color) throws Exception {
        return png(RuntimeEnvironment.getApplication().getCacheDir(), color, 60, 60);
    }

    /** A white portrait frame of two slots, the top and the bottom half, opened by the browser. */
    private static EditScreen start() throws Exception {
        String frame = png(RuntimeEnvironment.getApplication().getCacheDir(), 0xFFFFFFFF, 120, 200);
        CategoryData.frames = new ArrayList<>(Arrays.asList(new FrameItem("file://" + frame, 120, 200,
                Arrays.asList(new Rect(0, 0, 120, 100), new Rect(0, 100, 120, 200)))));
        // frameindex 0 selects the frame just installed, and filePathList carries the frame's
        // plain path.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditScreen.class).putExtra("frameindex", 0)
                .putStringArrayListExtra("filePathList", new ArrayList<>(Arrays.asList(frame)));
        EditScreen activity = Robolectric.buildActivity(EditScreen.class, intent).setup().get();
        // The frame bitmap loads asynchronously, so nothing can be drawn or measured until the
        // DrawView holds it.
        StubServerHarness.idleUntil(() -> view(activity).getBitmap() != null);
        return activity;
    }

    static DrawView view(Activity activity) {
        return activity.findViewById(R.id.drawView);
    }

    /**
     * Draws the DrawView at its laid-out size, so pixel coordinates line up with the view
     * coordinates of getFrameRect.
     */
    static Bitmap render(Activity activity) {
        View view = view(activity);
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Flattens the render row by row, so two renders can be compared whole with Arrays.equals.
     */
    private static int[] pixels(Activity activity) {
        Bitmap bitmap = render(activity);
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    /** Picks a photo through the gallery the photo button opens and waits until it is shown. */
    static void addPhoto(Activity activity, int color) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        // The count is taken before the click, so the wait below ends only when one more image is
        // present.
        int count = view(activity).getImages().size();
        activity.findViewById(R.id.imageViewOpenImage).performClick();
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(GalleryTabActivity.class.getName(), gallery.intent.getComponent().getClassName());
        // The gallery returns the new photo's path in the path extra.
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().putExtra("path", png(color)));
        StubServerHarness.idleUntil(() -> view(activity).getImages().size() > count);
    }

    /**
     * Builds an event whose down time and event time both equal time; callers pass increasing
     * times for the steps of one gesture.
     */
    static void touch(View view, int action, float x, float y, long time) {
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
    }

    @Test
    public void photosFillTheFreeSlotsAndRemovingOneFreesItsSlot() throws Exception {
        EditScreen activity = start();
        Rect frame = view(activity).getFrameRect();
        // Points at a quarter and at three quarters of the frame's height fall in the middle of
        // the two slots. A frame rect from 0 to 200 high gives 50 and 150, the centres of the
        // 0–100 and 100–200 slots.
        int x = frame.centerX(), top = frame.top + frame.height() / 4, bottom = frame.top + frame.height() * 3 / 4;
        addPhoto(activity, RED);
        addPhoto(activity, GREEN);
        // Photos fill free slots in order: the first goes to the top slot and the second to the
        // bottom.
        assertEquals(RED, render(activity).getPixel(x, top));
        assertEquals(GREEN, render(activity).getPixel(x, bottom));

        long t = SystemClock.uptimeMillis();
        // A short tap on the red photo, down then up 10 ms later at the same spot, brings up its
        // options dialog.
        touch(view(activity), MotionEvent.ACTION_DOWN, x, top, t);
        touch(view(activity), MotionEvent.ACTION_UP, x, top, t + 10);
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(options).clickOnItem(0);
        assertEquals(1, view(activity).getImages().size());
        // The freed top slot is filled by the next photo, while the green photo stays in the
        // bottom slot.
        addPhoto(activity, BLUE);
        assertEquals(BLUE, render(activity).getPixel(x, top));
        assertEquals(GREEN, render(activity).getPixel(x, bottom));
    }

    @Test
    public void cutPhotoGoesThroughTheCutAndEditScreensIntoASlotAndAPickedImageIsASticker() throws Exception {
        EditScreen activity = start();
        ShadowActivity shadow = shadowOf(activity);
        String photo = png(RED), cut = png(GREEN);
        // The add-cut button first starts a photo picker. The path it returns is what the cut
        // screen then receives as url.
        activity.findViewById(R.id.imageViewAddCut).performClick();
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("path", photo));
        Intent cutScreen = shadow.getNextStartedActivity();
        assertEquals(CutActivity.class.getName(), cutScreen.getComponent().getClassName());
        assertEquals(photo, cutScreen.getStringExtra("url"));
        // The open advance edit flag sends the cut through EditActivity before it reaches the
        // frame.
        shadow.receiveResult(cutScreen, Activity.RESULT_OK, new Intent().putExtra("path", cut).putExtra("open advance edit", true));
        Intent editScreen = shadow.getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), editScreen.getComponent().getClassName());
        assertEquals(cut, editScreen.getStringExtra("editimagepath"));
        // Only the edit screen's result adds the cut, and green then shows in the top slot, the
        // first free one.
        shadow.receiveResult(editScreen, Activity.RESULT_OK, new Intent().putExtra("path", cut));
        StubServerHarness.idleUntil(() -> view(activity).getImages().size() == 1);
        Rect frame = view(activity).getFrameRect();
        assertEquals(GREEN, render(activity).getPixel(frame.centerX(), frame.top + frame.height() / 4));

        ComponentName picker = new ComponentName("com.example.photos", "com.example.photos.Pick");
        // Registers an activity that handles GET_CONTENT for images, so the change-photo button's
        // intent has a handler.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(picker);
        IntentFilter filter = new IntentFilter(Intent.ACTION_GET_CONTENT);
        filter.addDataType("image/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(picker, filter);
        activity.findViewById(R.id.txtView_changephoto).performClick();
        Intent get = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        // The picked image comes back as a file URI in the result data, not as a path extra.
        shadow.receiveResult(get, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(png(BLUE)))));
        StubServerHarness.idleUntil(() -> view(activity).getImages().size() == 2);
        // A picked image becomes a sticker over the frame rather than a slot photo.
        assertTrue(view(activity).getImages().get(1) instanceof BitmapSticker);
    }

    @Test
    public void stickerTextArtAndThePasteListAddStickers() throws Exception {
        // The paste list reads earlier cut-outs from BitmapCache's cut folder, so two are written
        // there before the editor starts.
        File cuts = new File(BitmapCache.getInstance(RuntimeEnvironment.getApplication()).cutFolderPath);
        String older = png(cuts, RED, 40, 40), newer = png(cuts, GREEN, 40, 40);
        // Giving older an earlier fixed modification time makes the order of the two files
        // definite; the list is expected newest first.
        new File(older).setLastModified(1000000000000L);
        EditScreen activity = start();
        ShadowActivity shadow = shadowOf(activity);
        View stickers = activity.findViewById(R.id.tv_addStickers);
        long t = SystemClock.uptimeMillis();
        // The sticker button is pressed with a down and up touch pair, and exactly one picker must
        // start from it, as the null check below confirms.
        touch(stickers, MotionEvent.ACTION_DOWN, 5, 5, t);
        touch(stickers, MotionEvent.ACTION_UP, 5, 5, t + 10);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(StickerCategoryActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertNull(shadow.getNextStartedActivityForResult());
        // The picker returns sticker URLs under STICKER_BASE_URL, and the wait covers the editor
        // turning that URL into a sticker.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("StickerpathList",
                new ArrayList<>(Arrays.asList(SelectStickerActivity.STICKER_BASE_URL + "squares/blue.png"))));
        StubServerHarness.idleUntil(() -> view(activity).getImages().size() == 1);

        activity.findViewById(R.id.tv_addtext).performClick();
        ShadowActivity.IntentForResult textArt = shadow.getNextStartedActivityForResult();
        assertEquals(TextArtLibActivity.class.getName(), textArt.intent.getComponent().getClassName());
        // Text art returns its rendered image path in textimgurl, and the editor adds it as the
        // second sticker.
        shadow.receiveResult(textArt.intent, Activity.RESULT_OK, new Intent().putExtra("textimgurl", png(BLUE)));

        // onTextureChoose opens the paste list of saved cut-outs, and each entry's tag is its file
        // path.
        activity.onTextureChoose(null);
        ViewGroup pasteList = activity.findViewById(R.id.containerCutImages);
        assertEquals(2, pasteList.getChildCount());
        assertEquals(newer, pasteList.getChildAt(0).getTag());
        // Picking an entry hides the list and adds that cut-out as the third item.
        pasteList.getChildAt(0).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.layoutPasteList).getVisibility());
        assertEquals(3, view(activity).getImages().size());
        for (Object item : view(activity).getImages()) {
            assertTrue(item instanceof BitmapSticker);
        }
        // The third sticker holds the newer, green cut-out.
        assertEquals(GREEN, ((BitmapSticker) view(activity).getImages().get(2)).getBitmap().getPixel(5, 5));
    }

    /**
     * One drag starts at (20,20), makes ten moves of +15 in x and +10 in y and ends at (170,120),
     * with events one millisecond apart.
     */
    private static void stroke(View view) {
        long t = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, 20, 20, t);
        for (int i = 1; i <= 10; i++) {
            touch(view, MotionEvent.ACTION_MOVE, 20 + 15 * i, 20 + 10 * i, t + i);
        }
        touch(view, MotionEvent.ACTION_UP, 170, 120, t + 11);
    }

    @Test
    public void drawingUndoRedoAndBackClosingThePanelsFirst() throws Exception {
        EditScreen activity = start();
        // The frame as rendered before any drawing is the baseline that undo must restore.
        int[] blank = pixels(activity);
        activity.findViewById(R.id.tv_drawonimage).performClick();
        ViewGroup panel = activity.findViewById(R.id.colorRelative);
        // Opening drawing adds exactly one child to colorRelative; the back press below empties
        // it.
        assertEquals(1, panel.getChildCount());
        stroke(view(activity));
        int[] drawn = pixels(activity);
        assertFalse(Arrays.equals(blank, drawn));
        activity.findViewById(R.id.imageViewUndoClick).performClick();
        // Undo must restore every pixel of the baseline and redo every pixel of the stroke, so
        // whole renders are compared.
        assertArrayEquals(blank, pixels(activity));
        activity.findViewById(R.id.imageViewRedoClick).performClick();
        assertArrayEquals(drawn, pixels(activity));

        // The first back closes the panel and the free-hand bar but keeps the screen.
        activity.onBackPressed();
        assertEquals(0, panel.getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutFreeHandDraw).getVisibility());
        assertFalse(activity.isFinishing());
        // With the paste list open, back closes it; only the back after that finishes the screen.
        activity.onTextureChoose(null);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWithOnlyTheColourPanelOpenClosesItAndKeepsTheScreen() throws Exception {
        backClosesTheLonePanelBeforeTheScreen(start());
    }

    /** Draw opens the panel with the free-hand bar, Done closes the bar: back closes the panel, then the screen. */
    static void backClosesTheLonePanelBeforeTheScreen(Activity activity) {
        activity.findViewById(R.id.tv_drawonimage).performClick();
        activity.findViewById(R.id.imageViewDoneClick).performClick();
        ViewGroup panel = activity.findViewById(R.id.colorRelative);
        // After Done, only the panel's one child is left, and the first back must remove it
        // instead of leaving the screen.
        assertEquals(1, panel.getChildCount());
        activity.onBackPressed();
        assertEquals(0, panel.getChildCount());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Without applyToLast the position goes to the selected sticker, past a slot photo before it. */
    @Test
    public void positionGoesToTheSelectedStickerPastASlotPhoto() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // The items are added in this order, so the slot photo comes first and the selected
        // sticker last.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        DrawView view = new DrawView(RuntimeEnvironment.getApplication());
        BitmapSticker first = new BitmapSticker(bitmap, res), selected = new BitmapSticker(bitmap, res);
        selected.setShowBorder(true);
        view.addObject(new CollageImage(bitmap, res));
        view.addObject(first);
        view.addObject(selected);
        view.applyColors(RuntimeEnvironment.getApplication(), false, new int[]{100, 150});
        // The centre 120, 170 is the given 100, 150 plus half of the 40-pixel bitmap in each
        // direction.
        assertEquals(120f, selected.getCenterX(), 0f);
        assertEquals(170f, selected.getCenterY(), 0f);
        // The sticker without a border is not moved, and its centre stays at 0.
        assertEquals(0f, first.getCenterX(), 0f);
    }

    @Test
    public void saveNeedsAnItemThenWritesTheTrimmedPngAndOpensShare() throws Exception {
        EditScreen activity = start();
        ShadowActivity shadow = shadowOf(activity);
        // Saving with only the frame is refused with a toast, and no activity is started.
        activity.findViewById(R.id.tv_save).performClick();
        assertEquals(activity.getString(R.string.msg_pls_add_sticker), ShadowToast.getTextOfLatestToast());
        assertNull(shadow.getNextStartedActivity());

        activity.findViewById(R.id.tv_addtext).performClick();
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("textimgurl", png(BLUE)));
        activity.findViewById(R.id.tv_save).performClick();
        // The wait lets the save finish, and the share screen starting marks its end.
        StubServerHarness.idleUntil(() -> shadow.peekNextStartedActivity() != null);
        Intent share = shadow.getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getStringExtra("imageUrl"));
        // saveFolderPath ends with a separator, so the parent folder is compared with one
        // appended.
        assertEquals(BitmapCache.getInstance(activity).saveFolderPath, saved.getParent() + File.separator);
        Bitmap png = BitmapFactory.decodeFile(saved.getPath());
        Rect frame = view(activity).getFrameRect();
        // The PNG is cropped to the frame rect, so it matches the frame's on-screen width and
        // height rather than the whole view.
        assertEquals(frame.width(), png.getWidth());
        assertEquals(frame.height(), png.getHeight());
        // The editor finishes once the share screen has been started.
        assertTrue(activity.isFinishing());
    }
}
