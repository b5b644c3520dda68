package com.km.photos.rewamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;

import androidx.recyclerview.widget.RecyclerView;

import com.km.photos.cutcollage.R;

import java.io.FileInputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.StubServerHarness;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundSearchActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServerHarness.start();
    }

    /** As the pack view starts it: a waterfall suggestion searches the stub, a tapped photo comes back as bgPath. */
    @Test
    public void suggestionSearchAndTapReturnTheDownloadedPhoto() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BackgroundSearchActivity.class).putExtra("frame_category", "waterfall");
        BackgroundSearchActivity activity = Robolectric.buildActivity(BackgroundSearchActivity.class, intent).setup().get();
        RecyclerView suggestions = activity.findViewById(R.id.rv_popular_category);
        RecyclerView results = activity.findViewById(R.id.rv_search_result);
        StubServerHarness.idleUntil(() -> suggestions.getChildCount() > 0);
        suggestions.getChildAt(0).performClick();
        StubServerHarness.idleUntil(() -> results.getChildCount() > 0);
        results.getChildAt(0).findViewById(R.id.card_thumb).performClick();
        StubServerHarness.idleUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNotNull(BitmapFactory.decodeStream(new FileInputStream(shadowOf(activity).getResultIntent().getStringExtra("bgPath"))));
    }
}
