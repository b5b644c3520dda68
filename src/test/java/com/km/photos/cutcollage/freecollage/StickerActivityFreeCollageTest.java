/*
 * Exercises StickerActivityFreeCollage under native graphics, so drawn pixels are real and can be
 * compared. Each test starts the screen through start(), which idles until the canvas view has its
 * texture and enough items, then works through the screen's click handlers, result intents and
 * touch events. Photos are solid 60-pixel PNGs written to the cache folder by png(), so a single
 * sampled pixel shows which item covers a point; render() draws the canvas view into a bitmap the
 * size of the view.
 */
package com.km.photos.cutcollage.freecollage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;

import com.km.photos.cutcollage.R;
import com.km.photos.cutcollage.ShareActivity;
import com.km.photos.cutcollage.k.BitmapSticker;
import com.km.photos.cutcollage.k.ImageItem;
import com.km.photos.cutcollage.k.TextSticker;
import com.km.photos.rewamp.model.Sticker;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import stubs.StubServerHarness;

/** The free collage screen started as its callers start it, its tools, brushes and save. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerActivityFreeCollageTest {
    /**
     * Opaque ARGB colours for the test photos, so a sampled pixel names the photo under it.
     */
    private static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF, GREY = 0xFF808080;

    @BeforeClass
    public static void server() throws Exception {
        StubServerHarness.start();
    }

    private static String png(int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // A temp file gives each call its own path, so several photos of one colour never
        // overwrite each other.
        File file = File.createTempFile("photo", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), StickerActivityFreeCollage.class);
    }

    /** Starts the screen as Android does and waits until its canvas holds count items. */
    private static StickerActivityFreeCollage start(Intent intent, int count) throws Exception {
        StickerActivityFreeCollage activity = Robolectric.buildActivity(StickerActivityFreeCollage.class, intent).setup().get();
        // The wait needs both the texture and the item count; with a count of 0 it waits for the
        // texture alone.
        StubServerHarness.idleUntil(() -> canvas(activity).getTexture() != null && canvas(activity).getImages().size() >= count);
        return activity;
    }

    private static StickerViewFreeCollage canvas(Activity activity) {
        return activity.findViewById(R.id.stickerView);
    }

    private static Bitmap render(Activity activity) {
        View view = canvas(activity);
        // The bitmap takes the view's current width and height, so the view must already be laid
        // out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static int[] pixels(Activity activity) {
        Bitmap bitmap = render(activity);
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Pixels come back row by row, so two screens compare equal only if every pixel matches.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    @Test
    public void homeAndOldLauncherStartAnEmptyCollageOnTheFirstTexture() throws Exception {
        StickerActivityFreeCollage home = start(intent(), 0);
        // The corner pixel shows the texture, since the collage has no items.
        assertEquals(0xFFE53935, render(home).getPixel(3, 3));
        StickerActivityFreeCollage old = start(intent().putExtra("url", "").putExtra("titleKey", "My collage")
                .putExtra("iscut", false).putExtra("iscollage", true), 0);
        assertEquals("My collage", ((Toolbar) old.findViewById(R.id.toolbar)).getTitle());
        // The old launcher's extras change only the title: both canvases draw the same pixels.
        assertArrayEquals(pixels(home), pixels(old));
    }

    @Test
    public void cutPathIsCentredAsASticker() throws Exception {
        StickerActivityFreeCollage activity = start(intent().putExtra("cutPath", png(BLUE)), 1);
        assertTrue(canvas(activity).getImages().get(0) instanceof BitmapSticker);
        Bitmap shown = render(activity);
        // The cut is centred, so the middle pixel of the canvas is its colour.
        assertEquals(BLUE, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    @Test
    public void autoCollagePhotosFillTheGridOnTheirTexture() throws Exception {
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(png(RED), png(GREEN), png(BLUE), png(GREY)));
        StickerActivityFreeCollage activity = start(intent().putStringArrayListExtra("arrayImage", paths)
                .putExtra("index", 0).putExtra("texture", R.drawable.texture_3), 4);
        // The texture extra is used: its corner pixel differs from the home texture's colour in
        // the first test.
        assertEquals(0xFF43A047, canvas(activity).getTexture().getPixel(0, 0));
        Bitmap shown = render(activity);
        // w and h are a quarter of the canvas, so w, 3w, h and 3h are the cell centres of a
        // two-by-two grid; on a 400-pixel canvas they are 100 and 300.
        int w = shown.getWidth() / 4, h = shown.getHeight() / 4;
        // The photos fill the grid in list order: red top left, green top right, blue bottom left,
        // grey bottom right.
        assertEquals(RED, shown.getPixel(w, h));
        assertEquals(GREEN, shown.getPixel(3 * w, h));
        assertEquals(BLUE, shown.getPixel(w, 3 * h));
        assertEquals(GREY, shown.getPixel(3 * w, 3 * h));
    }

    @Test
    public void photoCutStickerAndTextAreAdded() throws Exception {
        StickerActivityFreeCollage activity = start(intent(), 0);
        ShadowActivity shadow = shadowOf(activity);
        activity.onAddPhoto(null);
        // Each picker is answered by replaying its own request intent with a result, as the picker
        // would return.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(png(RED)))));
        activity.onAddCut(null);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("selectedCutPhotoPath", png(GREEN)));
        // The sticker is built from JSON holding only its url.
        activity.onAddSticker(null);
        ArrayList<Sticker> stickers = new ArrayList<>();
        stickers.add(new Gson().fromJson("{\"url\":\"squares/blue.png\"}", Sticker.class));
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("data", stickers));
        activity.onAddText(null);
        // Items may arrive after their results are handled, so the test waits for all four.
        StubServerHarness.idleUntil(() -> canvas(activity).getImages().size() == 4);
        int photos = 0, stickersShown = 0, texts = 0;
        for (Object item : canvas(activity).getImages()) {
            photos += item instanceof ImageItem ? 1 : 0;
            stickersShown += item instanceof BitmapSticker ? 1 : 0;
            texts += item instanceof TextSticker ? 1 : 0;
        }
        // The cut and the sticker both become BitmapStickers, so the counts are one photo, two
        // stickers and one text.
        assertEquals(Arrays.asList(1, 2, 1), Arrays.asList(photos, stickersShown, texts));
        // Adding text also opens the text editor fragment.
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container_edit_text));
    }

    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point, 10 ms apart, with no move between, make a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void tapSelectsAndTheIconsFlipAndDelete() throws Exception {
        StickerActivityFreeCollage activity = start(intent().putExtra("cutPath", png(BLUE)), 1);
        StickerViewFreeCollage view = canvas(activity);
        BitmapSticker sticker = (BitmapSticker) view.getImages().get(0);
        Bitmap shown = sticker.getBitmap();
        // left and top are 12 pixels out from the sticker bitmap's top left corner, where the taps
        // below reach the corner icons.
        float left = sticker.getCenterX() - shown.getWidth() / 2f - 12, top = sticker.getCenterY() - shown.getHeight() / 2f - 12;
        tap(view, sticker.getCenterX(), sticker.getCenterY());
        // A tap on the centre selects the sticker, which turns its border on.
        assertTrue(sticker.getShowBorder());
        // The icon taps come after a draw of the selected sticker.
        render(activity);
        // The bottom left icon, 24 pixels past the bitmap height below top, flips: the sticker
        // gets a new bitmap object.
        tap(view, left, top + shown.getHeight() + 24);
        assertFalse(sticker.getBitmap() == shown);
        // The top left icon deletes the sticker, leaving the canvas empty.
        tap(view, left, top);
        assertTrue(view.getImages().isEmpty());
    }

    private static void stroke(View view) {
        long t = SystemClock.uptimeMillis();
        // The stroke runs from (20, 20) in ten steps of (15, 10), so step 3 is at (65, 50) and the
        // last at (170, 120).
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 20 + 15 * i, 20 + 10 * i, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, 170, 120, 0));
    }

    @Test
    public void twoBrushStylesDrawDifferentlyAndUndoRestores() throws Exception {
        StickerActivityFreeCollage activity = start(intent(), 0);
        activity.onDrawClick(null);
        // Idling the main looper lets pending work run before the blank baseline is taken.
        shadowOf(Looper.getMainLooper()).idle();
        int[] blank = pixels(activity);
        stroke(canvas(activity));
        int[] basic = pixels(activity);
        activity.onUndoClick(null);
        // Undo removes the one stroke, giving back the blank pixels exactly.
        assertArrayEquals(blank, pixels(activity));
        ((Spinner) activity.findViewById(R.id.brushStyle)).setSelection(16);
        shadowOf(Looper.getMainLooper()).idle();
        stroke(canvas(activity));
        int[] dotted = pixels(activity);
        assertFalse(Arrays.equals(basic, blank));
        assertFalse(Arrays.equals(dotted, blank));
        // Both strokes change the canvas, and the two styles draw different pixels.
        assertFalse(Arrays.equals(dotted, basic));
        activity.onUndoClick(null);
        assertArrayEquals(blank, pixels(activity));
    }

    @Test
    public void saveWritesThePngAndOpensShare() throws Exception {
        StickerActivityFreeCollage activity = start(intent().putExtra("cutPath", png(BLUE)), 1);
        activity.onSaveClick(null);
        ShadowActivity shadow = shadowOf(activity);
        StubServerHarness.idleUntil(() -> shadow.peekNextStartedActivity() != null);
        Intent share = shadow.getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The saved file's path comes in the creationFilePath extra.
        Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("creationFilePath"));
        ShareActivity shown = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        ImageView onScreen = shown.findViewById(R.id.imageview_showimage);
        // ShareActivity is started from the same intent and must show the saved PNG pixel for
        // pixel.
        assertTrue(saved.sameAs(((BitmapDrawable) onScreen.getDrawable()).getBitmap()));
    }

    /** Origin placement over a list with a photo places the sticker before the photo at that origin. */
    @Test
    public void originPlacementPassesOverAPhoto() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        StickerViewFreeCollage view = new StickerViewFreeCollage(RuntimeEnvironment.getApplication());
        Bitmap bitmap = BitmapFactory.decodeFile(png(BLUE));
        BitmapSticker sticker = new BitmapSticker(bitmap, res);
        view.addObject(sticker);
        view.addObject(new ImageItem(bitmap, res));
        // The origin is (10, 20); the sticker ends at (40, 50), 30 pixels on each axis, half of
        // its 60-pixel bitmap, so the origin becomes its top left corner.
        view.placeItem(RuntimeEnvironment.getApplication(), false, new int[]{10, 20});
        assertEquals(40, sticker.getCenterX(), 0.01f);
        assertEquals(50, sticker.getCenterY(), 0.01f);
    }

    /** A photo or a sticker without a bitmap draws nothing, and the rest of the collage is still drawn. */
    @Test
    public void itemWithoutBitmapLeavesTheRestDrawn() throws Exception {
        StickerActivityFreeCollage activity = start(intent().putExtra("cutPath", png(BLUE)), 1);
        Bitmap shown = render(activity);
        int x = shown.getWidth() / 2, y = shown.getHeight() / 2;
        // A photo with a null bitmap is added through addObject and must not hide the sticker or
        // stop drawing.
        ImageItem photo = new ImageItem(null, activity.getResources());
        canvas(activity).addObject(photo);
        assertEquals(BLUE, render(activity).getPixel(x, y));
        canvas(activity).removeObject(photo);
        BitmapSticker sticker = new BitmapSticker(shown, activity.getResources());
        sticker.setBitmap(null);
        // The bitmap-less sticker goes straight into the list at index 0, so it sits ahead of the
        // cut in the item list.
        canvas(activity).getImages().add(0, sticker);
        assertEquals(BLUE, render(activity).getPixel(x, y));
    }

    /** Curved text drawn at twice its scale is laid out again at its own size; a text can be copied. */
    @Test
    public void curvedScaledTextKeepsItsSizeAndCopies() throws Exception {
        StickerActivityFreeCollage activity = start(intent(), 0);
        activity.onAddText(null);
        shadowOf(Looper.getMainLooper()).idle();
        TextSticker text = (TextSticker) canvas(activity).getImages().get(0);
        float size = text.getTextPaint().getTextSize();
        int width = text.getWidth();
        // A curve of 90 is set before the text is scaled.
        activity.onCurvingChanged(90);
        ImageItem.Placement twice = new ImageItem.Placement();
        // The placement keeps the text's centre and doubles its scale.
        twice.setTransformWithFlags(text.getCenterX(), text.getCenterY(), true, 2, false, 1, 1, false, 0);
        assertTrue(text.applyPlacement(twice));
        render(activity);
        // Text changes are applied again with the same text, font and curve 90 before the second
        // draw.
        activity.applyTextChanges(text.getText(), Color.WHITE, -1, text.getFontName(), 255, 0, 0, 90, 0, 0, 0, Color.BLACK, true, false);
        render(activity);
        // After two draws the text size and width match the values taken before scaling.
        assertEquals(size, text.getTextPaint().getTextSize(), 0.01f);
        assertEquals(width, text.getWidth());
        // A clone keeps the same text.
        assertEquals(text.getText(), ((TextSticker) text.clone()).getText());
    }
}
