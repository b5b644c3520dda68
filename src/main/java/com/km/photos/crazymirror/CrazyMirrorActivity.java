/*
 * Shows a photo, passed in the "path" extra, set into a mirror frame chosen by a background and an
 * effect. The mirror items are read from mirror.txt once in onCreate. Each selection change stores
 * the chosen ids in two fields, hides the choice panels and starts a LoadMirrorTask. That task
 * renders on a background thread into mirroredBitmap, which the UI thread then shows and the save
 * button hands to MirrorSaveTask.
 */
package com.km.photos.crazymirror;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.km.photos.crazymirror.utils.MirrorItem;
import com.km.photos.crazymirror.utils.MirrorLoader;
import com.km.photos.crazymirror.utils.MirrorSaveTask;
import com.km.photos.cutcollage.ProcessDialog;
import com.km.photos.cutcollage.R;

import com.dexati.adclient.AdManager;

import java.util.ArrayList;

public class CrazyMirrorActivity extends AppCompatActivity {
	String imagePath;
	private ImageView previewImage;
	private View effectPanel;
	private View backgroundPanel;
	private ArrayList<MirrorItem> mirrorItems;
	/**
	 * Defaults match the first background and first effect, so the render started in onCreate has
	 * a combination to look up before any click.
	 */
	int selectedBackground = R.drawable.background_1_landscape;
	int selectedEffect = R.id.effect1;
	/**
	 * Written by the background task and read on the UI thread after it finishes; holds the last
	 * successful render.
	 */
	private Bitmap mirroredBitmap;
	/**
	 * Resolves a drawable name to its id in this package; getIdentifier returns 0 when no such
	 * drawable exists, and 0 never equals a real selected background.
	 */
	private int getDrawableId(String name) {
		return this.getResources().getIdentifier(name, "drawable", this.getPackageName());
	}
	@Override
	public void onBackPressed() {
		// A back press first closes whichever choice panel is open and stays on the screen; only
		// with both panels hidden does it show a ready ad and leave.
		if (backgroundPanel.getVisibility() == View.VISIBLE || effectPanel.getVisibility() == View.VISIBLE) {
			effectPanel.setVisibility(View.GONE);
			backgroundPanel.setVisibility(View.GONE);
			return;
		}
		if (AdManager.isAdReady(getApplication())) {
			AdManager.showAd();
		}
		super.onBackPressed();
	}
	/**
	 * Shared click handler for the background and effect buttons: a bg button changes only
	 * selectedBackground, an effect button only selectedEffect, and either way the panels close
	 * and a fresh render runs with the other choice kept.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bg1:
				selectedBackground = R.drawable.background_1_landscape;
				break;
			case R.id.bg2:
				selectedBackground = R.drawable.background_2_landscape;
				break;
			case R.id.bg3:
				selectedBackground = R.drawable.background_3_landscape;
				break;
			case R.id.bg4:
				selectedBackground = R.drawable.background_4_landscape;
				break;
			case R.id.effect1:
				selectedEffect = R.id.effect1;
				break;
			case R.id.effect2:
				selectedEffect = R.id.effect2;
				break;
			case R.id.effect3:
				selectedEffect = R.id.effect3;
				break;
		}
		effectPanel.setVisibility(View.GONE);
		backgroundPanel.setVisibility(View.GONE);
		new LoadMirrorTask().execute();
	}
	public void onClickBackgrounds(View v) {
		effectPanel.setVisibility(View.GONE);
		backgroundPanel.setVisibility(View.VISIBLE);
	}
	public void onClickMirrors(View v) {
		effectPanel.setVisibility(View.VISIBLE);
		backgroundPanel.setVisibility(View.GONE);
	}
	public void onClickSave(View v) {
		// Nothing is saved until a render has succeeded.
		if (mirroredBitmap != null) {
			new MirrorSaveTask(CrazyMirrorActivity.this, mirroredBitmap).execute();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crazy_mirror);
		effectPanel = findViewById(R.id.layout_mirror_effect);
		backgroundPanel = findViewById(R.id.layout_mirror_backgrounds);
		previewImage = (ImageView) findViewById(R.id.imageview_crazymirror);
		imagePath = getIntent().getStringExtra("path");
		mirrorItems = MirrorLoader.load(this, "mirror.txt");
		new LoadMirrorTask().execute();
	}
	private class LoadMirrorTask extends AsyncTask<String, Integer, Bitmap> {
		ProcessDialog loadingDialog;
		@Override
		protected Bitmap doInBackground(String... params) {
			String selectedName = "";
			// Maps the effect button id to the item key, e.g. effect2 to mirror2; an id outside
			// the three leaves the key empty so no item matches.
			switch (selectedEffect) {
				case R.id.effect1:
					selectedName = "mirror1";
					break;
				case R.id.effect2:
					selectedName = "mirror2";
					break;
				case R.id.effect3:
					selectedName = "mirror3";
					break;
			}
			// Takes the first item whose key matches and whose drawable name resolves to the
			// selected background, so one key can have a separate entry for each background.
			for (MirrorItem item : mirrorItems) {
				if (item.key.equals(selectedName)) {
					int backgroundId = getDrawableId(item.drawableName);
					if (backgroundId == selectedBackground) {
						// Both bitmaps are decoded fresh on every render; the result goes into the
						// field, and the task itself returns null.
						mirroredBitmap = MirrorRenderer.render(item, BitmapFactory.decodeResource(getResources(), selectedBackground), BitmapFactory.decodeFile(imagePath));
						break;
					}
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(Bitmap result) {
			// Runs on the UI thread after doInBackground; if nothing matched, mirroredBitmap still
			// holds the previous render (or null on the first run), so the preview is either left
			// alone or set to that earlier bitmap again.
			loadingDialog.dismiss();
			if (mirroredBitmap != null) {
				previewImage.setImageBitmap(mirroredBitmap);
			}
			super.onPostExecute(result);
		}
		@Override
		protected void onPreExecute() {
			loadingDialog = new ProcessDialog(CrazyMirrorActivity.this);
			loadingDialog.show(getString(R.string.txt_creating_crazy_mirror));
			super.onPreExecute();
		}
	}
}
