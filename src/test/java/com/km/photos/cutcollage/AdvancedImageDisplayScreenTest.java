/*
 * Opens AdvancedImageDisplayScreen on a cut that EditActivityTest.savedCut makes under a given
 * stamp, then drives its edit, delete, share and move buttons. Edit depends on the static
 * CutActivity.saveReady flag, which CutActivityTest also waits on, so the test puts the flag back
 * to true in a finally block. Delete and move are confirmed through the latest AlertDialog, and
 * each case checks the files on disk or the intent that the screen starts.
 */
package com.km.photos.cutcollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.km.aicut.AICutScreenTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import lib.image.cache.BitmapCache;

/** One saved cut: edit it once the cut is saved, delete it with its companions, move it, share it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdvancedImageDisplayScreenTest {

    private static AdvancedImageDisplayScreen open(File cut) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdvancedImageDisplayScreen.class)
                .putExtra("imgPath", cut.getPath());
        return Robolectric.buildActivity(AdvancedImageDisplayScreen.class, intent).setup().get();
    }

    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work queued by the click before the file checks that
        // follow.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void editWaitsForTheCutToBeSavedThenOpensTheEditor() throws Exception {
        File cut = EditActivityTest.savedCut("1700000000001");
        AdvancedImageDisplayScreen screen = open(cut);
        CutActivity.saveReady = false;
        try {
            screen.findViewById(R.id.buttonEdit).performClick();
            // With saveReady false, the edit must keep waiting: after a simulated second, no
            // activity has started and exactly one wait dialog is shown, however many retries ran.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertNull(shadowOf(screen).getNextStartedActivity());
            assertEquals("one wait dialog over the retries", 1, ShadowDialog.getShownDialogs().size());
            CutActivity.saveReady = true;
            // Once saveReady is true, another second lets the next retry dismiss the dialog and
            // start EditActivity with the cut's path, which also finishes this screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        } finally {
            CutActivity.saveReady = true;
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(cut.getPath(), edit.getStringExtra("editimagepath"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void deleteRemovesTheCompanionsMoveLeavesTheFolderAndShareGoesThroughTheFileProvider() throws Exception {
        // FileProvider's cached roots are cleared first, since the share below builds a content
        // Uri from this test's folders.
        AICutScreenTest.clearFileProviderCache();
        BitmapCache folders = BitmapCache.getInstance(RuntimeEnvironment.getApplication());
        File deleted = EditActivityTest.savedCut("1700000000002");
        open(deleted).findViewById(R.id.buttonDelete).performClick();
        confirm();
        assertFalse(deleted.exists());
        // The companions carry the same stamp in stickerFolder, for example 1700000000002_cut.png
        // and 1700000000002_view.png; deleting the result must remove both.
        assertFalse(new File(folders.stickerFolder, "1700000000002" + BitmapCache.cutSuffix + ".png").exists());
        assertFalse(new File(folders.stickerFolder, "1700000000002" + BitmapCache.viewSuffix + ".png").exists());

        File camera = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + "/Camera");
        // The public DCIM/Camera folder is created before the move, which is expected to place the
        // file there under the same name.
        camera.mkdirs();
        File shared = EditActivityTest.savedCut("1700000000003");
        AdvancedImageDisplayScreen screen = open(shared);
        screen.findViewById(R.id.buttonShare).performClick();
        Intent send = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.km.photos.cutcollage.FileProvider", uri.getAuthority());
        // The grant flag lets the receiving app read the content Uri without storage permission.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        screen.findViewById(R.id.buttonMoveGallery).performClick();
        confirm();
        assertFalse(shared.exists());
        File moved = new File(camera, shared.getName());
        assertTrue(moved.exists());
        // The first broadcast carries the moved file's Uri as its data.
        assertEquals(Uri.fromFile(moved), shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getData());
        assertTrue(screen.isFinishing());
    }
}
