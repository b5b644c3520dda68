package com.km.photos.rewamp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;
import android.graphics.BitmapFactory;

import app.storage.FilePaths;

import com.km.photos.rewamp.model.DownloadItem;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.StubServerHarness;

/** A background pack through DownloadTask, as CollageDownloadAdapter starts it, from the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadTaskTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServerHarness.start();
    }

    @Test
    public void packIsDownloadedAndUnzippedIntoItsFramesFolder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DownloadItem item = new DownloadItem(0, "Beach", "beach");
        String[] result = new String[1];
        new DownloadTask(item, context, "https://cdn.collage-assets.example/allcollages/beach.zip", new DownloadTask.DownloadCallback() {
            public void onFailure() { result[0] = "failure"; }
            public void onSuccess(DownloadItem item) { result[0] = "success"; }
        }).execute();
        StubServerHarness.idleUntil(() -> result[0] != null);
        assertEquals("success", result[0]);
        assertEquals(100, item.getProgress());
        File[] frames = new File(FilePaths.create(context).bgPackDir, "beach/frames").listFiles();
        assertEquals(1, frames.length);
        byte[] image = Files.readAllBytes(frames[0].toPath());
        assertNotNull(BitmapFactory.decodeByteArray(image, 0, image.length));
    }
}
