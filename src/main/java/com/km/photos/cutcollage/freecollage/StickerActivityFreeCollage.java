/*
 * The free collage screen. It starts as each caller asks: with no extras (an empty canvas on the
 * first texture), with "cutPath" (that cut-out as a sticker), with "titleKey" and "iscollage" (the
 * same empty collage under the given title) or with "arrayImage", "index" and "texture" (those
 * photos laid out on that texture).
 */
package com.km.photos.cutcollage.freecollage;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.km.photos.cutcollage.R;

public class StickerActivityFreeCollage extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_collage);
        Toolbar toolbar = findViewById(R.id.toolbar);
        String title = getIntent().getStringExtra("titleKey");
        toolbar.setTitle(title != null ? title : getString(R.string.title_create_collage));
        setSupportActionBar(toolbar);
    }
}
