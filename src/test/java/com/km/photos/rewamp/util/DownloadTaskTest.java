package com.km.photos.rewamp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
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

    /** A task for the pack, as the adapter creates it; result[0] gets "success" or "failure". */
    private static DownloadTask task(DownloadItem item, String[] result) {
        return new DownloadTask(item, RuntimeEnvironment.getApplication(), "https://cdn.collage-assets.example/allcollages/" + item.getUrl() + ".zip", new DownloadTask.DownloadCallback() {
            public void onFailure() { result[0] = "failure"; }
            public void onSuccess(DownloadItem item) { result[0] = "success"; }
        });
    }

    @Test
    public void packIsDownloadedAndUnzippedIntoItsFramesFolder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DownloadItem item = new DownloadItem(0, "Beach", "beach");
        String[] result = new String[1];
        DownloadTask beach = task(item, result);
        // a second pack tapped before the first task runs
        task(new DownloadItem(0, "Nature", "nature"), new String[1]);
        beach.execute();
        StubServerHarness.idleUntil(() -> result[0] != null);
        assertEquals("success", result[0]);
        assertFalse(new File(FilePaths.create(context).bgPackDir, "nature").exists());
        assertEquals(100, item.getProgress());
        File[] frames = new File(FilePaths.create(context).bgPackDir, "beach/frames").listFiles();
        assertEquals(1, frames.length);
        byte[] image = Files.readAllBytes(frames[0].toPath());
        assertNotNull(BitmapFactory.decodeByteArray(image, 0, image.length));
    }

    /**
     * The pack's image cannot be written (a folder stands in its place): the download fails, and
     * no pack folder is left to be taken for a downloaded pack.
     */
    @Test
    public void packThatCannotBeExtractedFails() throws Exception {
        File packDir = new File(FilePaths.create(RuntimeEnvironment.getApplication()).bgPackDir, "beach");
        new File(packDir, "frames/1.png").mkdirs();
        DownloadItem item = new DownloadItem(0, "Beach", "beach");
        String[] result = new String[1];
        task(item, result).execute();
        StubServerHarness.idleUntil(() -> result[0] != null);
        assertEquals("failure", result[0]);
        assertNotEquals(DownloadItem.DownloadStatus.COMPLETE, item.getStatus());
        assertFalse(packDir.exists());
    }

    /** A reply that is no zip (the server's JSON) has no readable entry: the download fails. */
    @Test
    public void replyThatIsNoArchiveFails() throws Exception {
        DownloadItem item = new DownloadItem(0, "Beach", "beach");
        String[] result = new String[1];
        new DownloadTask(item, RuntimeEnvironment.getApplication(), "https://cdn.collage-assets.example/crosspromoads/cross.json", new DownloadTask.DownloadCallback() {
            public void onFailure() { result[0] = "failure"; }
            public void onSuccess(DownloadItem item) { result[0] = "success"; }
        }).execute();
        StubServerHarness.idleUntil(() -> result[0] != null);
        assertEquals("failure", result[0]);
        assertNotEquals(DownloadItem.DownloadStatus.COMPLETE, item.getStatus());
    }
}
