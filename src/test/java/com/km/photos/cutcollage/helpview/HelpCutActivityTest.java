/*
 * Plays the cut help to its end and follows it into the advanced help, then closes that. Native
 * graphics let the help view draw into a real bitmap, and the main looper's clock is moved forward
 * instead of waiting.
 */
package com.km.photos.cutcollage.helpview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import com.km.photos.cutcollage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** The cut help plays its demo cut, then opens the advanced help. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpCutActivityTest {

    @Test
    public void demoCutEndsInTheAdvancedHelp() {
        HelpCutActivity help = Robolectric.buildActivity(HelpCutActivity.class).setup().get();
        // Idling first lets the layout finish, so the view has a size for the bitmap below.
        shadowOf(Looper.getMainLooper()).idle();
        HelpCutView view = help.findViewById(R.id.sticker);
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        // Six seconds of looper time run any delayed steps of the demo.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent next = shadowOf(help).getNextStartedActivity();
        assertEquals(AdvancedImageHelpScreen.class.getName(), next.getComponent().getClassName());
        assertTrue(help.isFinishing());
        AdvancedImageHelpScreen advanced = Robolectric.buildActivity(AdvancedImageHelpScreen.class, next).setup().get();
        // Close takes a null view and finishes the screen.
        advanced.onClose(null);
        assertTrue(advanced.isFinishing());
    }
}
