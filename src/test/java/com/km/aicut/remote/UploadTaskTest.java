/*
 * Runs UploadTask against the stub server's background changer and checks what reaches its
 * listener. The listener adds the Bitmap on success, or the boxed error code on failure, to one
 * list, so the type of the first entry tells which way the upload went. A photo with a red box on
 * grey comes back with the grey made transparent, and a file that does not decode comes back as
 * error 474.
 */
package com.km.aicut.remote;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.StubServerHarness;

/** Background removal through UploadTask, as AICutScreen calls it, against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadTaskTest {
    private static final String URL = "https://mlservices.example/mlservices/backgroundchanger";
    /**
     * JUnit makes a new instance for each test, so this list starts empty in every test and the
     * wait in upload ends at its first entry.
     */
    private final List<Object> results = new ArrayList<>();
    private final File dir = RuntimeEnvironment.getApplication().getCacheDir();

    @BeforeClass
    public static void server() throws Exception {
        StubServerHarness.start();
    }

    private void upload(File photo) throws Exception {
        new UploadTask(photo.getPath(), new File(dir, "out").getPath(), new UploadTask.ProgressListener() {
            public void onStart() {}
            public void onSuccess(Bitmap bitmap, String name) { results.add(bitmap); }
            public void onProgress(int progress) {}
            public void onError(int errCode) { results.add(errCode); }
        }, URL).execute();
        StubServerHarness.idleUntil(() -> !results.isEmpty());
    }

    @Test
    public void backgroundOfThePhotoBecomesTransparent() throws Exception {
        Bitmap photo = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 200, 210));
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(photo).drawRect(40, 30, 80, 60, red);
        File file = new File(dir, "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 95 is lossy, so the red read back can drift a little; hence the
            // tolerance of 8 on the red channel below.
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        upload(file);
        Bitmap cut = (Bitmap) results.get(0);
        assertEquals(120, cut.getWidth());
        // (5, 5) lies outside the red box, which covers x 40 to 79 and y 30 to 59; (60, 45) is the
        // box's centre.
        assertEquals(0, Color.alpha(cut.getPixel(5, 5)));
        assertEquals(255, Color.alpha(cut.getPixel(60, 45)));
        assertEquals(255, Color.red(cut.getPixel(60, 45)), 8);
    }

    @Test
    public void photoThatDoesNotDecodeGetsError474() throws Exception {
        File file = new File(dir, "broken.jpg");
        Files.write(file.toPath(), "not a photo".getBytes());
        upload(file);
        assertEquals(474, results.get(0));
    }
}
