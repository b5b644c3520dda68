/*
 * Stand-in for the sticker picker of the maker's gallery-and-sticker library, which is not served.
 * It lets the app's own sticker picker (SelectStickerActivity, over the sticker catalog) do the
 * picking and hands its choice back as that library's callers read it: RESULT_OK with
 * "StickerpathList", the full address of each sticker picked, which Universal Image Loader opens.
 * Back cancels. The styling extras (back_button, done_button, top_bar) are not used.
 */
package com.km.gallerywithstickerlibrary.sticker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.km.photos.rewamp.SelectStickerActivity;
import com.km.photos.rewamp.model.Sticker;

import java.util.ArrayList;

public class StickerCategoryActivity extends Activity {
    private static final int PICK_STICKERS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(this, SelectStickerActivity.class), PICK_STICKERS);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<Sticker> stickers = data == null ? null : (ArrayList<Sticker>) data.getSerializableExtra("data");
        if (resultCode == RESULT_OK && stickers != null) {
            ArrayList<String> paths = new ArrayList<>();
            for (Sticker sticker : stickers) {
                paths.add(SelectStickerActivity.STICKER_BASE_URL + sticker.getUrl());
            }
            setResult(RESULT_OK, new Intent().putStringArrayListExtra("StickerpathList", paths));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
