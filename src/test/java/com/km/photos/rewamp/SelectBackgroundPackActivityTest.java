/*
 * Drives SelectBackgroundPackActivity under Robolectric, with StubServerHarness started once for
 * the class. Each test builds the picker and chooses a background one way: a downloaded pack
 * opened in BackgroundPackViewActivity, a gallery photo, or a camera photo. It then checks that
 * the picker sets RESULT_OK with a "bgPath" extra. Robolectric only records the activities a test
 * starts, so each child's result is handed back by hand through ShadowActivity.receiveResult or
 * the activity result registry. Waits for asynchronous work use StubServerHarness.idleUntil, which
 * polls a condition; two tests cover pack taps that go offline or whose row is recycled by a
 * scroll.
 */
package com.km.photos.rewamp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import app.storage.FilePaths;

import com.km.aicut.AICutScreenTest;
import com.km.photos.cutcollage.R;
import com.km.photos.cutcollage.framescollages.DrawView;
import com.km.photos.cutcollage.k.BitmapSticker;
import com.km.photos.rewamp.model.DownloadItem;
import com.km.photos.rewamp.util.DataHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import stubs.StubServerHarness;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelectBackgroundPackActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServerHarness.start();
    }

    /** As the editor starts it: a pack is downloaded, its view shows the cut-out, Select comes back as bgPath. */
    @Test
    public void downloadedPackFrameIsReturnedAsBgPath() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A solid red 40x40 bitmap is written as a PNG into the cache, so the "cutPath" extra
        // names a file that really exists.
        Bitmap cut = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        cut.eraseColor(Color.RED);
        File cutFile = new File(app.getCacheDir(), "cut.png");
        try (FileOutputStream out = new FileOutputStream(cutFile)) {
            cut.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The same bitmap is wrapped as a sticker and put into the DataHolder singleton; later the
        // pack view's canvas must contain this sticker object.
        BitmapSticker sticker = new BitmapSticker(cut, app.getResources());
        DataHolder.getInstance().setData(sticker);
        Intent start = new Intent(app, SelectBackgroundPackActivity.class).putExtra("cutPath", cutFile.getPath());
        // setup() runs create, start and resume, so the pack list starts loading before the first
        // wait.
        SelectBackgroundPackActivity picker = Robolectric.buildActivity(SelectBackgroundPackActivity.class, start).setup().get();
        ShadowActivity shadow = shadowOf(picker);
        RecyclerView packs = picker.findViewById(R.id.rv_bg_pack);
        // Waits until the list has bound at least one row from the server's reply.
        StubServerHarness.idleUntil(() -> packs.getChildCount() > 0);
        // Tapping the first row starts its download; when it finishes, the picker starts the pack
        // view for a result, which the next wait polls for.
        packs.getChildAt(0).performClick();
        StubServerHarness.idleUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        // This recorded intent is used twice: to build the pack view, and to route the pack view's
        // result back to the picker.
        Intent packIntent = shadow.getNextStartedActivityForResult().intent;

        BackgroundPackViewActivity packView = Robolectric.buildActivity(BackgroundPackViewActivity.class, packIntent).setup().get();
        DrawView canvas = packView.findViewById(R.id.sticker_view);
        StubServerHarness.idleUntil(() -> canvas.getImages().contains(sticker));
        assertTrue(canvas.getImages().contains(sticker));
        packView.findViewById(R.id.btn_select_bg).performClick();
        // The pack view's result code and intent are passed to the picker as if that activity had
        // finished; the picker then sets its own result from them.
        shadow.receiveResult(packIntent, shadowOf(packView).getResultCode(), shadowOf(packView).getResultIntent());

        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The expected path is the first frame of the "waterfall" pack under bgPackDir, the pack
        // of the first row.
        assertEquals(new File(FilePaths.create(app).bgPackDir, "waterfall/frames/1.png").getPath(),
                shadow.getResultIntent().getStringExtra("bgPath"));
    }

    /** A gallery photo is copied to a file, whose path comes back as bgPath. */
    @Test
    public void galleryPhotoIsCopiedAndReturned() throws Exception {
        AICutScreenTest.clearFileProviderCache();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        // Three known bytes let the last assertion prove the returned file is a byte-for-byte
        // copy, not merely some existing path.
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        SelectBackgroundPackActivity picker = Robolectric.buildActivity(SelectBackgroundPackActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(picker);
        picker.findViewById(R.id.card_gallery).performClick();
        // The gallery's answer is a file Uri to the photo, routed to the intent that the gallery
        // card started.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The picker's result is only read after it finishes, so the test waits for isFinishing
        // instead of asserting at once.
        StubServerHarness.idleUntil(picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(Paths.get(shadow.getResultIntent().getStringExtra("bgPath"))));
    }

    /** The pack a finished download opens, once a started activity shows up. */
    private static String openedPack(ShadowActivity shadow) throws Exception {
        // Blocks until the picker has started the pack view, then reads the DownloadItem in its
        // "data" extra; its url is the pack name, such as "beach" or "waterfall".
        StubServerHarness.idleUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent packIntent = shadow.getNextStartedActivityForResult().intent;
        return ((DownloadItem) packIntent.getSerializableExtra("data")).getUrl();
    }

    /** A pack tapped with no network leaves no waiting row: the next pack's download opens it. */
    @Test
    public void afterATapWithNoNetworkTheNextDownloadedPackOpens() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored after the offline tap.
        NetworkInfo network = manager.getActiveNetworkInfo();
        SelectBackgroundPackActivity picker = Robolectric.buildActivity(SelectBackgroundPackActivity.class).setup().get();
        RecyclerView packs = picker.findViewById(R.id.rv_bg_pack);
        // Two rows are needed: the first is tapped while offline, the second once the network is
        // back.
        StubServerHarness.idleUntil(() -> packs.getChildCount() > 1);
        // With no active network, the first tap happens offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        packs.getChildAt(0).performClick();
        shadowOf(manager).setActiveNetworkInfo(network);
        packs.getChildAt(1).performClick();
        // The opened pack must be the second row's "beach", not the first row's "waterfall".
        assertEquals("beach", openedPack(shadowOf(picker)));
    }

    /** On a list one row high, the list scrolls to its end while a pack downloads; the tapped pack opens. */
    @Test
    public void packTappedBeforeAScrollIsTheOneOpened() throws Exception {
        SelectBackgroundPackActivity picker = Robolectric.buildActivity(SelectBackgroundPackActivity.class).setup().get();
        RecyclerView packs = picker.findViewById(R.id.rv_bg_pack);
        StubServerHarness.idleUntil(() -> packs.getChildCount() > 0);
        // The list is shrunk to exactly one row's height, and layout gets 100 ms to run, so a
        // scroll pushes the first row's holder off screen.
        packs.getLayoutParams().height = packs.getChildAt(0).getHeight();
        packs.requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView.ViewHolder tapped = packs.getChildViewHolder(packs.getChildAt(0));
        // The tap starts the first row's download.
        tapped.itemView.performClick();
        // The scroll goes far past the end while the download is still running.
        packs.scrollBy(0, 10000);
        // the tapped row's holder has left for the recycled pool
        assertNotEquals(0, tapped.getAdapterPosition());
        // The pack opened is still the tapped "waterfall", even though its holder now has another
        // position.
        assertEquals("waterfall", openedPack(shadowOf(picker)));
    }

    /** The process is killed while the camera app is in front; the photo's path still comes back. */
    @Test
    public void cameraPhotoPathSurvivesTheActivityBeingRecreated() throws Exception {
        AICutScreenTest.clearFileProviderCache();
        // Registers a camera app so the capture intent resolves and the camera card can start it.
        SelectImageActivityTest.addCamera();
        ActivityController<SelectBackgroundPackActivity> controller = Robolectric.buildActivity(SelectBackgroundPackActivity.class).setup();
        controller.get().findViewById(R.id.card_camera).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(controller.get()).getNextStartedActivityForResult();
        // The output Uri that the picker gave the camera; the rebuilt picker must still know it.
        Uri photo = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // recreate() destroys the activity and builds a new one from saved instance state, as
        // happens after the process is killed.
        SelectBackgroundPackActivity picker = controller.recreate().get();
        // The result is sent through the new activity's registry under the original request code,
        // with an empty Intent because the photo was written to EXTRA_OUTPUT.
        picker.getActivityResultRegistry().dispatchResult(capture.requestCode, Activity.RESULT_OK, new Intent());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Only file names are compared: bgPath is a file path, while the capture extra is a
        // content Uri whose last segment is that name.
        assertEquals(photo.getLastPathSegment(), new File(shadowOf(picker).getResultIntent().getStringExtra("bgPath")).getName());
    }
}
