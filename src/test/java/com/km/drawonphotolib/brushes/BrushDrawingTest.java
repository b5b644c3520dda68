/*
 * Feeds one fixed five-point gesture to each brush through onTouch, draws the brush onto a white
 * 200 by 200 bitmap, and compares the bitmaps with sameAs. Calling stroke with null gives the
 * untouched white bitmap as the baseline. The tests require that every listed brush changes that
 * baseline and that no two brushes leave identical pictures.
 */
package com.km.drawonphotolib.brushes;

import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class BrushDrawingTest {
    /**
     * Points are in bitmap pixels, all inside the 200 by 200 picture; the first is sent as the
     * down event, the last as up, and the three between as moves.
     */
    private static final float[][] GESTURE = {{20, 30}, {60, 110}, {110, 60}, {150, 150}, {180, 120}};

    /** Feeds one gesture to the brush as a host does and draws it over a white 200x200 picture. */
    private static Bitmap stroke(BrushBase brush) {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        if (brush != null) {
            brush.setColor(Color.RED);
            brush.setSize(14);
            for (int i = 0; i < GESTURE.length; i++) {
                int action = i == 0 ? MotionEvent.ACTION_DOWN
                        : i == GESTURE.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                // Event times step 16 ms apart from a down time of 0; the last argument is the
                // meta state.
                MotionEvent event = MotionEvent.obtain(0, i * 16, action, GESTURE[i][0], GESTURE[i][1], 0);
                brush.onTouch(event);
                // The event is recycled right after onTouch, so a brush can read it only during
                // that call.
                event.recycle();
            }
            brush.draw(new Canvas(bitmap));
        }
        return bitmap;
    }

    @Test
    public void normalStyleStrokeChangesThePicture() {
        // BrushStyles.NORMAL is BASIC, for which the canvas views make a BrushBasic.
        assertFalse(stroke(new BrushBasic()).sameAs(stroke(null)));
    }

    @Test
    public void everyStyleDrawsAndNoTwoStylesDrawAlike() {
        List<BrushBase> brushes = Arrays.asList(new BrushBasic(), new BrushLine(), new BrushSketch(),
                new BrushCalligraphy(), new BrushEraser(), new BrushTile(200, 200), new BrushMosaic(200, 200),
                new BrushSoft(), new BrushWave(), new BrushChalk(), new BrushPen(), new BrushMarker(),
                new BrushCrayon(), new BrushGlow(), new BrushNeon(), new BrushSpray(), new BrushDotted(),
                new BrushStamp(RuntimeEnvironment.getApplication()));
        Bitmap blank = stroke(null);
        List<Bitmap> drawn = new ArrayList<>();
        for (BrushBase brush : brushes) {
            Bitmap picture = stroke(brush);
            assertFalse(brush.getClass().getSimpleName() + " left the picture as it was", picture.sameAs(blank));
            // Each new picture is checked against all earlier ones, so any pair of the 18 brushes
            // that draws alike fails, and the message names both brushes.
            for (int i = 0; i < drawn.size(); i++) {
                assertFalse(brush.getClass().getSimpleName() + " drew like " + brushes.get(i).getClass().getSimpleName(),
                        picture.sameAs(drawn.get(i)));
            }
            drawn.add(picture);
        }
    }
}
