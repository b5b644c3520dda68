/*
 * Downloads one frame pack from the stub server through FrameDownloader and checks where it lands
 * and what its frame list holds. The callback writes into a one-slot array, and the test polls
 * that slot until the download reports either way.
 */
package com.km.photos.cutcollage.framescollages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.app.Activity;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.StubServerHarness;

/** A frame pack through FrameDownloader, as FramesActivity starts it, from the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FrameDownloaderTest {

    /**
     * The stub server is started once before any test in the class runs.
     */
    @BeforeClass
    public static void server() throws Exception {
        StubServerHarness.start();
    }

    @Test
    public void packIsDownloadedWithItsFrameList() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameDownloader downloader = new FrameDownloader();
        // No pack is on disk before the download, so the image lookup gives null.
        assertNull(downloader.getWildImages(activity));
        String[] result = new String[1];
        downloader.downloadWildFrames(activity, new FrameDownloader.DownloadCallback() {
            public void onSuccess(String folder) { result[0] = folder; }
            public void onFailure() { result[0] = "failure"; }
            public void onProgress(int percent) {}
            public void onComplete() {}
        }, false);
        // A failure also fills the slot, so the wait ends and the folder check below fails instead
        // of hanging.
        StubServerHarness.idleUntil(() -> result[0] != null);
        assertEquals(downloader.getWildFolder(activity).getPath(), result[0]);
        File[] images = downloader.getWildImages(activity);
        assertEquals(1, images.length);
        String line = Files.readAllLines(new File(result[0], "frames.txt").toPath()).get(0);
        // Each list line is the image name and six numbers; FramesActivityTest reads the same
        // numbers as width 60, height 80 and the frame rect 10, 13, 50, 66.
        assertEquals(images[0].getName() + " 60 80 10 13 50 66", line);
    }
}
