/*
 * Starts CrazyMirrorActivity with the path of a half red, half blue photo and reads the bitmap its
 * preview ImageView shows once the preview holds a new one. It checks the mirror layout and the
 * first background, then a second background picked from the list. It also checks the save, which
 * starts ShareActivity with a file whose image carries the watermark. Without a path, only the
 * background is drawn.
 */
package com.km.photos.crazymirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.km.photos.cutcollage.R;
import com.km.photos.cutcollage.ShareActivity;
import com.km.photos.facebookcover.FacebookCoverActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The crazy mirror as EditGalleryActivity starts it in mirror mode, with the photo's path. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CrazyMirrorActivityTest {

    /**
     * Waits until the preview shows a BitmapDrawable whose bitmap is not the one passed in, so
     * after a change the helper returns the redrawn image rather than the old one.
     */
    private static Bitmap shown(CrazyMirrorActivity activity, Bitmap before) throws Exception {
        ImageView preview = activity.findViewById(R.id.imageview_crazymirror);
        FacebookCoverActivityTest.idleUntil(() -> preview.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) preview.getDrawable()).getBitmap() != before);
        return ((BitmapDrawable) preview.getDrawable()).getBitmap();
    }

    @Test
    public void photoIsMirroredIntoTheBackgroundAndSavedWithTheWatermark() throws Exception {
        // left half red, right half blue
        Bitmap photo = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        new Canvas(photo).drawRect(30, 0, 60, 60, blue);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "mirror.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CrazyMirrorActivity.class).putExtra("path", file.getPath());
        CrazyMirrorActivity activity = Robolectric.buildActivity(CrazyMirrorActivity.class, intent).setup().get();
        Bitmap mirror = shown(activity, null);
        // The preview is 480 wide, with its centre at x 240. Pixels at 30 and 450 sit near the
        // outer edges and are red; 230 and 250 straddle the centre and are both blue, because the
        // photo's blue halves meet at the mirror line.
        assertEquals(480, mirror.getWidth());
        // The corner pixel shows the background color before any background is chosen.
        assertEquals(0xFF008080, mirror.getPixel(5, 5));
        // the photo on the left, its mirror image on the right
        assertEquals(Color.RED, mirror.getPixel(30, 150));
        assertEquals(Color.BLUE, mirror.getPixel(230, 150));
        assertEquals(Color.BLUE, mirror.getPixel(250, 150));
        assertEquals(Color.RED, mirror.getPixel(450, 150));

        activity.onClickBackgrounds(null);
        activity.findViewById(R.id.bg2).performClick();
        mirror = shown(activity, mirror);
        assertEquals(0xFF6A1B9A, mirror.getPixel(5, 5));

        activity.onClickSave(null);
        // Saving does not start ShareActivity at once, so the test waits until a started activity
        // can be peeked.
        FacebookCoverActivityTest.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("creationFilePath"));
        int w = saved.getWidth(), h = saved.getHeight();
        // the unpaid user's watermark: a quarter of the width, 20 px in from the bottom right
        assertEquals(Color.MAGENTA, saved.getPixel(w - 20 - w / 8, h - 20 - w / 16));
    }

    @Test
    public void withoutAPathTheBackgroundShowsAlone() throws Exception {
        CrazyMirrorActivity activity = Robolectric.buildActivity(CrazyMirrorActivity.class).setup().get();
        Bitmap mirror = shown(activity, null);
        // (240, 150) is the centre; with no photo it shows the same first background color as the
        // corner checked above.
        assertEquals(0xFF008080, mirror.getPixel(240, 150));
    }
}
