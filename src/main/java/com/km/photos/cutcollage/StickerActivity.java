/*
 * Hosts a HelpCutView canvas where cut images, gallery photos, stickers and text art become
 * BitmapSticker items, and saves the composed result. onCreate reads the launch extras, sets cut
 * or paste mode, and then either applies a texture background (collage mode) or loads one photo in
 * the background; it also fills the paste list from the paste directory. Picking tools start
 * sub-activities with the PICK_* request codes, and onActivityResult routes each result back into
 * the view, through LoadImagesTask when a file must be decoded off the UI thread. SaveCollageTask
 * captures the view, crops it to its opaque pixels, writes a PNG and hands the path to
 * ShareActivity. selectedPaths, progressDialog and savedImagePath are shared between these steps
 * and the background tasks.
 */
package com.km.photos.cutcollage;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.km.gallerywithstickerlibrary.gallery.GalleryConstants;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.dexati.adclient.AdManager;
import com.km.gallerywithstickerlibrary.sticker.StickerCategoryActivity;
import com.km.photos.cutcollage.flickr.PhotoLicenseActivity;
import com.km.photos.cutcollage.framescollages.TouchTracker;
import com.km.photos.cutcollage.helpview.HelpCutView;
import com.km.photos.cutcollage.k.BitmapSticker;
import com.km.photos.cutcollage.loader.ThumbnailLoader;
import com.km.textartlib.TextArtExtras;
import com.km.textartlib.TextArtLibActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import lib.image.cache.BitmapCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class StickerActivity extends AppCompatActivity implements HelpCutView.OnActionListener, View.OnClickListener,
		TextureSelectListener {

	/**
	 * Request codes that onActivityResult switches on; each sub-activity is started with one of
	 * these, so they must stay distinct.
	 */
	private static final int PICK_TEXT_IMAGE = 1100;
	private static final int PICK_COLLAGE_IMAGE = 100;
	private static final int PICK_EDITTED_IMAGE = 20;
	private static final int PICK_ADVANCE_EDIT_IMAGE = 30;
	private static final int PICK_STICKER = 1001;

	/**
	 * Only FREE_FORM is referenced, in the static block further down.
	 */
	enum CollageShape {
		FREE_FORM, SQUARE, CIRCLE, HEART, STAR
	};

	RelativeLayout pasteListLayout;

	private LinearLayout cutImagesContainer;

	private RelativeLayout infoLayout;

	/**
	 * Set from the "iscut" extra; it chooses the view mode, the toolbar text, and whether a save
	 * goes to the paste directory or to external storage.
	 */
	private boolean isCut;

	private LinearLayout savePasteLayout;

	/**
	 * Written by loadScaledBitmap as a side effect: degrees taken from the EXIF orientation of the
	 * last file decoded, and 0 when the tag is absent or unreadable.
	 */
	private int rotation;

	private ImageView licenceIcon;

	public ThumbnailLoader imageLoader;

	private String url;

	/**
	 * Set from the "iscollage" extra; in collage mode the texture bottom bar is shown, and a save
	 * uses the view's texture bitmap instead of a screen capture.
	 */
	private boolean isCollageMode;

	private View textureMenu;

	private HelpCutView stickerView;

	/**
	 * Shared by LoadImagesTask and SaveCollageTask; each one builds and shows a dialog only when
	 * none is referenced, and SaveCollageTask sets it back to null after dismissing it.
	 */
	public ProgressDialog progressDialog;

	private LinearLayout textureLayout;

	LinearLayout bottomBar;

	private String licence;

	private Point screenSize;

	/**
	 * Tracks the paste list's visibility: updateToolbarState flips it, and every tool that hides
	 * the list sets it to false.
	 */
	private boolean pasteListVisible = false;

	/**
	 * Decides where a gallery pick goes: true sends it through CutActivity first, and false adds
	 * it straight to the canvas.
	 */
	boolean openInCutFlow = true;

	private ImageButton saveButton;

	/**
	 * Written by saveCollage on the background thread and read in SaveCollageTask.onPostExecute;
	 * an empty value means the save wrote nothing.
	 */
	private String savedImagePath;

	private TextView infoText;

	/**
	 * Input for LoadImagesTask, rebuilt in each onActivityResult branch before the task starts.
	 */
	ArrayList<String> selectedPaths;

	/**
	 * Clears the thumbnails and reloads them from disk, so a file newly written to the paste
	 * directory shows up in the list.
	 */
	private void resetPasteList(String path) {
		cutImagesContainer.removeAllViews();
		loadPasteItems();
	}

	/**
	 * Scans every pixel with getPixel, so the cost grows with width times height. Example: in a
	 * 100x100 bitmap whose non-zero pixels lie in x 10..19 and y 30..49, the crop is 10 wide and
	 * 20 high, starting at (10, 30).
	 */
	private Bitmap cropTransparentBorder(Bitmap bitmap) {

		// bounds of the non-transparent pixels
		int minX = bitmap.getWidth();
		int minY = bitmap.getHeight();
		int maxX = 0, maxY = 0;
		for (int i = 0; i < bitmap.getWidth(); i++) {
			for (int j = 0; j < bitmap.getHeight(); j++) {
				int color = bitmap.getPixel(i, j);
				// Any non-zero ARGB value counts as content, including a pixel with zero alpha but
				// a non-zero colour.
				if (color != 0) {
					if (minY > j) {
						minY = j;
					}
					if (maxY < j) {
						maxY = j;
					}

					if (minX > i) {
						minX = i;
					}

					if (maxX < i) {
						maxX = i;
					}
				}
			}
		}
		// If no pixel was kept, minX is still the bitmap width and maxX is 0, so width is negative
		// and the input bitmap is returned unchanged.
		int width = maxX - minX + 1;
		int height = maxY - minY + 1;
		if (width > 0 && height > 0) {
			bitmap = Bitmap.createBitmap(bitmap, minX, minY, width, height);
		}

		return bitmap;

	}

	/**
	 * Decodes a file at a power-of-two sample size matched to the screen, then rotates it upright
	 * using its EXIF orientation. Throws FileNotFoundException when the file cannot be opened.
	 */
	private Bitmap loadScaledBitmap(String path) throws FileNotFoundException {
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();

		File file = new File(path);
		BitmapFactory.Options o = new BitmapFactory.Options();
		// The first pass reads only the image dimensions into outWidth and outHeight, without
		// allocating pixels.
		o.inJustDecodeBounds = true;
		FileInputStream boundsStream = new FileInputStream(file);
		BitmapFactory.decodeStream(boundsStream, null, o);
		com.km.aicut.utils.AppUtils.closeQuietly(boundsStream);
		rotation = 0;
		try {
			ExifInterface exif = new ExifInterface(path);

			// Orientation defaults to 1 when the tag is missing, which leaves rotation at 0.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					1);

			if (orientation == 6) {
				rotation = 90;
			} else if (orientation == 3) {
				rotation = 180;
			} else if (orientation == 8) {
				rotation = 270;
			}

		} catch (IOException e) {
		}

		// Uses the shorter screen side as the target, so a landscape screen is treated like a
		// portrait one.
		if (width >= height) {
			width = height;

		}

		// doubles the sample size while both halved sides stay at least the shorter screen side
		int widthTmp = o.outWidth, heightTmp = o.outHeight;
		// Example: with a 1080x1920 screen and a 4000x3000 photo, the first halving gives
		// 2000x1500, which passes; the next gives 1000x750, which falls below 1080, so the loop
		// stops at scale 2.
		int scale = 1;
		while (true) {
			if (widthTmp / 2 < width) {
				break;
			}

			if (heightTmp / 2 < width) {
				break;
			}

			widthTmp /= 2;
			heightTmp /= 2;
			scale *= 2;
		}
		Bitmap bitmap = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = scale;

		FileInputStream stream = new FileInputStream(file);
		bitmap = BitmapFactory.decodeStream(stream, null, opts);
		com.km.aicut.utils.AppUtils.closeQuietly(stream);

		// Rotation produces a new bitmap through the matrix, and the unrotated one is recycled to
		// free its memory at once.
		if (rotation != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(rotation);
			Bitmap tmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
			bitmap.recycle();
			bitmap = null;
			bitmap = tmp;
		}

		return bitmap;
	}

	/**
	 * Decodes every entry of selectedPaths off the UI thread and adds each one to the canvas,
	 * centred. Any exception makes the whole task report 0, which closes the activity.
	 */
	class LoadImagesTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {

			if (selectedPaths != null) {
				try {
					Resources resources = getResources();
					for (int i = 0; i < selectedPaths.size(); i++) {
						Bitmap bitmap = null;
						if (i < selectedPaths.size()) {
							// A file that cannot be decoded leaves bitmap null, and the getWidth
							// call below then throws, which is caught as a failure.
							bitmap = loadScaledBitmap(selectedPaths.get(i));
						}
						final BitmapSticker bmpSticker = new BitmapSticker(bitmap, getResources());
						// Centres the item. Example: in a 1080-wide view, a 400-wide bitmap gets x
						// = 540 - 200 = 340.
						final int position[] = new int[]{((stickerView.getWidth() / 2) - (bitmap.getWidth() / 2)),
								((stickerView.getHeight() / 2) - (bitmap.getHeight() / 2))};
						// The view's items are changed on the UI thread, where they are drawn.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								stickerView.addItem(bmpSticker);
								stickerView.positionItems(StickerActivity.this, true, position);
							}
						});
					}
				} catch (Exception e) {
					e.toString();
					return 0;
				}
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// Result 0 comes from the catch above; the activity closes, because the requested
			// images could not be placed.
			if (result == 0) {
				Toast.makeText(StickerActivity.this,
						getString(R.string.txt_unable_to_create_collage), Toast.LENGTH_SHORT).show();
				finish();
			} else {
				stickerView.invalidate();
			}
		}

		@Override
		protected void onPreExecute() {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(StickerActivity.this);
				progressDialog.setCancelable(false);
				progressDialog.setTitle(getString(R.string.txt_please_Wait));
				progressDialog.show();
			}
		}

	}

	/**
	 * Lists the regular files in BitmapCache's paste path, sorts them with FileModifiedComparator,
	 * and builds one thumbnail per file. A missing directory yields an empty list.
	 */
	private void loadPasteItems() {
		new AsyncTask<String, Integer, ArrayList<FileEntry>>() {

			ProgressDialog dialog;

			@Override
			protected ArrayList<FileEntry> doInBackground(String... arg0) {
				ArrayList<FileEntry> entries = new ArrayList<FileEntry>();
				File file = new File(BitmapCache.getInstance(StickerActivity.this).pastePath);
				if (file.exists()) {
					File[] files = file.listFiles();

					for (int i = 0; i < files.length; i++) {
						if (files[i].isFile()) {
							FileEntry fileEntry = new FileEntry();
							fileEntry.setLastModified(files[i].lastModified());
							fileEntry.setPath(files[i].getAbsolutePath());
							entries.add(fileEntry);
						}
					}
				}

				Collections.sort(entries, new FileModifiedComparator());

				return entries;
			}

			@Override
			protected void onPostExecute(ArrayList<FileEntry> arrayList) {
				if (arrayList != null) {
					populatePasteList(arrayList);
				}
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				super.onPostExecute(arrayList);
			}

			@Override
			protected void onPreExecute() {
				dialog = new ProgressDialog(StickerActivity.this);
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dialog.setCancelable(false);
				dialog.setMessage(getString(R.string.txt_loading));
				dialog.show();
			}
		}.execute();
	}

	/**
	 * File name built from the current time down to the second, so two saves within the same
	 * second produce the same name.
	 */
	public static String createImageFileName() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".png";

	}

	/**
	 * On platforms without Display.getSize, the NoSuchMethodError falls back to the older width
	 * and height getters.
	 */
	@Deprecated
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private static Point getDisplaySize(final Display display) {
		final Point point = new Point();
		try {
			display.getSize(point);
		} catch (NoSuchMethodError ignore) {
			point.x = display.getWidth();
			point.y = display.getHeight();
		}
		return point;
	}

	/**
	 * Renders the whole view, including its background, into a new ARGB_8888 bitmap of the view's
	 * current size.
	 */
	private Bitmap captureStickerView() {
		Bitmap bitmap = Bitmap.createBitmap(stickerView.getWidth(),
				stickerView.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		stickerView.draw(canvas);
		return bitmap;
	}

	/**
	 * Routes sub-activity results. A gallery pick in cut flow goes to CutActivity and comes back
	 * as PICK_EDITTED_IMAGE, which may chain to EditActivity and come back as
	 * PICK_ADVANCE_EDIT_IMAGE; the final path is then decoded by LoadImagesTask. Any exception is
	 * printed and the result is dropped.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		try {
			if (resultCode == RESULT_OK) {

				switch (requestCode) {

				case PICK_EDITTED_IMAGE:

					selectedPaths = new ArrayList<String>();
					// A single "path" means one finished image; without one, the result is read as
					// the multi-image "image_list" extra instead.
					String editedpath = data.getStringExtra("path");
					if (editedpath != null) {
						// When the cut screen asks for advanced editing, the image goes to
						// EditActivity, and its result comes back through PICK_ADVANCE_EDIT_IMAGE.
						boolean isAdvancedEdit = data.getBooleanExtra(
								"open advance edit", false);
						if (isAdvancedEdit) {
							Intent intent = new Intent(StickerActivity.this,
									EditActivity.class);
							intent.putExtra("editimagepath", editedpath);
							intent.putExtra("result return", true);
							startActivityForResult(intent, PICK_ADVANCE_EDIT_IMAGE);
						} else {
							// The cut result was stored in the paste directory, so the thumbnails
							// are reloaded before the image itself is added.
							resetPasteList(editedpath);
							selectedPaths.add(editedpath);
							if (selectedPaths != null) {
								new LoadImagesTask().execute();
							}
						}
					} else {
						selectedPaths = data
								.getStringArrayListExtra("image_list");
						if (selectedPaths != null) {
							new LoadImagesTask().execute();
						}
					}

					break;
				case PICK_ADVANCE_EDIT_IMAGE:
					selectedPaths = new ArrayList<String>();
					String path = data.getStringExtra("path");
					if (path != null) {
						resetPasteList(path);
						selectedPaths.add(path);
						if (selectedPaths != null) {
							new LoadImagesTask().execute();
						}
					} else {
						selectedPaths = data
								.getStringArrayListExtra("image_list");
						if (selectedPaths != null) {
							new LoadImagesTask().execute();
						}
					}

					break;

				case PICK_COLLAGE_IMAGE:
					selectedPaths = new ArrayList<String>();
					if (resultCode == RESULT_OK && data != null) {
						String selectedImgPath = data.getStringExtra("path");
						if (openInCutFlow) {
							Intent intent = new Intent(StickerActivity.this,
									CutActivity.class);
							intent.putExtra("result return", true);
							// "iscut" and "result return" ask CutActivity to return the cut image
							// here, under PICK_EDITTED_IMAGE, rather than continue on its own.
							intent.putExtra("iscut", true);
							intent.putExtra("url", selectedImgPath);
							if (data.getStringExtra("licence") != null) {
								intent.putExtra("licence",
										data.getStringExtra("licence"));
							}
							startActivityForResult(intent, PICK_EDITTED_IMAGE);
						} else {
							selectedPaths.add(selectedImgPath);
							if (selectedPaths != null) {
								new LoadImagesTask().execute();
							}
						}
					}
					break;
				case PICK_TEXT_IMAGE:

					if (resultCode == RESULT_OK && data != null) {
						String textImagePath = data.getStringExtra("textimgurl");
						if (textImagePath != null) {
							addImageFromPath(textImagePath);
						}

					}
					break;

				case PICK_STICKER:

					// Stickers are decoded synchronously on the UI thread through the shared
					// ImageLoader; the canvas is redrawn once, after all of them are added.
					ArrayList<String> stickerPaths = data
							.getStringArrayListExtra("StickerpathList");
					if (stickerPaths != null) {

						for (int i = 0; i < stickerPaths.size(); i++) {
							Bitmap bitmap = ImageLoader.getInstance()
									.loadImageSync(stickerPaths.get(i));
							if (bitmap != null) {
								BitmapSticker bmpSticker = new BitmapSticker(bitmap,
										getResources());
								stickerView.addItem(bmpSticker);
								int position[] = new int[]{
										((stickerView.getWidth() / 2) - (bitmap
												.getWidth() / 2)),
										((stickerView.getHeight() / 2) - (bitmap
												.getHeight() / 2))};
								stickerView.positionItems(StickerActivity.this,
										true, position);
							}
						}
						stickerView.invalidate();
					}
					break;
				default:
					break;
				}

			} else {
				// A cancelled sub-activity marks this activity's own result as cancelled as well.
				setResult(RESULT_CANCELED);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Must run after setContentView, because every lookup here depends on the inflated layout. It
	 * also creates the 150x150 thumbnail loader that onDestroy releases.
	 */
	private void initViews() {
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		screenSize = getDisplaySize(windowManager.getDefaultDisplay());
		imageLoader = new ThumbnailLoader(this, 150, 150);
		stickerView = (HelpCutView) findViewById(R.id.sticker);
		licenceIcon = (ImageView) findViewById(R.id.imgShowLicence);
		textureMenu = findViewById(R.id.textureMenuLayout);
		textureLayout = (LinearLayout) textureMenu.findViewById(R.id.textureLayout);
		bottomBar = (LinearLayout) findViewById(R.id.bottombar);
		savePasteLayout = (LinearLayout) findViewById(R.id.savepastelayout);
		stickerView.setOnActionListener(this);
		saveButton = (ImageButton) findViewById(R.id.imageButtonIcSave);
		pasteListLayout = (RelativeLayout) findViewById(R.id.layoutPasteList);
		cutImagesContainer = (LinearLayout) findViewById(R.id.containerCutImages);
		infoLayout = (RelativeLayout) findViewById(R.id.relativeLayoutActivityStickerInfo);
		infoText = (TextView) findViewById(R.id.textViewActivityStickerInfoSticker);
		licenceIcon.setVisibility(View.GONE);
	}

	/**
	 * Required by HelpCutView.OnActionListener; this screen takes no action when a cut path
	 * completes.
	 */
	@Override
	public void onCutPathCompleted(RectF rect, Path path, List<Point> points) {

	}

	/**
	 * Loads the base photo for non-collage modes. A null result, from any decode exception, shows
	 * a message and closes the activity.
	 */
	private void loadPhotoAsync(String path) {
		new AsyncTask<String, Integer, Bitmap>() {

			ProgressDialog dialog;

			@Override
			protected Bitmap doInBackground(String... arg0) {
				Bitmap bitmap = null;
				try {
					bitmap = loadScaledBitmap(arg0[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				dialog.dismiss();
				if (bitmap != null) {
					stickerView.loadBitmap(bitmap);
					stickerView.invalidate();
				} else {
					Toast.makeText(StickerActivity.this,
							getString(R.string.txt_unable_to_load_photo_try),
							Toast.LENGTH_LONG).show();
					finish();
				}
			}

			@Override
			protected void onPreExecute() {
				dialog = new ProgressDialog(StickerActivity.this);
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dialog.setMessage(getString(R.string.txt_loading));
				dialog.show();
			}
		}.execute(path);
	}

	@Override
	public void onBackPressed() {
		// Shows an interstitial ad, when one is ready, before the normal back handling closes the
		// screen.
		if (AdManager.isAdLoaded(getApplication())) {
			AdManager.showAd();
		}
		super.onBackPressed();
	}

	/**
	 * Each inflated item stores its file path as its tag and its list index as its id. A tap hides
	 * the list and adds the file, scaled to the screen by StickerBitmapLoader, to the canvas at
	 * its centre.
	 */
	private void populatePasteList(ArrayList<FileEntry> arrayList) {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < arrayList.size(); i++) {
			RelativeLayout layout = (RelativeLayout) layoutInflater.inflate(
					R.layout.layout_paste_item, null);
			layout.setId(i);
			layout.setTag(arrayList.get(i).getPath());
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					StickerBitmapLoader stickerBitmapLoader = new
							StickerBitmapLoader(StickerActivity.this,
							screenSize.x, screenSize.y);
					pasteListLayout.setVisibility(View.GONE);
					pasteListVisible = false;

					String pathString = (String) v.getTag();
					if (!TextUtils.isEmpty(pathString)) {

						Bitmap bitmap = stickerBitmapLoader.loadBitmap(
								pathString, true);

						Resources resources = getResources();

						if (bitmap != null) {
							BitmapSticker bmpSticker = new
									BitmapSticker(bitmap, resources);
							stickerView.addItem(bmpSticker);
							int position[] = new int[]{
									((stickerView.getWidth() / 2) -
											(bitmap.getWidth() / 2)),
									((stickerView.getHeight() / 2) -
											(bitmap.getHeight() / 2))};
							stickerView.positionItems(StickerActivity.this,
									true, position);
							stickerView.invalidate();
						}
					}
				}
			});
			ImageView imageView = (ImageView) layout
					.findViewById(R.id.imageViewCategoryIcon);
			imageLoader.load(arrayList.get(i).getPath(), imageView);
			cutImagesContainer.addView(layout);
		}
	}

	/**
	 * Writes a PNG under external storage, in the image_path folder, named by createImageFileName.
	 * Returns null without writing when the bitmap is already recycled.
	 */
	private File saveBitmapToStorage(Bitmap bitmap) throws FileNotFoundException {
		String path = Environment.getExternalStorageDirectory().
				toString() + getString(R.string.image_path) + createImageFileName();
		Uri.fromFile(new File(path));
		File file2 = new File(path);
		// Creates any missing parent folders first; otherwise the FileOutputStream below would
		// throw FileNotFoundException.
		file2.getParentFile().mkdirs();

		OutputStream outputStream = new FileOutputStream(file2);
		if (bitmap.isRecycled()) {
			return null;
		}

		// PNG is lossless, so the quality argument of 90 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);

		try {
			outputStream.flush();
			outputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file2;
	}

	/**
	 * Cut results are written into the paste directory with a millisecond name, so they show up in
	 * the paste list. Other results go through saveBitmapToStorage. savedImagePath stays "" when
	 * nothing was written.
	 */
	private void saveCollage(Bitmap bitmap) {
		// The crop runs before either branch, so both saved files hold only the opaque area.
		bitmap = cropTransparentBorder(bitmap);
		savedImagePath = "";
		if (isCut) {
			savedImagePath = BitmapCache.getInstance(this).pastePath;
			File finalpath = new File(savedImagePath);
			finalpath.mkdirs();
			savedImagePath += File.separator + System.currentTimeMillis() + ".png";
			Uri outputUri = Uri.fromFile(new File(savedImagePath));
			if (outputUri != null) {
				OutputStream outputStream = null;
				try {
					// Writes through the content resolver to a file URI; an IOException clears
					// savedImagePath so the caller reports failure.
					outputStream = getContentResolver().openOutputStream(outputUri);
					if (outputStream != null) {
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
					}
				} catch (IOException e) {
					savedImagePath = "";
				} finally {
					com.km.aicut.utils.AppUtils.closeQuietly(outputStream);
				}
			}

		} else {
			try {
				File file = saveBitmapToStorage(bitmap);
				if (file != null) {
					savedImagePath = file.getAbsolutePath();
				}
			} catch (FileNotFoundException e) {
			}
		}
	}

	/**
	 * Collage mode saves the texture bitmap from the view. Other modes save a capture of the view.
	 * Either way, the result is then opened in ShareActivity and this activity closes; a save that
	 * wrote nothing shows a message and keeps the activity open.
	 */
	class SaveCollageTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... defaultDir) {

			// Runs on the background thread, and onPostExecute reads savedImagePath only after
			// this returns.
			Bitmap bitmap = null;
			if (isCollageMode) {
				bitmap = stickerView.getTextureBitmap();
				saveCollage(bitmap);
			} else {
				bitmap = captureStickerView();
				saveCollage(bitmap);
			}

			return null;

		}

		@Override
		protected void onPostExecute(Void a) {

			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// Nothing was written: the screen stays open with its items, and says so.
			if (TextUtils.isEmpty(savedImagePath)) {
				Toast.makeText(StickerActivity.this,
						getString(R.string.txt_unable_to_save_fr_check_disk), Toast.LENGTH_SHORT).show();
				return;
			}

			Intent intent = new Intent(StickerActivity.this,
					ShareActivity.class);
			intent.putExtra("imageUrl", savedImagePath);
			StickerActivity.this.startActivity(intent);
			finish();
		}

		@Override
		protected void onPreExecute() {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(StickerActivity.this);
				progressDialog.setCancelable(false);
				progressDialog.setTitle(getString(R.string.txt_please_Wait));
				progressDialog.setMessage(getString(R.string.txt_save_pro_in_pog));
				progressDialog.show();
			}

		}

	}

	static {
		CollageShape shape = CollageShape.FREE_FORM;
	}

	/**
	 * In cut mode the save and paste bar is hidden. Otherwise each call toggles the paste list; it
	 * starts hidden, so the first call from onCreate shows it.
	 */
	private void updateToolbarState() {
		if (isCut) {
			savePasteLayout.setVisibility(View.GONE);
			infoText.setText(getString(R.string.label_screen_1_cut_message));
		} else {
			infoText.setText(getString(R.string.label_screen_1_paste_message));
			saveButton.setVisibility(View.VISIBLE);
			if (pasteListVisible) {
				pasteListLayout.setVisibility(View.GONE);
				pasteListVisible = false;
			} else {
				pasteListLayout.setVisibility(View.VISIBLE);
				pasteListVisible = true;
			}
		}
	}

	/**
	 * The order matters: setContentView, then initViews, then the extras, which need the views.
	 * Any exception while reading them shows a message, closes the activity, and returns before
	 * the toolbar and the paste list are set up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.km.photos.cutcollage.R.layout.activity_sticker);
		initViews();
		Intent intent = getIntent();
		if (intent != null) {
			try {
				url = intent.getStringExtra("url");
				isCut = intent.getBooleanExtra("iscut", false);
				isCollageMode = intent.getBooleanExtra("iscollage", false);
				licence = intent.getStringExtra("licence");
				if (licence != null) {
					licenceIcon.setVisibility(View.VISIBLE);
				} else {
					licenceIcon.setVisibility(View.GONE);
				}
				stickerView.setMode(isCut);
				if (isCollageMode) {
					bottomBar.setVisibility(View.VISIBLE);
					// Collage mode starts on the first default texture; TextureMenu reports later
					// picks through onTextureSelected.
					int[] textures = FileUtils.defaultTextures;
					TextureMenu.setup(this, textureLayout, this, textures);
					stickerView.setBackgroundTexture(textures[0]);
				} else {
					loadPhotoAsync(url);
				}
			} catch (Exception e) {
				Toast.makeText(StickerActivity.this, getString(R.string.txt_unable_to_load_photo),
						Toast.LENGTH_LONG).show();
				finish();
				return;
			}
		}

		updateToolbarState();
		loadPasteItems();
	}

	/**
	 * Asks the user to confirm before deleting the touched item; only the Yes button removes it
	 * from the view.
	 */
	private void showConfirmDialog(final Object item, TouchTracker.TouchState touchState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.layout_dialog, null, false);
		builder.setView(view);
		Button btnYes = (Button) view.findViewById(R.id.buttonDialogYes);
		Button btnNo = (Button) view.findViewById(R.id.buttonDialogNo);
		final AlertDialog dialog = builder.create();
		dialog.show();
		btnYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stickerView.removeItem(item);
				dialog.dismiss();
			}
		});
		btnNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onItemTouched(Object item, TouchTracker.TouchState touchState) {
		if (item != null) {
			showConfirmDialog(item, touchState);
		}
	}

	/**
	 * Toggles between VISIBLE and INVISIBLE, so the menu keeps its layout space while hidden.
	 */
	public void onTextureChoose(View v) {
		if (textureMenu.getVisibility() == View.VISIBLE) {

			textureMenu.setVisibility(View.INVISIBLE);

		} else {

			textureMenu.setVisibility(View.VISIBLE);
		}
	}

	public void onClickMagnifyingSetting(View v) {
	}

	/**
	 * Decodes at full size, with no sampling or EXIF rotation, then centres the item the same way
	 * the other add paths do.
	 */
	private void addImageFromPath(String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap != null) {
			BitmapSticker bmpSticker = new BitmapSticker(bitmap,
					getResources());
			stickerView.addItem(bmpSticker);
			int position[] = new int[]{
					((stickerView.getWidth() / 2) - (bitmap.getWidth() / 2)),
					((stickerView.getHeight() / 2) - (bitmap.getHeight() / 2))
			};
			stickerView.positionItems(this, true, position);
			stickerView.invalidate();
		}

	}

	@Override
	public void onClick(View v) {
		// Most tools first hide the paste list and clear pasteListVisible, so the next
		// updateToolbarState toggle starts from a known state.
		switch (v.getId()) {

			case R.id.imageViewAddText:
				pasteListLayout.setVisibility(View.GONE);
				pasteListVisible = false;
				Intent intent = new Intent(this, TextArtLibActivity.class);
				intent.putExtra(TextArtExtras.EXTRA_SHOW_FONTS, false);
				intent.putExtra(TextArtExtras.EXTRA_BACKGROUND_TEXTURE, R.drawable.texture_1);
				intent.putExtra(TextArtExtras.EXTRA_DONE_ICON, R.drawable.ic_done);
				intent.putExtra(TextArtExtras.EXTRA_BACK_ICON, R.drawable.ic_back);
				intent.putExtra(TextArtExtras.EXTRA_TAB_BACKGROUND, R.drawable.tab_selectbackground_selected);
				intent.putExtra(TextArtExtras.EXTRA_SUBTAB_BACKGROUND, R.drawable.tab_selectbackground_selected);
				intent.putExtra(TextArtExtras.EXTRA_SHOW_STYLES, false);
				intent.putExtra(TextArtExtras.EXTRA_THUMB, R.drawable.thumb);
				intent.putExtra(TextArtExtras.EXTRA_SEEKBAR_BACKGROUND, R.drawable.bg_seekbar);
				intent.putExtra(TextArtExtras.EXTRA_MAIN_BACKGROUND, R.drawable.bg_main);
				startActivityForResult(intent, PICK_TEXT_IMAGE);
				break;
			case R.id.imageViewSticker:
				pasteListLayout.setVisibility(View.GONE);
				pasteListVisible = false;
				Intent intent1 = new Intent(this, StickerCategoryActivity.class);
				intent1.putExtra("back_button", R.drawable.ic_back);
				intent1.putExtra("done_button", R.drawable.ic_done);
				intent1.putExtra("top_bar", R.drawable.bg_searchbar);
				startActivityForResult(intent1, PICK_STICKER);
				break;
			case R.id.imgShowLicence:
				if (licence != null) {
					Intent i = new Intent(StickerActivity.this,
							PhotoLicenseActivity.class);
					i.putExtra("license", licence);
					startActivity(i);
				}
				break;
			case R.id.imageButtonIcSave:
				pasteListLayout.setVisibility(View.GONE);
				pasteListVisible = false;
				// Both branches need at least one sticker before saving; without one, a message is
				// shown and nothing is written.
				if (isCollageMode) {
					if (stickerView.hasStickers()) {
						new SaveCollageTask().execute();
					} else {
						Toast.makeText(this, getString(R.string.msg_pls_add_sticker), Toast.LENGTH_SHORT).show();
					}
				} else {
					if (stickerView.hasStickers()) {
						new SaveCollageTask().execute();
					} else {
						Toast.makeText(this, getString(R.string.msg_pls_add_sticker), Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case R.id.imageViewAddCut:
				// Cut flow: the picked image goes through CutActivity before it reaches the
				// canvas. This case leaves the paste list as it is.
				openInCutFlow = true;
				Intent intent2 = new Intent(StickerActivity.this, GalleryTabActivity.class);
				intent2.putExtra("launchNumber", MainActivity.launchNumber);
				intent2.putExtra(GalleryConstants.EXTRA_TITLE, "Select Image for free collage");
				intent2.putExtra(GalleryConstants.EXTRA_SHOW_TABS, true);
				intent2.putExtra(GalleryConstants.EXTRA_ENABLE_SEARCH, true);
				intent2.putExtra(GalleryConstants.EXTRA_SEARCH_ICON, R.drawable.ic_search);
				intent2.putExtra(GalleryConstants.EXTRA_TAB_BACKGROUND, R.drawable.tab_selectbackground_selected);
				intent2.putExtra(GalleryConstants.EXTRA_SUBTAB_BACKGROUND, R.drawable.bg_subtabs);
				intent2.putExtra(GalleryConstants.EXTRA_TOP_BAR, R.drawable.topbar);
				intent2.putExtra(GalleryConstants.EXTRA_SHOW_CATEGORIES, false);
				startActivityForResult(intent2, PICK_COLLAGE_IMAGE);
				break;
			case R.id.imageViewOpenImage:
				pasteListLayout.setVisibility(View.GONE);
				pasteListVisible = false;
				// Direct flow: the picked image is added as it is, without a cut step.
				openInCutFlow = false;
				Intent intent3 = new Intent(StickerActivity.this, GalleryTabActivity.class);
				intent3.putExtra("launchNumber", MainActivity.launchNumber);
				intent3.putExtra(GalleryConstants.EXTRA_TITLE, getString(R.string.txt_select_image_for_free_collage));
				intent3.putExtra(GalleryConstants.EXTRA_SHOW_TABS, true);
				intent3.putExtra(GalleryConstants.EXTRA_ENABLE_SEARCH, true);
				intent3.putExtra(GalleryConstants.EXTRA_SEARCH_ICON, R.drawable.ic_search);
				intent3.putExtra(GalleryConstants.EXTRA_TAB_BACKGROUND, R.drawable.tab_selectbackground_selected);
				intent3.putExtra(GalleryConstants.EXTRA_SUBTAB_BACKGROUND, R.drawable.bg_subtabs);
				intent3.putExtra(GalleryConstants.EXTRA_TOP_BAR, R.drawable.topbar);
				intent3.putExtra(GalleryConstants.EXTRA_SHOW_CATEGORIES, false);
				startActivityForResult(intent3, PICK_COLLAGE_IMAGE);
				break;
			// Closes the screen without saving.
			case R.id.imageButtonIcDone:
				finish();
				break;
			case R.id.imageButtonActivityStickerCloseNotification:
				// Falls through to default, which only breaks.
				infoLayout.setVisibility(View.INVISIBLE);
			default:
				break;
		}
	}

	/**
	 * Releases the thumbnail loader created in initViews.
	 */
	@Override
	protected void onDestroy() {
		if (imageLoader != null) {
			imageLoader.release();
		}
		super.onDestroy();
	}

	/**
	 * Forwards the index from TextureMenu unchanged as the background texture.
	 */
	@Override
	public void onTextureSelected(int index) {
		stickerView.setBackgroundTexture(index);
	}

}
