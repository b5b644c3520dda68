/*
 * Lists the PNG images stored in the BitmapCache folder as a grid, newest first, and opens the one
 * tapped. The isMirror extra decides the target: CrazyMirrorActivity with a "path" extra, or
 * AdvancedImageDisplayScreen with "imgPath"; either way this screen then finishes. The list is
 * rebuilt in every onResume, so files added, moved or deleted elsewhere show on return. An empty
 * folder sends the user back to StartScreen.
 */
package com.km.photos.cutcollage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.km.photos.crazymirror.CrazyMirrorActivity;

import com.dexati.adclient.AdManager;
import com.dexati.adclient.BannerAdHelper;
import lib.image.cache.BitmapCache;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public class EditGalleryActivity extends AppCompatActivity {
	private GridView gridView;
	private GalleryAdapter adapter;
	private TextView headerText;
	private boolean mirrorMode = false;
	private ArrayList<ImageItem> items = new ArrayList<ImageItem>();
	/**
	 * Label format of abbreviated month, day, 12-hour time and AM/PM marker.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd hh:mm aaa");
	/**
	 * Replaces items with a fresh list; if the cache folder does not exist, the list stays empty.
	 */
	private void loadImages() {
		items = new ArrayList<ImageItem>();
		File source = new File(BitmapCache.getCache(this).path);
		if (source.exists()) {
			File[] files = source.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return name.toLowerCase().endsWith(".png");
				}
			});
			// Newest first
			Arrays.sort(files, new Comparator<File>() {
				public int compare(File object1, File object2) {
					return Long.valueOf(object2.lastModified()).compareTo(object1.lastModified());
				}
			});
			for (int i = 0; i < files.length; i++) {
				// The label is the file name without .png and TRIM_MARKER; when that is a number
				// it is read as epoch milliseconds and formatted, otherwise the parse throws and
				// the raw name is kept.
				String name = files[i].getName().substring(0, files[i].getName().lastIndexOf("."));// remove .png
				name = name.replace(BitmapCache.TRIM_MARKER, "");
				try {
					name = dateFormat.format(new Date(Long.parseLong(name)));
				} catch (Exception e) {
				}
				items.add(new ImageItem(name, files[i].getAbsolutePath()));
			}
		}
	}
	@Override
	public void onBackPressed() {
		if (AdManager.isAdReady(getApplication())) {
			AdManager.showAd();
		}
		super.onBackPressed();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editgrid);
		mirrorMode = getIntent().getBooleanExtra("isMirror", false);
		headerText = (TextView) findViewById(R.id.text);
		if (mirrorMode) {
			headerText.setText(R.string.image_selection_for_replicate_mirror);
		}
		BannerAdHelper.load((FrameLayout) findViewById(R.id.adViewBottom), this);
		if (AdManager.isAdReady(getApplication())) {
			AdManager.showAd();
		}
	}
	@Override
	protected void onDestroy() {
		if (adapter != null) {
			// Frees the adapter's image helper; the adapter exists only if onResume found items.
			if (adapter.imageHelper != null) {
				adapter.imageHelper.release();
			}
		}
		super.onDestroy();
	}
	@Override
	public void onResume() {
		super.onResume();
		loadImages();
		gridView = (GridView) findViewById(R.id.gridView);
		TextView textWarn = (TextView) findViewById(R.id.textWarn);
		if (items.size() > 0) {
			textWarn.setVisibility(View.GONE);
			adapter = new GalleryAdapter(this, R.layout.row_grid, items);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// Releases thumbnail resources before opening the next screen, since this one
					// finishes straight after.
					if (adapter.imageHelper != null) {
						adapter.imageHelper.release();
					}
					if (mirrorMode) {
						Intent intent = new Intent(EditGalleryActivity.this, CrazyMirrorActivity.class);
						intent.putExtra("path", items.get(position).getPath());
						startActivity(intent);
						finish();
					} else {
						Intent intent = new Intent(EditGalleryActivity.this, AdvancedImageDisplayScreen.class);
						intent.putExtra("imgPath", items.get(position).getPath());
						startActivity(intent);
						finish();
					}
				}
			});
		} else {
			// With no images there is nothing to pick, so the user is sent to StartScreen and this
			// screen closes.
			gridView.setVisibility(View.GONE);
			textWarn.setVisibility(View.VISIBLE);
			startActivity(new Intent(this, StartScreen.class));
			finish();
		}
	}
}
