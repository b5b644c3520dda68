/*
 * Drives AICutScreen and UploadTask through Robolectric with native graphics against the stub
 * server, and holds helpers that other tests reuse: the FileProvider cache reset, the test photo
 * and the run helper. Each screen test starts the screen with a photo Uri and the result_return
 * extra, idles until the screen finishes or shows its cancel view, then checks the result code and
 * the toast. The last test calls UploadTask directly to check that an error status reaches
 * onError.
 */
package com.km.aicut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;

import com.km.aicut.remote.UploadTask;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServerHarness;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AICutScreenTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() throws Exception {
        StubServerHarness.start();
    }

    /** FileProvider keeps its roots in a static cache, and each test has other folders. */
    @Before
    public void newFolders() throws Exception {
        clearFileProviderCache();
    }

    public static void clearFileProviderCache() throws Exception {
        // Reflection finds FileProvider's private static map by its field name; if the library has
        // no field of that name, this lookup throws NoSuchFieldException and every test fails in
        // setup.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** A grey photo with a red 40 x 30 box at (40, 30), as a file Uri. */
    public static Uri photo() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Bitmap photo = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 200, 210));
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(photo).drawRect(40, 30, 80, 60, red);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the file keeps the exact grey and red values.
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Runs the AI cut screen started with this intent until it ends or shows its error. */
    public static AICutScreen run(Intent intent) throws Exception {
        AICutScreen screen = Robolectric.buildActivity(AICutScreen.class, intent).setup().get();
        // The wait ends on whichever comes first, the screen finishing or its cancel view becoming
        // visible, so tests that end either way can share this helper.
        StubServerHarness.idleUntil(() -> screen.isFinishing() || screen.cancelView.getVisibility() == View.VISIBLE);
        return screen;
    }

    private AICutScreen cut(Uri uri) throws Exception {
        return run(new Intent(app, AICutScreen.class).setData(uri).putExtra("result_return", true));
    }

    @Test
    public void offlineShowsToastAndCancels() throws Exception {
        // With no active network the screen is expected to cancel without uploading, returning
        // RESULT_CANCELED and a toast that starts with the network error text.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AICutScreen screen = cut(photo());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(StringIds.txt_network_error1)));
    }

    @Test
    public void serverErrorShowsToastAndCancelLeaves() throws Exception {
        File notAPhoto = new File(app.getCacheDir(), "notes.jpg");
        // Text bytes under a .jpg name make a file that is not a photo; the test expects the
        // server busy message for it.
        Files.write(notAPhoto.toPath(), "not a photo".getBytes());
        AICutScreen screen = cut(Uri.fromFile(notAPhoto));
        assertEquals(app.getString(StringIds.txt_server_error_server_busy), ShadowToast.getTextOfLatestToast());
        screen.cancelView.performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void everyOtherErrorStatusReachesOnError() throws Exception {
        // Zero marks that onError has not run yet; the wait ends at the first non-zero code.
        int[] code = {0};
        new UploadTask(photo().getPath(), app.getCacheDir().getPath(), new UploadTask.ProgressListener() {
            public void onStart() {}
            public void onSuccess(Bitmap bitmap, String name) {}
            public void onProgress(int progress) {}
            public void onError(int errCode) { code[0] = errCode; }
        }, "https://mlservices.example/mlservices/unknown").execute();
        StubServerHarness.idleUntil(() -> code[0] != 0);
        assertEquals(404, code[0]);
    }
}
