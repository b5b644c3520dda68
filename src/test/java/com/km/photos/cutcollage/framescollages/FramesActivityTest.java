/*
 * Runs FramesActivity against the stub server: a tapped category downloads its pack, fills
 * CategoryData.frames and opens FrameSelectionScreen. The download icon and progress bar of each
 * category show its state, a visible icon meaning no pack yet. offline() swaps the default
 * ProxySelector for one that points at a name that never resolves, and each caller restores the
 * old selector in finally so later tests get the network back.
 */
package com.km.photos.cutcollage.framescollages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;

import com.km.photos.cutcollage.R;
import com.km.photos.cutcollage.freecollage.data.CategoryData;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServerHarness;

@RunWith(RobolectricTestRunner.class)
public class FramesActivityTest {

    /**
     * The stub server is started once before any test in the class runs.
     */
    @BeforeClass
    public static void server() throws Exception {
        StubServerHarness.start();
    }

    /** A tapped category shows progress, downloads its pack, hides its download icon and opens the pack's frames; later taps find the pack. */
    @Test
    public void categoryDownloadsItsPackAndOpensItsFrames() throws Exception {
        FramesActivity activity = Robolectric.buildActivity(FramesActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        View icon = activity.findViewById(R.id.imageview_beach_downloader);
        assertEquals(View.VISIBLE, icon.getVisibility());
        ((View) icon.getParent()).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_beach).getVisibility());
        // The test waits until an activity start is queued, rather than checking straight after
        // the tap.
        StubServerHarness.idleUntil(() -> shadow.peekNextStartedActivity() != null);

        Intent next = shadow.getNextStartedActivity();
        assertEquals(FrameSelectionScreen.class.getName(), next.getComponent().getClassName());
        assertEquals(103, next.getIntExtra("frame_category", 0));
        // A fresh FrameDownloader finds the same image, so the pack is kept on disk and not in the
        // instance.
        String path = new FrameDownloader().getBeachImages(activity)[0].getPath();
        assertEquals(Collections.singletonList(path), next.getStringArrayListExtra("filePathList"));
        FrameItem frame = CategoryData.frames.get(0);
        assertEquals("file://" + path, frame.getImagePath());
        assertEquals(60, frame.getWidth());
        assertEquals(80, frame.getHeight());
        assertEquals(Collections.singletonList(new Rect(10, 13, 50, 66)), frame.getRects());
        assertEquals(View.GONE, icon.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_beach).getVisibility());

        // Once there, the pack is found without the network.
        ProxySelector online = offline();
        try {
            activity.onBeache(null);
            StubServerHarness.idleUntil(() -> shadow.peekNextStartedActivity() != null);
            assertEquals(103, shadow.getNextStartedActivity().getIntExtra("frame_category", 0));
        } finally {
            ProxySelector.setDefault(online);
        }
    }

    /** Offline, a tapped category shows the check_ntwrk toast and opens nothing. */
    @Test
    public void offlineDownloadShowsNetworkToast() throws Exception {
        ProxySelector online = offline();
        try {
            FramesActivity activity = Robolectric.buildActivity(FramesActivity.class).setup().get();
            activity.onForest(null);
            StubServerHarness.idleUntil(() -> ShadowToast.getLatestToast() != null);
            assertEquals(activity.getString(R.string.check_ntwrk), ShadowToast.getTextOfLatestToast());
            // No activity starts when the download fails.
            assertNull(shadowOf(activity).getNextStartedActivity());
            // The forest icon stays visible, as no pack arrived.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.imageview_forest_downloader).getVisibility());
        } finally {
            ProxySelector.setDefault(online);
        }
    }

    /** Every connection fails as with no network: its proxy's name resolves nowhere. */
    private static ProxySelector offline() {
        // The old selector is returned so the caller can restore it.
        ProxySelector online = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved("offline.invalid", 80)));
            }

            // Failed connections are ignored here.
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        return online;
    }
}
