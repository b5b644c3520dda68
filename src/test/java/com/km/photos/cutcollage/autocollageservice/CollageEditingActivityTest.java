/*
 * Drives the editing screen for one stored auto collage through its four buttons, opening it with
 * the file's path in the collage_path extra. Each test first creates an empty PNG in the thumbnail
 * folder under external storage. It then checks the intent the screen starts, the file system
 * after a dialog answer, and whether the screen finishes. Started activities are read from the
 * application's shadow, so each next() call takes the oldest one not yet read.
 */
package com.km.photos.cutcollage.autocollageservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.km.aicut.AICutScreenTest;
import com.km.photos.cutcollage.R;
import com.km.photos.cutcollage.freecollage.StickerActivityFreeCollage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** One auto collage, opened with its collage_path: edit, share, move to the gallery, delete. */
@RunWith(RobolectricTestRunner.class)
public class CollageEditingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Makes the folder if needed and creates an empty file with a fixed name. createNewFile leaves
     * an existing file as it is, and the moved file is no longer here, so the second call in the
     * share test creates it afresh.
     */
    private File collage() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory() + app.getString(R.string.image_path_thumbnail));
        folder.mkdirs();
        File file = new File(folder, "20260101120000.png");
        file.createNewFile();
        return file;
    }

    /**
     * setup() takes the activity through create, start and resume, so its views and click
     * listeners exist before the test clicks them.
     */
    private CollageEditingActivity open(File collage) {
        return Robolectric.buildActivity(CollageEditingActivity.class,
                new Intent(app, CollageEditingActivity.class).putExtra("collage_path", collage.getPath())).setup().get();
    }

    /** Answers the open dialog; its button's listener runs from the main looper. */
    private static void answer(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        // Idling lets the queued click work, such as the move or the delete, finish before the
        // caller asserts on the file system.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void editOpensTheFreeCollageWithTheStoredPhotosLayoutAndTexture() throws Exception {
        File collage = collage();
        ArrayList<String> photos = new ArrayList<>(Arrays.asList("/a.png", "/b.png", "/c.png", "/d.png", "/cut.png"));
        // The images, layout index and texture are stored under the collage's path, the key the
        // screen reads from collage_path. Editing should therefore hand on exactly these five
        // paths, layout 5 and texture_3.
        AutoCollageScheduler.saveCollageImages(app, collage.getPath(), photos);
        AutoCollageScheduler.saveCollageLayout(app, collage.getPath(), 5);
        AutoCollageScheduler.saveCollageTexture(app, collage.getPath(), R.drawable.texture_3);
        CollageEditingActivity activity = open(collage);

        activity.findViewById(R.id.buttonEditCollage).performClick();
        Intent edit = next();
        assertEquals(StickerActivityFreeCollage.class.getName(), edit.getComponent().getClassName());
        assertEquals(photos, edit.getStringArrayListExtra("arrayImage"));
        assertEquals(5, edit.getIntExtra("index", -1));
        assertEquals(R.drawable.texture_3, edit.getIntExtra("texture", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareMoveAndDeleteActOnTheFile() throws Exception {
        AICutScreenTest.clearFileProviderCache();
        File collage = collage();
        CollageEditingActivity activity = open(collage);
        activity.findViewById(R.id.buttonShareCollage).performClick();
        // The screen starts a chooser, and the send intent it wraps sits in the chooser's
        // EXTRA_INTENT.
        Intent send = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream is a content URI from the app's file provider, whose authority is the
        // package name plus .FileProvider.
        assertEquals(app.getPackageName() + ".FileProvider", stream.getAuthority());

        activity.findViewById(R.id.buttonSaveCollage).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // Saving moves the file: it keeps its name and goes from the thumbnail folder to the
        // image_path folder.
        File moved = new File(Environment.getExternalStorageDirectory() + app.getString(R.string.image_path), collage.getName());
        assertTrue(moved.exists());
        assertFalse(collage.exists());
        // A media scan broadcast must name the moved file's URI, so the system media store picks
        // up the new location.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())
                && Uri.fromFile(moved).equals(i.getData())));
        assertTrue(activity.isFinishing());

        // The first screen has finished, so deletion is tested on a fresh screen over a newly
        // created file.
        File other = collage();
        activity = open(other);
        activity.findViewById(R.id.buttonDeleteCollage).performClick();
        // Declining the confirmation must leave the file in place; the same button is then pressed
        // again and confirmed.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(other.exists());
        activity.findViewById(R.id.buttonDeleteCollage).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(other.exists());
        assertTrue(activity.isFinishing());
    }
}
