/*
 * Tests the screen that lists saved cut-outs, reached from the select-image screen and from
 * settings. From select-image, a tapped cut is returned as a result and select-image then opens
 * the background changer with it. From settings, an empty list offers get started: a picked photo
 * goes through AICutScreen, its trimmedPath lands in the grid, and the item's sheet opens the
 * background changer, the collage screen, or deletes the file. Cut screen runs and the photo come
 * from AICutScreenTest, and results are handed between screens with receiveResult.
 */
package com.km.photos.rewamp;

import static com.km.photos.rewamp.SelectImageActivityTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.km.aicut.AICutScreen;
import com.km.aicut.AICutScreenTest;
import com.km.aicut.utils.DirectoryPaths;
import com.km.photos.cutcollage.R;
import com.km.photos.cutcollage.freecollage.StickerActivityFreeCollage;

import java.io.File;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServerHarness;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ManageCutPhotosActivityTest {
    /**
     * Shared by both tests for building intents and resolving the cut folder.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() throws Exception {
        StubServerHarness.start();
    }

    @Before
    public void newFolders() throws Exception {
        AICutScreenTest.clearFileProviderCache();
    }

    private static RecyclerView grid(Activity screen) {
        return screen.findViewById(R.id.rv_cut_photos);
    }

    /**
     * The item at position must already be bound, or findViewHolderForAdapterPosition returns
     * null.
     */
    private static void tap(Activity screen, int position) {
        grid(screen).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.card_cut).performClick();
    }

    @Test
    public void viewAllFromSelectImageReturnsTheTappedCut() throws Exception {
        File cut = new File(DirectoryPaths.create(app).cutDir, "1_trimmed.png");
        cut.getParentFile().mkdirs();
        // An empty file is enough here; only its presence and name in the cut folder are needed
        // for it to be listed and returned.
        cut.createNewFile();
        SelectImageActivity select = SelectImageActivityTest.open();
        select.binding.viewAllCutPhotos.performClick();
        Intent intent = next(select, ManageCutPhotosActivity.class);
        // The default is true, so a missing extra fails this check.
        assertFalse(intent.getBooleanExtra("isCallFromSetting", true));
        ManageCutPhotosActivity manage = Robolectric.buildActivity(ManageCutPhotosActivity.class, intent).setup().get();
        tap(manage, 0);
        assertTrue(manage.isFinishing());
        // Hands the list screen's result code and intent straight back to select-image, which
        // should then open the background changer on the same path.
        shadowOf(select).receiveResult(intent, shadowOf(manage).getResultCode(), shadowOf(manage).getResultIntent());
        assertEquals(cut.getPath(), next(select, BackgroundChangerActivity.class).getStringExtra("cutPath"));
    }

    @Test
    public void fromSettingsGetStartedCutsAPhotoAndTheSheetEditsOrDeletesIt() throws Exception {
        Intent intent = new Intent(app, ManageCutPhotosActivity.class).putExtra("isCallFromSetting", true);
        ManageCutPhotosActivity manage = Robolectric.buildActivity(ManageCutPhotosActivity.class, intent).setup().get();
        View empty = manage.findViewById(R.id.group_no_cut_photos);
        // With no cuts yet, the empty-state group is shown.
        assertEquals(View.VISIBLE, empty.getVisibility());

        manage.findViewById(R.id.btn_get_started).performClick();
        Intent pick = shadowOf(manage).getNextStartedActivity();
        // The started picker gets a photo back, which makes the list screen start AICutScreen.
        shadowOf(manage).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(AICutScreenTest.photo()));
        Intent cut = next(manage, AICutScreen.class);
        AICutScreen cutScreen = AICutScreenTest.run(cut);
        // The cut screen's own result is passed back; its trimmedPath is the file the list must
        // now show.
        shadowOf(manage).receiveResult(cut, shadowOf(cutScreen).getResultCode(), shadowOf(cutScreen).getResultIntent());
        String path = shadowOf(cutScreen).getResultIntent().getStringExtra("trimmedPath");
        assertEquals(View.GONE, empty.getVisibility());
        // Idles so the grid's adapter reflects the new cut before it is counted.
        shadowOf(manage.getMainLooper()).idle();
        assertEquals(1, grid(manage).getAdapter().getItemCount());

        // The delete button has no matching screen class, so the i < opened.length check skips the
        // intent check for it; each round taps the cut again to reopen the sheet.
        int[] buttons = {R.id.btn_background_changer, R.id.btn_collage, R.id.btn_delete_cut};
        Class<?>[] opened = {BackgroundChangerActivity.class, StickerActivityFreeCollage.class};
        for (int i = 0; i < buttons.length; i++) {
            tap(manage, 0);
            Dialog sheet = ShadowDialog.getLatestDialog();
            sheet.findViewById(buttons[i]).performClick();
            // Every sheet button closes the sheet.
            assertFalse(sheet.isShowing());
            if (i < opened.length) assertEquals(path, next(manage, opened[i]).getStringExtra("cutPath"));
        }
        // Delete removes the file, empties the grid and shows the empty-state group again.
        assertFalse(new File(path).exists());
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(0, grid(manage).getAdapter().getItemCount());
    }
}
