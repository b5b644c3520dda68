/*
 * Fetches the sticker catalog with a plain URL stream and parses it with Gson into StickerCatalog.
 * It then follows the first category's relative url to a second catalog for its first sticker.
 * Finally it loads the category icon and that sticker through Glide from three hosts, each of
 * which must give a 48-pixel-wide bitmap.
 */
package com.km.photos.rewamp;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.google.gson.Gson;
import com.km.photos.rewamp.model.StickerCatalog;
import com.km.photos.rewamp.model.StickerCategory;

import java.io.InputStream;
import java.net.URL;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.StubServerHarness;

/**
 * The sticker download from the stub server: the catalog and a category read into the app's Gson
 * models as SelectStickerActivity reads them, and images loaded with Glide from the sticker hosts
 * of StickerCategoryAdapter (icons), StickerAdapter and BackgroundChangerActivity (stickers).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerDownloadTest {
    /**
     * The base for both catalog requests; the category's url is relative to it.
     */
    private static final String BASE = "https://cdn3.company.example/stickers/v1/";

    @BeforeClass
    public static void server() throws Exception {
        StubServerHarness.start();
    }

    private static StickerCatalog catalog(String url) throws Exception {
        // The whole body is read and decoded with the platform default charset before Gson parses
        // it.
        try (InputStream in = new URL(url).openStream()) {
            return new Gson().fromJson(new String(in.readAllBytes()), StickerCatalog.class);
        }
    }

    @Test
    public void catalogCategoryAndImages() throws Exception {
        StickerCategory category = catalog(BASE + "start1.json").getCategories().get(0);
        // The category's url is appended to BASE, and the returned catalog is read for its
        // stickers.
        String sticker = catalog(BASE + category.getUrl()).getStickers().get(0).getUrl();
        Context context = RuntimeEnvironment.getApplication();
        for (String url : new String[] {"https://cdn3.photoapp.example/stickers/v1/" + category.getIcon(),
                "https://cdn.collage-assets.example/stickers/v1/" + sticker, "https://cdn3.example/stickers/v1/" + sticker}) {
            // submit() starts the load on Glide's threads; waiting for isDone first means get()
            // returns at once instead of blocking the test thread.
            FutureTarget<Bitmap> image = Glide.with(context).asBitmap().load(url).submit();
            StubServerHarness.idleUntil(image::isDone);
            assertEquals(48, image.get().getWidth());
        }
    }
}
