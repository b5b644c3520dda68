/*
 * Tests SelectStickerActivity against the catalog from StubServerHarness. One test picks stickers
 * across two categories and reads the "data" list from the result. The other cuts the network by
 * setting the default ProxySelector to an unresolved host. Waits poll view counts or the
 * activity's progressDialog.
 */
package com.km.photos.rewamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.km.photos.cutcollage.R;
import com.km.photos.rewamp.model.Sticker;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServerHarness;

@RunWith(RobolectricTestRunner.class)
public class SelectStickerActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServerHarness.start();
    }

    /**
     * The catalog from the stub, the second category from the strip, two stickers picked, Done. A
     * pick in the first category goes with it, and no card of the second shows checked.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void pickedStickersOfTheChosenCategoryAreReturned() throws Exception {
        SelectStickerActivity activity = Robolectric.buildActivity(SelectStickerActivity.class).setup().get();
        RecyclerView strip = activity.findViewById(R.id.rv_sticker_category);
        RecyclerView grid = activity.findViewById(R.id.rv_sticker);
        // Waits until the category strip and the first category's grid each show two rows.
        StubServerHarness.idleUntil(() -> grid.getChildCount() == 2 && strip.getChildCount() == 2);
        // One sticker of the first category is checked before switching category.
        grid.getChildAt(0).findViewById(R.id.materialCardView).performClick();
        strip.getChildAt(1).findViewById(R.id.card_thumb).performClick();
        // Switching category shows the progress dialog while the second category loads; the extra
        // 100 ms lets the grid rebind.
        StubServerHarness.idleUntil(() -> !activity.progressDialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Rows reused from the first category must not keep its checked state.
        for (int i = 0; i < 2; i++) assertFalse(((MaterialCardView) grid.getChildAt(i).findViewById(R.id.materialCardView)).isChecked());
        for (int i = 0; i < 2; i++) grid.getChildAt(i).findViewById(R.id.materialCardView).performClick();
        ((Toolbar) activity.findViewById(R.id.toolbar_stickers)).getMenu().performIdentifierAction(R.id.action_purchase, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<Sticker> data = (ArrayList<Sticker>) shadowOf(activity).getResultIntent().getSerializableExtra("data");
        // The result is read by index, so the picks are expected in the order of the two taps
        // above.
        assertEquals("squares/blue.png", data.get(0).getUrl());
        assertEquals("squares/green.png", data.get(1).getUrl());
    }

    /** With no network (a proxy whose name resolves nowhere) the screen stays open on an empty grid. */
    @Test
    public void offlineTheScreenStaysOpenWithNoStickers() throws Exception {
        ProxySelector online = ProxySelector.getDefault();
        // The host name is left unresolved, and .invalid names never resolve, so every connection
        // through this proxy fails.
        ProxySelector.setDefault(ProxySelector.of(InetSocketAddress.createUnresolved("offline.invalid", 80)));
        try {
            SelectStickerActivity activity = Robolectric.buildActivity(SelectStickerActivity.class).setup().get();
            StubServerHarness.idleUntil(() -> !activity.progressDialog.isShowing());
            assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rv_sticker)).getAdapter().getItemCount());
            assertFalse(activity.isFinishing());
        } finally {
            // Restored in finally so later tests in the same JVM connect normally again.
            ProxySelector.setDefault(online);
        }
    }
}
