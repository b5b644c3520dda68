package com.km.photos.cutcollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.km.photos.cutcollage.helpview.HelpCutView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The magnifier toggles are the ones that the cut view and the eraser read. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingScreenTest {

    /** The pixel in the middle of the loupe's place while a finger is down on the right of a wide photo. */
    private static int loupeCentre() throws Exception {
        CutActivity cut = CutActivityTest.start(new Intent(RuntimeEnvironment.getApplication(), CutActivity.class)
                .setData(Uri.fromFile(CutActivityTest.photo(300, 60))).putExtra("iscut", true));
        HelpCutView view = CutActivityTest.view(cut);
        Rect shown = view.getClippingRect();
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, shown.left + 0.9f * shown.width(), shown.centerY(), 0));
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        float loupe = 2 * view.strokeWidth + 10;
        return screen.getPixel((int) loupe, (int) loupe);
    }

    @Test
    public void togglesTurnTheCutLoupeAndTheEraserMagnifierOff() throws Exception {
        assertEquals(CutActivityTest.RED, loupeCentre());
        SettingScreen settings = Robolectric.buildActivity(SettingScreen.class).setup().get();
        settings.findViewById(R.id.imageview_checkbox_mgnify_cut).performClick();
        settings.findViewById(R.id.imageview_checkbox_mgnify_adv_edit).performClick();
        assertNotEquals(CutActivityTest.RED, loupeCentre());
        assertFalse(ToolSettings.isMagnifierEnabled(settings));
    }
}
