/*
 * Tests SelectImageActivity, which takes a gallery or camera photo, sends it to AICutScreen, and
 * then opens BackgroundChangerActivity with the cut-out's path. The static helpers open the
 * screen, pop and check the next started activity, and register a camera app;
 * SelectBackgroundPackActivityTest reuses the camera helper. Before each test, file state is reset
 * through AICutScreenTest.clearFileProviderCache. Results from started activities are returned by
 * hand with receiveResult or the activity result registry. The cut count stored in CollagePrefs
 * and the premium flag set through BillingHelper decide whether a camera photo goes to cutting or
 * to the purchase screen.
 */
package com.km.photos.rewamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.km.aicut.AICutScreen;
import com.km.aicut.AICutScreenTest;
import com.km.aicut.utils.DirectoryPaths;
import com.km.inapppurchase.BillingHelper;
import com.km.inapppurchase.InAppPurchaseOptionsActivity;

import java.io.File;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import app.storage.prefs.CollagePrefs;
import stubs.StubServerHarness;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelectImageActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() throws Exception {
        StubServerHarness.start();
    }

    @Before
    public void newFolders() throws Exception {
        AICutScreenTest.clearFileProviderCache();
    }

    /** Opened as Home's background card opens it. */
    static SelectImageActivity open() {
        Application app = RuntimeEnvironment.getApplication();
        // Built with a plain explicit intent that carries no extras.
        return Robolectric.buildActivity(SelectImageActivity.class, new Intent(app, SelectImageActivity.class)).setup().get();
    }

    static Intent next(Activity screen, Class<?> cls) {
        // Pops the next started intent and fails unless it targets cls; with nothing started,
        // getNextStartedActivity gives null and the next line throws.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void galleryPhotoIsCutAndOpensBackgroundChanger() throws Exception {
        SelectImageActivity screen = open();
        // No cut files exist in this test, so the recent-cuts group stays hidden; the last test
        // checks the opposite case.
        assertEquals(View.GONE, screen.binding.group.getVisibility());
        screen.binding.cardGallery.performClick();
        // The gallery pick is wrapped in a chooser, and its answer carries AICutScreenTest's photo
        // Uri.
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(AICutScreenTest.photo()));

        Intent cut = next(screen, AICutScreen.class);
        // AICutScreenTest.run drives the cut screen on this intent, and its result is relayed back
        // to this screen.
        AICutScreen cutScreen = AICutScreenTest.run(cut);
        shadowOf(screen).receiveResult(cut, shadowOf(cutScreen).getResultCode(), shadowOf(cutScreen).getResultIntent());

        String path = next(screen, BackgroundChangerActivity.class).getStringExtra("cutPath");
        // The path is passed as the failure message, so a wrong location shows in the report.
        assertTrue(path, path.startsWith(DirectoryPaths.create(app).cutDir + "/") && path.endsWith("_trimmed.png"));
        Bitmap cutOut = BitmapFactory.decodeFile(path);
        // The trimmed cut-out is expected to be 40x30, with red at its centre pixel (20, 15).
        assertEquals(40, cutOut.getWidth());
        assertEquals(30, cutOut.getHeight());
        assertEquals(Color.RED, cutOut.getPixel(20, 15));
        // The finished cut raises the stored cut count from 0 to 1.
        assertEquals(1, CollagePrefs.getCutCount(app));
        assertTrue(screen.isFinishing());
    }

    /** Makes a camera app answer the capture intent. */
    static void addCamera() {
        // A ResolveInfo for ACTION_IMAGE_CAPTURE, so the package manager reports an app that can
        // take the capture intent.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    @Test
    public void cameraPhotoAfterTheFreeCutOpensPurchaseUnlessPremium() {
        addCamera();
        // One cut has already been used, so the next camera photo reaches the limit unless the
        // user is premium.
        CollagePrefs.setCutCount(app, 1);
        SelectImageActivity screen = open();
        // The same screen is used twice, first as a free user and then as premium.
        for (boolean premium : new boolean[]{false, true}) {
            BillingHelper.setPremium(app, premium);
            screen.binding.cardCamera.performClick();
            Intent capture = shadowOf(screen).getNextStartedActivity();
            Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // The output Uri comes from the app's own FileProvider authority.
            assertEquals("com.km.photos.cutcollage.FileProvider", photo.getAuthority());
            // Null data, since the camera writes to the EXTRA_OUTPUT Uri.
            shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
            // Premium users get the cut screen with that very Uri; free users get the purchase
            // screen, where only the class is checked.
            if (premium) assertEquals(photo, next(screen, AICutScreen.class).getData());
            else next(screen, InAppPurchaseOptionsActivity.class);
        }
    }

    /** The process is killed while the camera app is in front; the cut still gets the photo. */
    @Test
    public void cameraPhotoSurvivesTheActivityBeingRecreated() {
        addCamera();
        ActivityController<SelectImageActivity> controller = Robolectric.buildActivity(SelectImageActivity.class).setup();
        controller.get().binding.cardCamera.performClick();
        ShadowActivity.IntentForResult capture = shadowOf(controller.get()).getNextStartedActivityForResult();
        // recreate() rebuilds the activity from saved state, so the capture Uri must come from
        // that state and not from a field of the old instance.
        SelectImageActivity screen = controller.recreate().get();
        screen.getActivityResultRegistry().dispatchResult(capture.requestCode, Activity.RESULT_OK, null);
        assertEquals(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), next(screen, AICutScreen.class).getData());
    }

    @Test
    public void recentCutsListNewestFirstAndOpenBackgroundChanger() throws Exception {
        // Two cut files get explicit modification times, 1,000,000 and 2,000,000 ms, so the
        // newest-first order is known.
        File dir = new File(DirectoryPaths.create(app).cutDir);
        dir.mkdirs();
        File older = new File(dir, "1_trimmed.png"), newer = new File(dir, "2_trimmed.png");
        older.createNewFile();
        newer.createNewFile();
        older.setLastModified(1000000);
        newer.setLastModified(2000000);
        SelectImageActivity screen = open();
        assertEquals(View.VISIBLE, screen.binding.group.getVisibility());
        assertEquals(2, screen.binding.rvRecentCut.getAdapter().getItemCount());
        // Row 0 must be the newer file, and tapping it sends that file's path on.
        screen.binding.rvRecentCut.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(newer.getPath(), next(screen, BackgroundChangerActivity.class).getStringExtra("cutPath"));
    }
}
