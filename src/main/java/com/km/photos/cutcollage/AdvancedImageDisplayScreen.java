/*
 * Shows one saved cut-out image, named by the "imgPath" extra, and offers actions on that file:
 * edit, delete along with its thumbnails, move into the device gallery, and share. onCreate
 * measures the screen first because ThumbnailLoader is built with that size and loads the image
 * into the preview. Edit passes the path to EditActivity only once CutActivity.saveReady is set,
 * polling through a Handler until then. Every action that edits, removes or moves the file closes
 * the screen afterwards, and onDestroy releases the helper.
 */
package com.km.photos.cutcollage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.km.photos.cutcollage.loader.ThumbnailLoader;

import com.dexati.adclient.AdManager;
import lib.image.cache.BitmapCache;

import java.io.File;

public class AdvancedImageDisplayScreen extends AppCompatActivity {
	private ProcessDialog loadingDialog;
	private ImageView previewImage;
	String imagePath;
	ThumbnailLoader imageHelper;
	// Retries onEdit until the cut data is ready
	private Handler handler = new Handler(new Handler.Callback() {
		// The handler is bound to the thread that creates the activity, so each retry is queued
		// behind pending UI work before the flag is checked again.
		public boolean handleMessage(Message msg) {
			onEdit(null);
			return true;
		}
	});
	LinearLayout optionsLayout;
	/* Screen Helper Codes */
	private int screenWidth;
	private int screenHeight;
	/**
	 * Reads the default display's pixel size; must run before ThumbnailLoader is created in
	 * onCreate, which receives these values.
	 */
	private void setupScreenSize() {
		WindowManager windowmanager = (WindowManager) getSystemService(WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		windowmanager.getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
	}
	/**
	 * Chooses where moved photos go: DCIM/Camera if it is an existing directory, otherwise the
	 * DCIM subfolder with the most entries, else the public Pictures folder.
	 */
	public File findSaveDirectory() {
		File targetLocation = null;
		File dcimRoot = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		File target = new File(dcimRoot, "Camera");
		if (target.exists() && target.isDirectory()) {
			targetLocation = target;
		} else {
			File[] files = dcimRoot.listFiles();
			if (files != null && files.length > 0) {
				int maxCount = 0;
				// Pick the DCIM folder with the most entries, skipping thumbnails and Facebook
				for (File file : files) {
					// The count must be strictly greater than the current best, so empty folders
					// are never chosen and a tie keeps the folder listed first; e.g. with two
					// folders of 3 entries each, the first one stays picked. A folder that cannot
					// be listed is skipped.
					File[] entries = file.listFiles();
					if (file.isDirectory() && entries != null && entries.length > maxCount
							&& !file.getName().equalsIgnoreCase(".thumbnails")
							&& !file.getName().equalsIgnoreCase("Facebook")) {
						targetLocation = file;
						maxCount = entries.length;
					}
				}
			}
		}
		// Reached when DCIM has no subfolders, or only empty or excluded ones.
		if (targetLocation == null) {
			targetLocation = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		}
		return targetLocation;
	}
	@Override
	public void onBackPressed() {
		if (AdManager.isAdReady(getApplication())) {
			AdManager.showAd();
		}
		super.onBackPressed();
	}
	public void onClickTools(View v) {
		if (optionsLayout.getVisibility() == View.VISIBLE)
			optionsLayout.setVisibility(View.GONE);
		else
			optionsLayout.setVisibility(View.VISIBLE);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advancedimagescreen);
		setupScreenSize();
		previewImage = (ImageView) findViewById(R.id.imageview_showimage);
		optionsLayout = (LinearLayout) findViewById(R.id.popupLayoutOption);
		optionsLayout.setVisibility(View.GONE);
		imagePath = getIntent().getStringExtra("imgPath");
		imageHelper = new ThumbnailLoader(this, screenWidth, screenHeight);
		imageHelper.load(imagePath, previewImage);
		if (AdManager.isAdReady(getApplication())) {
			AdManager.showAd();
		}
	}
	public void onDelete(View v) {
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.txt_dele_file))
				.setMessage(getString(R.string.txt_are_you_sure_want_to_de_file)).setPositiveButton(getString(R.string.txt_yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Deletes the image and then its two thumbnails. Their base name is the
						// file name without its extension and with TRIM_MARKER removed. Each
						// thumbnail is that base plus a BitmapCache suffix and .png, in the folder
						// where the cut keeps them.
						File file = new File(imagePath);
						boolean deleted = file.delete();
						String name = file.getName();
						// Relies on the name having an extension, as the .png files listed by the
						// gallery do.
						name = name.substring(0, name.lastIndexOf("."));
						name = name.replace(BitmapCache.TRIM_MARKER, "");
						File firstThumb = new File(BitmapCache.getCache(AdvancedImageDisplayScreen.this).directory + File.separatorChar + name + BitmapCache.FIRST_SUFFIX + ".png");
						File secondThumb = new File(BitmapCache.getCache(AdvancedImageDisplayScreen.this).directory + File.separatorChar + name + BitmapCache.SECOND_SUFFIX + ".png");
						if (firstThumb.exists())
							firstThumb.delete();
						if (secondThumb.exists())
							secondThumb.delete();
						// The toast reflects only whether the main file was deleted, but the
						// screen closes either way.
						if (deleted)
							Toast.makeText(AdvancedImageDisplayScreen.this, getString(R.string.txt_prev_cut_photo_deleted), Toast.LENGTH_SHORT).show();
						finish();
					}
				}).setNegativeButton(getString(R.string.txt_no), null).show();
	}
	@Override
	protected void onDestroy() {
		if (previewImage != null) {
			previewImage.destroyDrawingCache();
			previewImage = null;
		}
		if (imageHelper != null) {
			imageHelper.release();
		}
		System.gc();
		super.onDestroy();
	}
	public void onEdit(View v) {
		// saveReady is a static flag on CutActivity; until it is true, one progress dialog is
		// shown and message 10 is posted so the handler calls onEdit again 200 ms later.
		if (CutActivity.saveReady) {
			Intent i = new Intent(this, EditActivity.class);
			i.putExtra("editimagepath", imagePath);
			startActivity(i);
			// Set only when the call came through the polling path; on a direct click with the
			// data already ready it is null.
			if (loadingDialog != null) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
			finish();
		} else {
			if (loadingDialog == null) {
				loadingDialog = new ProcessDialog(this);
				loadingDialog.show(getString(R.string.txt_prepairing));
			}
			handler.sendEmptyMessageDelayed(10, 200);
		}
	}
	public void onMoveGallery(View v) {
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.txt_move_to_gallery))
				.setMessage(getString(R.string.txt_are_you_sure_want_t0_mv_gall)).setPositiveButton(getString(R.string.txt_yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						File file = new File(imagePath);
						// Keeps the file name and moves the file into the folder chosen by
						// findSaveDirectory; when renameTo returns false nothing is announced, but
						// the screen still closes.
						File newPath = new File(findSaveDirectory(), file.getName());
						if (file.renameTo(newPath)) {
							// The media scanner broadcast makes the gallery index the file at its
							// new location.
							Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
							intent.setData(Uri.fromFile(newPath));
							sendBroadcast(intent);
							Toast.makeText(AdvancedImageDisplayScreen.this, getString(R.string.txt_you_photo_moved_to_galery_you_can_see), Toast.LENGTH_SHORT).show();
						}
						finish();
					}
				}).setNegativeButton(getString(R.string.txt_no), null).show();
	}
	public void onShare(View v) {
		if (imagePath != null) {
			try {
				File file = new File(imagePath);
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The authority is the package name plus .FileProvider, which has to match the
				// provider declared for the app; the read-permission flag lets the receiving app
				// open the content URI.
				Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".FileProvider", file);
				sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
				sharingIntent.setType("image/*");
				startActivity(sharingIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
