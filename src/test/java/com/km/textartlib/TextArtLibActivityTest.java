/*
 * Tests TextArtLibActivity through its views. One test makes a full styling pass and ends with a
 * saved PNG whose path comes back as "textimgurl"; the other covers blank text being refused and
 * back cancelling. open() passes drawable ids under the TextArtExtras keys. Each control's effect
 * is read from the activity's previewView.
 */
package com.km.textartlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.km.photos.cutcollage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextArtLibActivityTest {

    /** Started as the older paste screen starts it, with its names for the keys. */
    private static TextArtLibActivity open() {
        // Drawable resource ids for the background texture, the done and back icons, and the seek
        // bar thumb and background.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextArtLibActivity.class)
                .putExtra(TextArtExtras.EXTRA_BACKGROUND_TEXTURE, R.drawable.texture_1)
                .putExtra(TextArtExtras.EXTRA_DONE_ICON, R.drawable.ic_done)
                .putExtra(TextArtExtras.EXTRA_BACK_ICON, R.drawable.ic_back)
                .putExtra(TextArtExtras.EXTRA_THUMB, R.drawable.thumb)
                .putExtra(TextArtExtras.EXTRA_SEEKBAR_BACKGROUND, R.drawable.bg_seekbar);
        return Robolectric.buildActivity(TextArtLibActivity.class, intent).setup().get();
    }

    /**
     * Typed text formatted (curve, spacing, shadow), in an asset font, a swatch colour, then the
     * picker's colour, a texture, a style and a size; save writes the PNG and returns its path.
     */
    @Test
    public void styledTextIsSavedAndItsPathReturned() {
        TextArtLibActivity activity = open();
        TextArtLibTextArtView preview = activity.previewView;
        // After setup the photo view must already hold a bitmap drawable.
        assertNotNull(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageview_photo)).getDrawable()).getBitmap());
        ((EditText) activity.findViewById(R.id.editText)).setText("Hello");
        assertEquals("Hello", preview.getText().toString());

        ((SeekBar) activity.findViewById(R.id.seekbar_curve)).setProgress(460);
        assertEquals(100, preview.getCurvingAngle());
        ((SeekBar) activity.findViewById(R.id.seekbar_spacing)).setProgress(5);
        assertEquals(0.5f, preview.getLetterSpacing(), 0.001f);
        ((SeekBar) activity.findViewById(R.id.seekbar_radius)).setProgress(8);
        ((SeekBar) activity.findViewById(R.id.seekbar_distance_x)).setProgress(3);
        // The view found by the literal id 2 is clicked; the shadow radius and offset are checked
        // only after this click.
        activity.findViewById(2).performClick();
        assertEquals(8, preview.getShadowRadius(), 0.001f);
        assertEquals(3, preview.getShadowDx(), 0.001f);
        assertEquals(Color.parseColor("#e91d62"), preview.getShadowColor());

        // Fonts: the bundled asset fonts are listed by name, a row sets its font.
        activity.findViewById(R.id.btnFonts).performClick();
        ListView fonts = activity.findViewById(R.id.lstFonts);
        // Six bundled fonts are listed, with "Lobster" at position 5.
        assertEquals(6, fonts.getAdapter().getCount());
        assertEquals("Lobster", fonts.getAdapter().getItem(5));
        android.graphics.Typeface before = preview.getTypeface();
        // getView builds a fresh row for position 5, and its text view is clicked as a tap on that
        // row would be.
        fonts.getAdapter().getView(5, null, fonts).findViewById(R.id.textViewFont).performClick();
        // Compared by reference: the preview must hold a different Typeface object.
        assertFalse(before == preview.getTypeface());

        GridView colors = activity.findViewById(R.id.gridview_color);
        colors.performItemClick(null, 3, 0);
        assertEquals(Color.parseColor("#3e50b4"), preview.getCurrentTextColor());
        // Swatch 0 opens a colour picker dialog; OK accepts it, and idling runs its callbacks
        // before the check.
        colors.performItemClick(null, 0, 0);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The text colour must equal the colour that the picker saved to ColorPrefs.
        assertEquals(ColorPrefs.getSavedColor(activity), preview.getCurrentTextColor());

        activity.findViewById(R.id.btnShader).performClick();
        ((GridView) activity.findViewById(R.id.gridShader)).performItemClick(null, 1, 0);
        assertNotNull(preview.getPaint().getShader());

        activity.findViewById(R.id.btnStyle).performClick();
        ListView styles = activity.findViewById(R.id.listView_style);
        // Style row 3 removes the texture's shader and sets the shadow radius to 15, replacing the
        // 8 set earlier.
        styles.getAdapter().getView(3, null, styles).findViewById(R.id.textViewFont).performClick();
        assertNull(preview.getPaint().getShader());
        assertEquals(15, preview.getShadowRadius(), 0.001f);

        ((SeekBar) activity.findViewById(R.id.seekBartxtsize)).setProgress(80);
        assertEquals(80, preview.getTextSizeSeekBarValue());

        activity.findViewById(R.id.lib_btn_save).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        File saved = new File(shadowOf(activity).getResultIntent().getStringExtra("textimgurl"));
        assertTrue(saved.isFile());
        Bitmap art = BitmapFactory.decodeFile(saved.getPath());
        // The saved PNG is as wide as the preview view.
        assertEquals(preview.getWidth(), art.getWidth());
    }

    /** Empty text is refused with a message; back closes without a result. */
    @Test
    public void emptyTextIsRefusedAndBackCancels() {
        TextArtLibActivity activity = open();
        ((EditText) activity.findViewById(R.id.editText)).setText("  ");
        activity.findViewById(R.id.lib_btn_save).performClick();
        // The screen stays open and shows the enter-some-text message.
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.msg_enter_some_txt), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.lib_btn_back).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
