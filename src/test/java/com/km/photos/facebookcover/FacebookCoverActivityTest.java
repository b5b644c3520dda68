/*
 * Robolectric tests that drive the cover editor through its real buttons, touch events and result
 * intents, then check what lands on its canvas and in the saved file. openWithPhoto is the shared
 * start: it makes the image picker resolvable, waits until the canvas has the 851:315 cover shape,
 * and feeds a red PNG back as the picker's result. The main test then adds a sticker and text art,
 * taps items to bring up their dialogs, draws and undoes a stroke, swaps the texture and saves. It
 * reads the share intent's path back to check the output size and one pixel. idleUntil, png, tap
 * and openWithPhoto are public because the effects tests reuse them.
 */
package com.km.photos.facebookcover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.km.gallerywithstickerlibrary.sticker.StickerCategoryActivity;
import com.km.photos.cutcollage.R;
import com.km.photos.cutcollage.ShareActivity;
import com.km.photos.cutcollage.k.BitmapSticker;
import com.km.photos.facebookcover.touch.ShapeItem;
import com.km.textartlib.TextArtLibActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import lib.image.cache.BitmapCache;

/** The cover maker started as MainActivity starts it: photos, stickers, text art, drawing, texture and save. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FacebookCoverActivityTest {

    /**
     * Polls at most 400 times, sleeping 25 ms and running the main looper each round, so about 10
     * s in all; work finished on other threads gets its posted callbacks delivered this way. The
     * final assert makes a timeout fail the test instead of returning as if the condition held.
     */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Writes a solid size-by-size PNG into the app cache dir; createTempFile gives each call a
     * unique name, so several colours can exist at once.
     */
    public static File png(int color, int size) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = File.createTempFile("photo", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Sends DOWN and UP at the same point and time with no MOVE in between, so the canvas sees a
     * tap rather than a drag.
     */
    public static void tap(ViewFacebookCover canvas, float x, float y) {
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Opens the cover and adds a red photo through the photo picker. */
    public static FacebookCoverActivity openWithPhoto() throws Exception {
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "com.example.picker";
        picker.activityInfo.name = "Picker";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), picker);
        FacebookCoverActivity activity = Robolectric.buildActivity(FacebookCoverActivity.class).setup().get();
        ViewFacebookCover canvas = activity.findViewById(R.id.sticker);
        // Waits for layout and for the width/height ratio to match the cover within 10, e.g. 1080
        // by 400 gives 1080*315/400 = 850.5, which passes.
        idleUntil(() -> canvas.getWidth() > 0 && Math.abs(canvas.getWidth() * 315f / canvas.getHeight() - 851) < 10);
        activity.findViewById(R.id.imageViewOpenImage).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // receiveResult delivers the result to the request code of the started picker intent,
        // carrying a file URI to a fresh 60 px red PNG.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png(Color.RED, 60))));
        // The photo is not on the canvas straight after the result, so this polls until it is the
        // only item.
        idleUntil(() -> canvas.getImages().size() == 1);
        return activity;
    }

    @Test
    public void coverTakesPhotosStickersTextArtAndDrawingAndSavesAn851x315Png() throws Exception {
        FacebookCoverActivity activity = openWithPhoto();
        ViewFacebookCover canvas = activity.findViewById(R.id.sticker);
        ShadowActivity shadow = shadowOf(activity);
        assertNotNull(canvas.getTexture());
        ShapeItem photo = (ShapeItem) canvas.getImages().get(0);
        float cx = canvas.getWidth() / 2f, cy = canvas.getHeight() / 2f;
        // The new photo is placed centred horizontally, within 1 px.
        assertEquals(cx, photo.getCenterX(), 1);

        activity.findViewById(R.id.imageViewSticker).performClick();
        ShadowActivity.IntentForResult stickers = shadow.getNextStartedActivityForResult();
        assertEquals(StickerCategoryActivity.class.getName(), stickers.intent.getComponent().getClassName());
        // The sticker screen's result is a list of URI strings under StickerpathList; a single
        // green 40 px image is sent.
        shadow.receiveResult(stickers.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("StickerpathList",
                new ArrayList<>(Collections.singletonList(Uri.fromFile(png(Color.GREEN, 40)).toString()))));
        idleUntil(() -> canvas.getImages().size() == 2);
        BitmapSticker sticker = (BitmapSticker) canvas.getImages().get(1);
        assertEquals(cx, sticker.getCenterX(), 1);

        activity.findViewById(R.id.imageViewAddText).performClick();
        ShadowActivity.IntentForResult text = shadow.getNextStartedActivityForResult();
        assertEquals(TextArtLibActivity.class.getName(), text.intent.getComponent().getClassName());
        // Text art comes back as a plain file path under textimgurl, not a URI.
        shadow.receiveResult(text.intent, Activity.RESULT_OK, new Intent().putExtra("textimgurl", png(Color.BLUE, 30).getPath()));
        // One looper pass is enough here; the text art is expected to be on the canvas right after
        // it, with no polling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, canvas.getImages().size());

        // a tap on the text art (on top) asks to delete it; yes takes it off
        tap(canvas, cx, cy);
        // The newest item, the text art, sits on top at the centre, so the tap hits it first and
        // its yes/no dialog is the latest one.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.buttonDialogYes).performClick();
        assertEquals(2, canvas.getImages().size());
        // a tap on the photo beside the sticker offers delete, filter and cancel
        tap(canvas, photo.getCenterX() - 45, cy);
        Dialog options = ShadowDialog.getLatestDialog();
        // A different dialog proves the second tap reached the photo rather than repeating the
        // confirmation.
        assertNotSame(confirm, options);
        options.findViewById(R.id.imageViewCancel).performClick();

        activity.findViewById(R.id.imageViewDrawFreehand).performClick();
        ViewGroup panel = activity.findViewById(R.id.colorRelative);
        // Entering freehand mode puts one view into the colour panel, and the colour button then
        // takes it away.
        assertEquals(1, panel.getChildCount());
        activity.findViewById(R.id.imageViewColorbtn).performClick();
        assertEquals(0, panel.getChildCount());
        long t = SystemClock.uptimeMillis();
        // DOWN, MOVE and UP make exactly one stroke; undo removes it from strokes and redo puts
        // the same count back.
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 60, 40, 0));
        assertEquals(1, canvas.strokes.size());
        activity.findViewById(R.id.imageViewUndoClick).performClick();
        assertEquals(0, canvas.strokes.size());
        activity.findViewById(R.id.imageViewRedoClick).performClick();
        assertEquals(1, canvas.strokes.size());
        // Done leaves freehand mode before the texture and save steps.
        activity.findViewById(R.id.imageViewDoneClick).performClick();

        Bitmap texture = canvas.getTexture();
        activity.findViewById(R.id.imageViewTexture).performClick();
        ((ViewGroup) activity.findViewById(R.id.containerTextures)).getChildAt(1).performClick();
        // Picking the second texture swaps in a different bitmap object, checked by identity.
        assertNotSame(texture, canvas.getTexture());

        // Drains the activities started by the picker clicks so that the next started activity is
        // the one that save starts.
        while (shadow.getNextStartedActivity() != null) {
            // the pickers started above
        }
        activity.findViewById(R.id.imageViewSave).performClick();
        // Saving completes asynchronously; this polls until an activity has been started.
        idleUntil(() -> shadow.peekNextStartedActivity() != null);
        Intent share = shadow.getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        String saved = share.getStringExtra("imageUrl");
        // The file lands under BitmapCache's save folder.
        assertTrue(saved.startsWith(BitmapCache.getInstance(activity).saveFolder));
        Bitmap cover = BitmapFactory.decodeFile(saved);
        // The output is 851 by 315 whatever the on-screen canvas size.
        assertEquals(851, cover.getWidth());
        assertEquals(315, cover.getHeight());
        // Row 157 is the middle of 315; x 306 lies left of the centre column 425 where the green
        // sticker sits, so the red photo is expected there.
        assertEquals(Color.RED, cover.getPixel(306, 157));
        // Starting the share screen also finishes the editor.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPhotoAndAStickerTakeAFrameAndALayoutAndANewDrawColourColoursTheNextStroke() throws Exception {
        FacebookCoverActivity activity = openWithPhoto();
        ViewFacebookCover canvas = activity.findViewById(R.id.sticker);
        // placeImage and applyShapeFrame run with a photo and a sticker on the canvas; the count
        // of 2 shows neither call adds or drops items.
        canvas.placeImage(activity, false, new int[]{0, 0});
        canvas.addImage(new BitmapSticker(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888), activity.getResources()));
        canvas.applyShapeFrame(activity, new RectF(10, 10, 110, 60));
        canvas.placeImage(activity, false, new int[]{0, 0});
        assertEquals(2, canvas.getImages().size());

        // The colour is set before freehand mode is turned on, and the next stroke must still take
        // it.
        canvas.setDrawColor(Color.BLUE);
        canvas.setFreHandDrawMode(true);
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // DOWN followed directly by UP, with no MOVE, still records a stroke.
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 60, 40, 0));
        assertEquals(Color.BLUE, canvas.strokes.get(0).getColor());
    }

    @Test
    public void saveWithNothingOnTheCoverSavesNothing() throws Exception {
        // Built with no photo and no picker registered, so the canvas holds nothing.
        FacebookCoverActivity activity = Robolectric.buildActivity(FacebookCoverActivity.class).setup().get();
        activity.findViewById(R.id.imageViewSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // An empty cover gives only the save-clicked toast: no share screen is started and the
        // editor stays open.
        assertEquals(activity.getString(R.string.toast_msg_save_clicked), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
