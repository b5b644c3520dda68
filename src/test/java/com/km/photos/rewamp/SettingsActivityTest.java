/*
 * Tests SettingsActivity: deleting all cut files only after the confirm dialog's positive button,
 * and opening ManageCutPhotosActivity with "isCallFromSetting" set to true.
 */
package com.km.photos.rewamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.km.aicut.utils.DirectoryPaths;
import com.km.photos.cutcollage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void deleteEmptiesTheCutFolderAfterTheConfirmDialog() throws Exception {
        File cutDir = new File(DirectoryPaths.create(app).cutDir);
        cutDir.mkdirs();
        new File(cutDir, "1_trimmed.png").createNewFile();
        new File(cutDir, "2_trimmed.png").createNewFile();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.card_delete_all_cut).performClick();
        // The click only shows the dialog, so both files are still there.
        assertEquals(2, cutDir.list().length);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work queued by the confirm button before the folder is
        // checked.
        ShadowLooper.idleMainLooper();
        assertEquals(0, cutDir.list().length);
    }

    @Test
    public void manageOpensTheCutPhotosInSettingsMode() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.manageCutPhoto).performClick();
        // The start is read from the application's shadow, where Robolectric records it.
        Intent manage = shadowOf(app).getNextStartedActivity();
        assertEquals(ManageCutPhotosActivity.class.getName(), manage.getComponent().getClassName());
        assertTrue(manage.getBooleanExtra("isCallFromSetting", false));
    }
}
