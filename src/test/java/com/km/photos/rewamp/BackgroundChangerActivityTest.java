/*
 * Tests the background changer editor as the cut screens open it, on a solid blue 80 by 80 cut-out
 * passed as cutPath. open waits until both the background bitmap and the cut sticker are on the
 * DrawView; the tests then save and view the result on the share screen, draw with a picked colour
 * and undo it, drag and flip the cut-out, and add styled text through the text editor. Canvas
 * output is compared by rendering the view into bitmaps with snapshot, and colour choices go
 * through the real picker dialog via pickColor.
 */
package com.km.photos.rewamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.km.colorpickerview.view.ColorPickerView;
import com.km.photos.cutcollage.R;
import com.km.photos.cutcollage.ShareActivity;
import com.km.photos.cutcollage.framescollages.DrawView;
import com.km.photos.cutcollage.k.BitmapSticker;
import com.km.photos.cutcollage.k.TextSticker;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundChangerActivityTest {

    /**
     * Polls at most 400 rounds of a 25 ms sleep plus a main looper idle, about 10 s, then asserts
     * so a timeout fails the test.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Opens the editor as the cut screens do, on a blue 80x80 cut-out, once both images are on its canvas. */
    private static BackgroundChangerActivity open() throws Exception {
        // A fixed name in the cache dir; each call overwrites the same file.
        File cut = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cut.png");
        Bitmap bitmap = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(cut)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BackgroundChangerActivity.class).putExtra("cutPath", cut.getPath());
        BackgroundChangerActivity activity = Robolectric.buildActivity(BackgroundChangerActivity.class, intent).setup().get();
        DrawView canvas = activity.findViewById(R.id.sticker_view);
        // The background bitmap and the single cut sticker arrive asynchronously; both must be
        // there before a test touches the canvas.
        idleUntil(() -> canvas.getBitmap() != null && canvas.getImages().size() == 1);
        return activity;
    }

    /**
     * Renders the view at its current size into a new ARGB bitmap for pixel checks; the view must
     * be laid out, since createBitmap rejects a zero width or height.
     */
    private static Bitmap snapshot(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void saveWritesAWatermarkedPngAndOpensShare() throws Exception {
        BackgroundChangerActivity activity = open();
        // On this screen the menu item with the action_purchase id is the save action, which then
        // starts the share screen.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_purchase));
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("creationFilePath"));
        int w = saved.getWidth(), h = saved.getHeight();
        // the unpaid user's watermark: a quarter of the width, 20 px in from the bottom right
        assertEquals(Color.MAGENTA, saved.getPixel(w - 20 - w / 8, h - 20 - w / 16));
        // The blue cut-out is expected at the centre of the saved image.
        assertEquals(Color.BLUE, saved.getPixel(w / 2, h / 2));
        ShareActivity shown = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        Bitmap onScreen = ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.imageview_showimage)).getDrawable()).getBitmap();
        // The share screen must show the saved image pixel for pixel, compared with sameAs.
        assertTrue(saved.sameAs(onScreen));
    }

    /** Picks the colour in the colour picker dialog that is showing. */
    private static void pickColor(int color) {
        // Takes the latest dialog, so a colour picker must be the dialog most recently shown.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((ColorPickerView) picker.findViewById(R.id.color_picker_view)).setColor(color, true);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void brushStrokeInThePickedColourDrawsAndUndoTakesItBack() throws Exception {
        BackgroundChangerActivity activity = open();
        DrawView canvas = activity.findViewById(R.id.sticker_view);
        // The draw tool and colour button open the picker; the idle lets the picked green reach
        // the brush before drawing.
        activity.findViewById(R.id.option_draw).performClick();
        activity.findViewById(R.id.btn_pick_color).performClick();
        pickColor(Color.GREEN);
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap before = snapshot(canvas);
        long t = SystemClock.uptimeMillis();
        // The stroke runs from (10, 10) through (60, 60) to (110, 110), so the checked pixel lies
        // on its path.
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 60, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 110, 110, 0));
        Bitmap drawn = snapshot(canvas);
        assertEquals(Color.GREEN, drawn.getPixel(60, 60));
        activity.findViewById(R.id.iv_undo).performClick();
        // Undo must restore the canvas to the exact pre-stroke pixels, and redo to the exact drawn
        // pixels.
        assertTrue(snapshot(canvas).sameAs(before));
        activity.findViewById(R.id.iv_redo).performClick();
        assertTrue(snapshot(canvas).sameAs(drawn));
    }

    /**
     * DOWN at the start, then MOVE and UP at the target, both held ms later; a long held value
     * makes a slow drag, a short one a quick press.
     */
    private static void press(View view, float x, float y, float toX, float toY, long held) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + held, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + held, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void dragMovesTheCutOutAndItsFlipIconFlipsIt() throws Exception {
        BackgroundChangerActivity activity = open();
        DrawView canvas = activity.findViewById(R.id.sticker_view);
        BitmapSticker cut = (BitmapSticker) canvas.getImages().get(0);
        float x = cut.getCenterX(), y = cut.getCenterY();
        // A 2000 ms drag by (30, 20) moves the cut-out by that much and brings up no dialog.
        press(canvas, x, y, x + 30, y + 20, 2000);
        assertEquals(x + 30, cut.getCenterX(), 0.5f);
        assertNull(ShadowDialog.getLatestDialog());
        // A quick press with no travel selects the sticker and turns on its border.
        press(canvas, x + 30, y + 20, x + 30, y + 20, 10);
        assertTrue(cut.getShowBorder());
        // Draws the canvas once with the border showing before the flip icon is pressed; the
        // bitmap itself is not used.
        snapshot(canvas);
        Bitmap before = cut.getBitmap();
        // With the centre now at (x + 30, y + 20), this presses 2 px left of and 2 px below the
        // bottom-left corner in bitmap units, e.g. (x - 12, y + 62) for an 80 px bitmap, where the
        // flip icon is expected.
        press(canvas, x + 28 - before.getWidth() / 2f, y + 22 + before.getHeight() / 2f, x, y, 10);
        // Flipping replaces the bitmap object, checked by identity rather than by pixels.
        assertFalse(before == cut.getBitmap());
    }

    @Test
    public void textIsAddedAndRestyledThroughTheEditor() throws Exception {
        BackgroundChangerActivity activity = open();
        activity.findViewById(R.id.option_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Lookups start from the toolbar's root view so every editor view can be found.
        View editor = activity.findViewById(R.id.toolbar_text_properties).getRootView();
        ((TextInputLayout) editor.findViewById(R.id.input_text_content)).getEditText().setText("Hello");
        editor.findViewById(R.id.btn_shader).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView colors = ((View) editor.findViewById(R.id.tool_colors)).findViewById(R.id.recycler);
        // The colour at adapter position 3 is the one the text is later expected to carry,
        // 0xFFF44336.
        colors.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.iv_shader).performClick();
        // a shadow colour picked in the editor reaches the text and leaves its radius alone
        editor.findViewById(R.id.btn_shadow).performClick();
        editor.findViewById(R.id.iv_color_preview).performClick();
        pickColor(Color.GREEN);
        shadowOf(Looper.getMainLooper()).idle();
        DrawView canvas = activity.findViewById(R.id.sticker_view);
        TextSticker shadowed = (TextSticker) canvas.getImages().get(1);
        assertEquals(Color.GREEN, shadowed.getShadowColor());
        // A shadow radius of 0 shows picking the colour did not also set a radius.
        assertEquals(0, shadowed.getShadowRadius(), 0);
        ((Toolbar) editor.findViewById(R.id.toolbar_text_properties)).getMenu().performIdentifierAction(R.id.action_done, 0);
        // Done on the editor's toolbar commits the text; polling waits until the text is the
        // second item.
        idleUntil(() -> canvas.getImages().size() == 2);
        TextSticker text = (TextSticker) canvas.getImages().get(1);
        assertEquals("Hello", text.getText());
        assertEquals(0xFFF44336, text.getTextPaint().getColor());
        // After done the editor's toolbar is gone and the new text is left unselected.
        assertNull(activity.findViewById(R.id.toolbar_text_properties));
        assertFalse(text.isSelected());
    }
}
