/*
 * Robolectric tests, drawn with native graphics, that check choices made on the setting screen
 * reach the cut screen. One test clicks the two magnifier checkboxes and the other picks a colour
 * from the swatch dialog. Each test then opens a CutActivity through the CutActivityTest helpers
 * and sends raw touch events to its HelpCutView. It draws that view into an ARGB_8888 bitmap and
 * reads single pixels: the loupe's spot before and after the toggles, and the middle of a traced
 * stroke after the colour pick.
 */
package com.km.photos.cutcollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.km.colorpickerview.view.ColorPickerView;
import com.km.photos.cutcollage.helpview.HelpCutView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The magnifier toggles are the ones that the cut view and the eraser read; the swatch's colour is the cut's trace. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingScreenTest {

    /** The pixel in the middle of the loupe's place while a finger is down on the right of a wide photo. */
    private static int loupeCentre() throws Exception {
        // A 300 by 60 photo is opened for cutting, so the shown image is wide and short.
        CutActivity cut = CutActivityTest.start(new Intent(RuntimeEnvironment.getApplication(), CutActivity.class)
                .setData(Uri.fromFile(CutActivityTest.photo(300, 60))).putExtra("iscut", true));
        HelpCutView view = CutActivityTest.view(cut);
        Rect shown = view.getClippingRect();
        long t = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, so the finger is still down while the view draws. The x is 90%
        // across the shown image, for example 270 when the image spans 0 to 300.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, shown.left + 0.9f * shown.width(), shown.centerY(), 0));
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        // The sampled spot is 2 * strokeWidth + 10 on both axes; with a strokeWidth of 20 that is
        // pixel (50, 50).
        float loupe = 2 * view.strokeWidth + 10;
        return screen.getPixel((int) loupe, (int) loupe);
    }

    @Test
    public void togglesTurnTheCutLoupeAndTheEraserMagnifierOff() throws Exception {
        // With default settings the loupe's spot must be CutActivityTest.RED, and after the
        // toggles it must not be, so the same helper proves both states.
        assertEquals(CutActivityTest.RED, loupeCentre());
        SettingScreen settings = Robolectric.buildActivity(SettingScreen.class).setup().get();
        // Each checkbox is clicked once, flipping it from its default; both the cut and the
        // advanced-edit toggles must be off for the assertions below.
        settings.findViewById(R.id.imageview_checkbox_mgnify_cut).performClick();
        settings.findViewById(R.id.imageview_checkbox_mgnify_adv_edit).performClick();
        assertNotEquals(CutActivityTest.RED, loupeCentre());
        // The magnifier setting is read back through ToolSettings with the settings activity as
        // context.
        assertFalse(ToolSettings.isMagnifierEnabled(settings));
    }

    @Test
    public void thePickedSwatchColourIsStoredAndTracesTheCut() throws Exception {
        SettingScreen settings = Robolectric.buildActivity(SettingScreen.class).setup().get();
        settings.findViewById(R.id.imageview_current_color).performClick();
        // The swatch click shows the picker as the latest dialog, so it is fetched from
        // ShadowDialog rather than from a field.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((ColorPickerView) picker.findViewById(R.id.color_picker_view)).setColor(Color.BLUE, true);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work posted by the positive button before the stored
        // colour and swatch background are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.BLUE, Prefs.getColor(settings));
        // The swatch's background must be a ColorDrawable holding the new colour, or the cast
        // fails.
        assertEquals(Color.BLUE, ((ColorDrawable) settings.findViewById(R.id.imageview_current_color).getBackground()).getColor());

        // A fresh CutActivity is started after the pick, so it reads the colour from storage, not
        // from the settings screen.
        CutActivity cut = CutActivityTest.start(new Intent(RuntimeEnvironment.getApplication(), CutActivity.class)
                .setData(Uri.fromFile(CutActivityTest.photo(200, 300))).putExtra("iscut", true));
        HelpCutView view = CutActivityTest.view(cut);
        Rect shown = view.getClippingRect();
        long t = SystemClock.uptimeMillis();
        // The stroke goes from 20 px inside the left edge, through the centre, to 20 px inside the
        // right edge without lifting. The centre pixel therefore lies on the trace and must be
        // blue.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, shown.left + 20, shown.centerY(), 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1, MotionEvent.ACTION_MOVE, shown.centerX(), shown.centerY(), 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2, MotionEvent.ACTION_MOVE, shown.right - 20, shown.centerY(), 0));
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        assertEquals(Color.BLUE, screen.getPixel(shown.centerX(), shown.centerY()));
    }
}
