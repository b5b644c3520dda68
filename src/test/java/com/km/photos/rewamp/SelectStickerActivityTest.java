package com.km.photos.rewamp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.km.photos.cutcollage.R;
import com.km.photos.rewamp.model.Sticker;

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

    /** The catalog from the stub, the second category from the strip, two stickers picked, Done. */
    @Test
    @SuppressWarnings("unchecked")
    public void pickedStickersOfTheChosenCategoryAreReturned() throws Exception {
        SelectStickerActivity activity = Robolectric.buildActivity(SelectStickerActivity.class).setup().get();
        RecyclerView strip = activity.findViewById(R.id.rv_sticker_category);
        RecyclerView grid = activity.findViewById(R.id.rv_sticker);
        StubServerHarness.idleUntil(() -> grid.getChildCount() == 2 && strip.getChildCount() == 2);
        strip.getChildAt(1).findViewById(R.id.card_thumb).performClick();
        StubServerHarness.idleUntil(() -> !activity.progressDialog.isShowing());
        for (int i = 0; i < 2; i++) grid.getChildAt(i).findViewById(R.id.materialCardView).performClick();
        ((Toolbar) activity.findViewById(R.id.toolbar_stickers)).getMenu().performIdentifierAction(R.id.action_purchase, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<Sticker> data = (ArrayList<Sticker>) shadowOf(activity).getResultIntent().getSerializableExtra("data");
        assertEquals("squares/blue.png", data.get(0).getUrl());
        assertEquals("squares/green.png", data.get(1).getUrl());
    }
}
