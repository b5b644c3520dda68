package com.km.photos.cutcollage.framescollages;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dexati.adclient.AdManager;
import com.km.drawonphotolib.ColorPicker;
import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.drawonphotolib.brushstyles.DrawingObjectListener;
import com.km.drawonphotolib.drawing.DrawingObject;
import com.km.drawonphotolib.brushes.BrushBasic;
import com.km.drawonphotolib.settings.BrushSettings;
import com.km.gallerywithstickerlibrary.gallery.GalleryConstants;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.km.gallerywithstickerlibrary.sticker.StickerCategoryActivity;
import com.km.photos.cutcollage.AppUtils;
import com.km.photos.cutcollage.BitmapUtils;
import com.km.photos.cutcollage.CutActivity;
import com.km.photos.cutcollage.EditActivity;
import com.km.photos.cutcollage.FileEntry;
import com.km.photos.cutcollage.FileModifiedComparator;
import com.km.photos.cutcollage.MainActivity;
import com.km.photos.cutcollage.Prefs;
import com.km.photos.cutcollage.ProcessDialog;
import com.km.photos.cutcollage.R;
import com.km.photos.cutcollage.ShareActivity;
import com.km.photos.cutcollage.StickerBitmapLoader;
import com.km.photos.cutcollage.flickr.PhotoLicenseActivity;
import com.km.photos.cutcollage.freecollage.data.CategoryData;
import com.km.photos.cutcollage.framescollages.TouchTracker.TouchState;
import com.km.photos.cutcollage.k.BitmapSticker;
import com.km.photos.cutcollage.k.TextSticker;
import com.km.photos.cutcollage.loader.ThumbnailLoader;
import com.km.photos.facebookcover.utils.BitmapLoader;
import com.km.textartlib.TextArtConstants;
import com.km.textartlib.TextArtLibActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import lib.image.cache.BitmapCache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * The activity is its own listener for DrawView taps and button clicks, for the bitmap worker's
 * result and for drawing-object changes, so every callback from those parts lands on the methods
 * below.
 */
@SuppressWarnings("deprecation")
public class EditScreen extends AppCompatActivity implements OnClickListener, DrawView.TapListener,
        DrawView.ButtonClickListener, OnBitmapReadyListener, DrawingObjectListener {
    /**
     * Saves the edits to a bitmap and opens the share screen.
     */
    public class SaveBitmapTask extends AsyncTask<Void, Void, Void> {
        /**
         * The file the edits are saved to
         */
        private File savedFile;

        /**
         * Flag to indicate saving succeeded
         */
        boolean saveSucceeded = false;

        /**
         * The result of the edits will be placed here
         */
        Bitmap collageBitmap;

        /**
         * The constructor.
         *
         * @param resultBitmap
         */
        public SaveBitmapTask(Bitmap resultBitmap) {
            // The task owns this bitmap from here on: doInBackground may replace it with a trimmed
            // copy, and onPostExecute recycles whatever it ends up holding, so the caller must not
            // draw with it after execute.
            collageBitmap = resultBitmap;
        }

        /**
         * Runs on a worker thread, so the per-pixel trim and the PNG encoding never block the UI;
         * every early exit leaves saveSucceeded false, and onPostExecute then shows the failure
         * toast.
         */
        @Override
        protected Void doInBackground(Void... params) {
            // Sanity check.
            if (collageBitmap.isRecycled()) {
                return null;
            }

            // Clear padding around the bitmap.
            collageBitmap = trimTransparentBorders(collageBitmap);

            // Save the file.
            try {
                // saveBitmapToFile returns null only for a recycled bitmap; a folder or file that
                // cannot be opened surfaces as FileNotFoundException, which is caught here and
                // also leaves saveSucceeded false.
                savedFile = saveBitmapToFile(collageBitmap);
                if (savedFile != null) {
                    saveSucceeded = true;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Runs on the UI thread after the save and dismisses the dialog that onPreExecute showed,
         * whether or not the save worked.
         */
        @Override
        protected void onPostExecute(Void result) {
            // Dismiss the saving dialog.
            savingDialog.dismiss();

            // If the bitmap was saved correctly, share it.
            if (saveSucceeded) {
                // The share screen gets the absolute path of the new PNG under "imageUrl", and
                // finish removes the editor, so Back from the share screen does not return to it.
                Intent shareActivityIntent = new Intent(EditScreen.this, ShareActivity.class);
                shareActivityIntent.putExtra("imageUrl", savedFile.getAbsolutePath());
                startActivity(shareActivityIntent);
                finish();
            }
            // Otherwise, show a toast saying that saving failed.
            else {

                Toast.makeText(EditScreen.this, getString(R.string.txt_unable_to_save_fr_check_disk),
                        Toast.LENGTH_LONG).show();

            }

            // Clean up.
            if (collageBitmap != null) {
                // Once the PNG is on disk the pixels are no longer needed, so the native memory is
                // freed on both the success and the failure path.
                collageBitmap.recycle();
                collageBitmap = null;
            }

            super.onPostExecute(result);
        }

        /**
         * savingDialog is built in onCreate as non-cancelable, so the user cannot edit while the
         * save is running.
         */
        @Override
        protected void onPreExecute() {
            // Show a progress dialog while saving.
            savingDialog.show();
        }
    }

    /**
     * Static, so it outlives this activity and is visible to the static getStickerPositions; it is
     * set in the layout listener of initViews (from CategoryData.frames) or in onBitmapReady (from
     * FrameBuilder), and any slot computation before then dereferences null.
     */
    public static FrameItem currentFrame;
    private ProgressDialog savingDialog;
    private TextView addStickersView;
    Bitmap baseBitmap;
    /**
     * Taken from the "license" extra; when it is null the license view is hidden in onCreate and
     * showPhotoLicense does nothing.
     */
    private String licenseUrl;
    /**
     * Indexed by frameIndex in the layout listener of initViews, so the launch intent must carry a
     * list with an entry at that index whenever frameIndex is not -1.
     */
    private ArrayList<String> filePathList;
    /**
     * Stays null until the first openDrawTool; onBackPressed and openDrawTool check it before use.
     */
    public ColorPicker drawingOverlay;
    private BrushSettings brushSettings;
    private DrawingObject drawingObject;
    private RelativeLayout parentLayout;
    private RelativeLayout colorLayout;
    private View colorView;
    /**
     * Snapshot of the brush last reported by onDrawingObjectChanged, copied into brushSettings so
     * that the next color picker opens with the same brush.
     */
    private int brushColor, brushWidth, brushOpacity, brushStyle, brushDensity;
    private View freeHandLayout;
    private View bottomBar;
    private LinearLayout cutImagesContainer;
    RelativeLayout pasteListLayout;
    /**
     * Mirrors the visibility of pasteListLayout; every method that shows or hides the list also
     * updates this flag, and onBackPressed and onTextureChoose decide on it.
     */
    private boolean pasteListVisible;
    /**
     * Default display size used as the bound for bitmaps loaded from the paste list; displaySize
     * below holds the same measure for the texture and for URI images.
     */
    private Point screenSize;
    public ThumbnailLoader thumbnailLoader;
    private TextView changePhotoView;
    private DrawView drawView;
    private TextView addTextView, drawOnImageView;
    private TextView saveView;
    private Point displaySize;
    private ProgressDialog loadingDialog = null;
    /**
     * -1 when the launch intent has no "frameindex" extra; that value selects the url or
     * currentFrame loading paths and makes onBitmapReady build a new frame.
     */
    private int frameIndex = 0;
    String url = null;
    /**
     * Passed to FrameBuilder.create when a frame has to be built from a loaded bitmap.
     */
    private boolean cropToFit = true;
    /**
     * Decides how request code 100 is handled: true sends the pick through CutActivity first,
     * false puts it straight into the frame slots.
     */
    boolean pickForCollage = true;
    /**
     * Input of LoadImagesTask, which reads this field when it runs, so it must be assigned before
     * each execute.
     */
    private ArrayList<String> selectedImagePaths;
    
    /**
     * Runs on the UI thread. It loads the image scaled to fit a quarter of the view's width and
     * height, adds it as a sticker and places it. The view must already be laid out, since its
     * size sets both the load bound and the position.
     */
    private void addStickerFromPath(String path) {

        Bitmap bitmap = BitmapLoader.loadScaledBitmap(EditScreen.this, drawView.getWidth() / 4,
                drawView.getHeight() / 4, true, null, path);

        if (bitmap != null) {
            BitmapSticker sticker = new BitmapSticker(bitmap, getResources());
            drawView.addObject(sticker);
            // Places the sticker centred horizontally, with its top at a third of the view height
            // minus a third of its own height; a 1080x1920 view and a 270x480 bitmap give
            // (540-135, 640-160) = (405, 480).
            int pos[] = new int[2];
            pos[0] = drawView.getWidth() / 2 - bitmap.getWidth() / 2;
            pos[1] = drawView.getHeight() / 3 - bitmap.getHeight() / 3;
            drawView.applyColors(EditScreen.this, true, pos);
            drawView.invalidate();
        }
    }

    /**
     * Adds the given URI as an image sticker.
     *
     * @param uri
     * @return true if this was completed successfully, false otherwise.
     */
    private boolean addImageFromUri(Uri uri) {
        boolean completedSuccessfully = false;

        // Create a rect for the image to be loaded into.
        Rect rect = new Rect(0, 0, displaySize.x / 2, displaySize.x / 2);
        RectF baseRect = new RectF(rect);

        // Load the image from the URI.
        Bitmap loadedBitmap = BitmapUtils.decodeSampledBitmap(this, uri, displaySize.x / 2, displaySize.x / 2);

        if (loadedBitmap != null) {
            completedSuccessfully = true;
            final Bitmap decodedBitmap = loadedBitmap;
            // DrawView may only be changed on the UI thread, so the add and the placement are
            // posted there; the caller's onPostExecute invalidates the view afterwards.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BitmapSticker sticker = new BitmapSticker(decodedBitmap, getResources());
                    drawView.addObject(sticker);
                    int pos[] = new int[2];
                    pos[0] = drawView.getWidth() / 2 - decodedBitmap.getWidth() / 2;
                    pos[1] = drawView.getHeight() / 3 - decodedBitmap.getHeight() / 3;
                    drawView.applyColors(EditScreen.this, true, pos);
                }
            });
        }

        return completedSuccessfully;
    }

    /**
     * Lists the regular files in the cache's cut folder on a worker thread, sorts them with
     * FileModifiedComparator, and adds one item per file to the paste list on the UI thread; a
     * non-cancelable spinner is shown meanwhile.
     */
    private void loadPasteItems() {
        new AsyncTask<String, Integer, ArrayList<FileEntry>>() {
            ProgressDialog progressDialog;

            @Override
            protected ArrayList<FileEntry> doInBackground(String...params) {
                // Collect all file infos
                ArrayList<FileEntry> fileList = new ArrayList<FileEntry>();

                File rootFolder = new File(BitmapCache.getInstance(EditScreen.this).cutFolderPath);
                // A cut folder that does not exist yet yields an empty list, so no paste items are
                // shown and no error is raised.
                if (rootFolder.exists()) {

                    File files[] = rootFolder.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        // Only regular files are listed; subfolders inside the cut folder are
                        // skipped.
                        if (files[i].isFile()) {
                            FileEntry entry = new FileEntry();
                            entry.setLastModified(files[i].lastModified());
                            entry.setPath(files[i].getAbsolutePath());
                            fileList.add(entry);
                        }
                    }
                }

                // The order of the paste items follows whatever FileModifiedComparator does with
                // the lastModified values recorded above.
                Collections.sort(fileList, new FileModifiedComparator());

                return fileList;
            }

            @Override
            protected void onPostExecute(ArrayList<FileEntry> result) {
                if (result != null) {
                    // populatePasteList appends to cutImagesContainer, so callers that reload must
                    // clear it first, as resetPasteList does.
                    populatePasteList(result);

                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                super.onPostExecute(result);
            }

            @Override
            protected void onPreExecute() {
                progressDialog = new ProgressDialog(EditScreen.this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(EditScreen.this.getString(R.string.txt_loading));
                progressDialog.show();
            }

        }.execute();
    }

    /**
     * Public with a View argument so a layout click handler can call it; it closes the paste list,
     * brings back the bottom bar and keeps pasteListVisible in step with the layout.
     */
    public void onClickDoneCut(View view) {
        pasteListLayout.setVisibility(View.GONE);
        bottomBar.setVisibility(View.VISIBLE);
        pasteListVisible = false;

    }


    /**
     * Returns one row per frame slot holding centre x, centre y, frame width and frame height.
     */
    public static float[][] getStickerPositions() {
        // Builds one row per rect of the current frame and reads the centre at the same index, so
        // the frame must hold at least as many centres as rects; columns 2 and 3 repeat the whole
        // frame's size in every row, not the size of the slot.
        float[][] pos = new float[currentFrame.getRects().size()][4];
        for (int i = 0; i < currentFrame.getRects().size(); i++) {
            pos[i][0] = currentFrame.getCenters().get(i).getX();
            pos[i][1] = currentFrame.getCenters().get(i).getY();
            pos[i][2] = currentFrame.getFrameWidth();
            pos[i][3] = currentFrame.getFrameHeight();
        }
        return pos;

    }

    /**
     * Formats the current time to the second, giving 14 digits plus ".png"; two saves within the
     * same second get the same name, and the later FileOutputStream writes over the earlier file.
     */
    public static String createTimestampFileName() {
        String timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        return timestamp + ".png";
    }

    /**
     * Retrieves the dimensions of the given display.
     *
     * @param display The display to find the size of.
     * @return the display size.
     */
    @Deprecated
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private static Point getDisplaySize(Display display) {
        // Display.getSize fills the Point on newer platforms; older ones throw NoSuchMethodError,
        // and the catch then reads the width and height getters.
        Point displaySize = new Point();
        try {
            display.getSize(displaySize);
        }
        // Fall back to the older API where getSize is not available.
        catch (NoSuchMethodError e) {
            displaySize.x = display.getWidth();
            displaySize.y = display.getHeight();
        }

        return displaySize;
    }

    /**
     * Renders the whole view, with texture, frame, frame images and stickers, into a new ARGB_8888
     * bitmap of the view's size, at 4 bytes per pixel (about 8.3 MB for 1080x1920). The view must
     * be laid out, because Bitmap.createBitmap rejects a zero size.
     */
    private Bitmap captureDrawView() {
        Bitmap bitmap = Bitmap.createBitmap(drawView.getWidth(), drawView.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawView.draw(canvas);
        return bitmap;
    }

    /**
     * Picks a uniformly random element; an empty array makes Random.nextInt(0) throw
     * IllegalArgumentException.
     */
    public static int pickRandom(int items[]) {
        Random rand = new Random();
        return items[rand.nextInt(items.length)];
    }

    /**
     * The order of steps matters: displaySize is measured before createTiledTexture uses it, and
     * the two layout listeners defer all work that needs real view sizes until the first layout
     * pass.
     */
    private void initViews() {
        drawView = (DrawView) findViewById(R.id.drawView);
        // The listener removes itself on the first call, so the default brush is installed once; a
        // new listener is registered on each call of initViews.
        parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                parentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                // The default brush is opaque red of size 15 in the normal style; Color.alpha of
                // RED is 255.
                BrushBasic drawingObject = new BrushBasic();
                drawingObject.setColor(Color.RED);
                drawingObject.setSize(15);
                drawingObject.setStyle(BrushStyles.NORMAL);
                drawingObject.setAlpha(Color.alpha(Color.RED));
                drawView.setDrawingObject(drawingObject);
                drawView.invalidate();
            }
        });

        displaySize = getDisplaySize(((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay());

        // The editor starts in object mode, where touches move stickers; free-hand mode is
        // switched on only by the draw, colour, undo and redo buttons.
        drawView.setFreHandDrawMode(false);
        drawView.setOnTapListener(EditScreen.this);
        drawView.setBrushSize(EditPreferences.getBrushSize(EditScreen.this));
        drawView.setDrawColor(Color.parseColor("#FFFFFF"));
        drawView.setOnButtonClickListener(this);
        addTextView = (TextView) findViewById(R.id.tv_addtext);
        drawOnImageView = (TextView) findViewById(R.id.tv_drawonimage);
        // A random texture from CategoryData.textureIds is tiled to the display size and becomes
        // the view's background.
        Bitmap bitmap = createTiledTexture(pickRandom(CategoryData.textureIds));
        drawView.setTexture(bitmap);
        drawView.invalidate();
        saveView = (TextView) findViewById(R.id.tv_save);
        changePhotoView = (TextView) findViewById(R.id.txtView_changephoto);
        addTextView.setOnClickListener(this);
        drawOnImageView.setOnClickListener(this);
        saveView.setOnClickListener(this);
        changePhotoView.setOnClickListener(this);
        // Missing extra gives -1, which the layout listener below and onBitmapReady treat as "no
        // frame from the list".
        frameIndex = getIntent().getIntExtra("frameindex", -1);
        // This listener is never removed and runs on every layout pass; the baseBitmap null check
        // keeps it from loading again once a bitmap is in place.
        drawView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (baseBitmap == null) {
                            // An index outside CategoryData.frames leaves currentFrame unchanged,
                            // so it keeps any value still held in the static field.
                            if (frameIndex >= 0 && frameIndex < CategoryData.frames.size()) {
                                currentFrame = CategoryData.frames.get(frameIndex);
                            }
                            ImageLoader imageLoader = ImageLoader.getInstance();

                            if (frameIndex != -1
                                    && imageLoader
                                    .getDiskCache()
                                    .get("file://" + filePathList.get(frameIndex))
                                    .exists()) {
                                String imageFilepath = imageLoader.getDiskCache()
                                        .get("file://" + filePathList.get(frameIndex)).getAbsolutePath();
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                // A sample size of 1 decodes at full resolution, so the frame
                                // keeps every pixel of the cached file.
                                options.inSampleSize = 1;
                                baseBitmap = BitmapFactory.decodeFile(imageFilepath, options);
                                drawView.fitBitmap(baseBitmap);
                            } else if (url != null) {

                                // The activity is passed twice, once as context and once as the
                                // object whose onBitmapReady takes the decoded bitmap; baseBitmap
                                // stays null until that callback runs.
                                BitmapWorkerTask bitmapWorkerTask = new BitmapWorkerTask(EditScreen.this,
                                        "file://" + url, EditScreen.this, false);
                                bitmapWorkerTask.execute();
                            } else {
                                if (frameIndex != -1) {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inSampleSize = 1;
                                    baseBitmap = BitmapFactory.decodeFile(filePathList.get(frameIndex),
                                            options);
                                    drawView.fitBitmap(baseBitmap);
                                }
                                else if (currentFrame != null) {
                                    BitmapWorkerTask bitmapWorkerTask = new BitmapWorkerTask(EditScreen.this,
                                            currentFrame.getImagePath(), EditScreen.this, false);
                                    bitmapWorkerTask.execute();
                                }
                            }
                        }
                        drawView.invalidate();
                    }
                });
        // Looked up last; onBackPressed and onClick toggle these two views so that exactly one of
        // them is visible while drawing.
        freeHandLayout = (View) findViewById(R.id.layoutFreeHandDraw);
        bottomBar = (View) findViewById(R.id.bottombar);

    }

    /**
     * Shows a chooser titled from resources with the entries of R.array.Options1 for frame images,
     * image stickers and text stickers; only the first entry acts, and it removes the tapped
     * object. A null item shows nothing, and an item of any other type gets a dialog with a title
     * but no entries.
     */
    @Override
    public void onItemTap(final Object item, final TouchState touchPoint) {
        if (item != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(EditScreen.this);
            builder.setTitle(getString(R.string.txt_choose_your_option));
            if (item instanceof CollageImage) {
                builder.setItems(getResources().getStringArray(R.array.Options1),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                switch (which) {
                                    case 0:
                                        drawView.removeObject(item);
                                        if (item instanceof CollageImage) {
                                            // The slot to free is found from where the finger
                                            // touched, not from the removed image's bounds, so
                                            // removing a frame image also empties the slot under
                                            // the tap.
                                            clearFrameSlotAt(touchPoint);
                                        }
                                        drawView.invalidate();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
            } else if (item instanceof BitmapSticker) {
                builder.setItems(getResources().getStringArray(R.array.Options1),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                switch (which) {
                                    case 0:
                                        drawView.removeObject(item);
                                        drawView.invalidate();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
            } else if (item instanceof TextSticker) {
                builder.setItems(getResources().getStringArray(R.array.Options1),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                switch (which) {
                                    case 0:
                                        drawView.removeObject(item);
                                        if (item instanceof TextSticker) {
                                            drawView.invalidate();
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
            }
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * The drag, move, select and release callbacks are required by TapListener, and this screen
     * takes no action on them.
     */
    @Override
    public void onItemDrag(Object item, TouchState state) {
    }

    @Override
    public void onItemMoved(Object item) {
    }

    @Override
    public void onItemSelected(Object item) {
    }

    @Override
    public void onItemRelease(Object item) {
    }

    private void clearFrameSlotAt(final TouchState touchPoint) {
        // The first slot whose rect holds the touch is cleared and the search stops.
        List<RectF> slots = getSlotRects();
        for (int i = 0; i < slots.size(); i++) {
            // The touch point and the rects from getSlotRects are both in view coordinates; where
            // slots overlap, the one with the lowest index is cleared.
            if (slots.get(i).contains(touchPoint.getX(), touchPoint.getY())) {
                drawView.clearFrameSlot(i);
                break;
            }
        }
    }

    /**
     * The slots of the current frame on the draw view, in the order of its rects: slot i in the
     * positions array is matched to rect i of the frame.
     */
    private List<RectF> getSlotRects() {
        // Each slot is centred on its frame centre and sized from its own rect scaled by
        // FrameScale.factor; with a factor of 1, a centre of (500, 400) and a 200x100 rect give
        // (400, 350, 600, 450) in frame pixels, which mapRectToView then converts to view pixels.
        List<RectF> slots = new ArrayList<RectF>();
        float pos[][] = getStickerPositions();
        for (int i = 0; i < pos.length; i++) {
            float x = pos[i][0];
            float y = pos[i][1];
            float w = currentFrame.getRects().get(i).width() * FrameScale.factor;
            float h = currentFrame.getRects().get(i).height() * FrameScale.factor;
            RectF rect = new RectF(x - w / 2f, y - h / 2f, x + w / 2f, y + h / 2f);
            slots.add(mapRectToView(new Point(drawView.getWidth(), drawView.getHeight()), rect));
        }
        return slots;
    }

    /**
     * Callback for the worker task: the bitmap becomes the frame shown by the view. When no frame
     * index was given, a frame is built from the bitmap's size, the url and cropToFit, so slot
     * computations work only after this has run.
     */
    @Override
    public void onBitmapReady(Bitmap bitmap) {

        if (bitmap != null) {
            baseBitmap = bitmap;
            drawView.fitBitmap(baseBitmap);
            drawView.invalidate();
            if (frameIndex == -1) {
                currentFrame = FrameBuilder.create(EditScreen.this, bitmap.getWidth(),
                        bitmap.getHeight(), url, cropToFit);
            }
        } else
            finish();

    }

    /**
     * Fills a display-sized ARGB_8888 bitmap by repeating the drawable on both axes; a 200x200
     * tile on a 1080x1920 display is repeated 5.4 times across and 9.6 times down, with cut tiles
     * at the right and bottom edges. The resource must decode to a BitmapDrawable, or the cast
     * throws, and displaySize must already be set.
     */
    protected Bitmap createTiledTexture(int resId) {
        Rect rect = new Rect(0, 0, displaySize.x, displaySize.y);

        BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(resId);
        drawable.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);

        Bitmap bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(rect);
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Both arguments are ignored: every button press reported by the view opens the gallery
     * picker, whose answer comes back under request code 1.
     */
    @Override
    public void onButtonClick(final int selectedButton, final int buttonId) {
        openGalleryPicker();
    }


    @Override
    public void onDrawingObjectChanged(Object drawingObject) {
        if (drawingObject != null) {
            // The view gets the new brush at once; the copied fields only feed brushSettings,
            // which the next openDrawTool passes to the color picker. An object that is not a
            // DrawingObject makes the cast on the next line throw ClassCastException.
            drawView.setDrawingObject(drawingObject);

            this.drawingObject = (DrawingObject) drawingObject;
            brushColor = this.drawingObject.getColor();
            brushWidth = this.drawingObject.getSize();
            // The alpha is cast to int, so any fraction is dropped before it reaches
            // BrushSettings.
            brushOpacity = (int) this.drawingObject.getAlpha();
            brushStyle = this.drawingObject.getStyle();
            brushDensity = this.drawingObject.getDensity();
            brushSettings = new BrushSettings();
            brushSettings.setColor(brushColor);
            brushSettings.setSize(brushWidth);
            brushSettings.setAlpha(brushOpacity);
            brushSettings.setStyle(brushStyle);
            brushSettings.setDensity(brushDensity);

        }
    }

    /**
     * Maps a rect to the view.
     *
     * @param displaySize The size of the draw view.
     * @param rect    The rect in frame bitmap pixels
     * @return the mapped rect.
     */
    public RectF mapRectToView(final Point displaySize, final RectF rect) {
        // Scales from frame-bitmap pixels to the frame's place in the view, taking equal insets on
        // opposite sides from the frame rect's left and top. For a 1080x1600 view, insets of 40
        // and 100 and a 500x700 bitmap, both scales are 2, and (100, 50, 200, 150) maps to (240,
        // 200, 440, 400). The view must already hold a bitmap, and the displaySize parameter hides
        // the field of the same name.
        RectF mappedRect = new RectF();

        Bitmap bitmap = drawView.getBitmap();
        float w = displaySize.x;
        float h = displaySize.y;
        float bw = bitmap.getWidth();
        float bh = bitmap.getHeight();
        RectF frameRect = new RectF(drawView.getFrameRect());
        float insetTop = frameRect.top;
        float insetLeft = frameRect.left;
        // The available span is cast to int before dividing, so a fractional view size is
        // truncated first.
        float scaleY = 1.f * (int) (h - 2 * insetTop) * 1.f / bh;
        float scaleX = 1.f * (int) (w - 2 * insetLeft) * 1.f / bw;
        float left = rect.left;
        float right = rect.right;
        float top = rect.top;
        float bottom = rect.bottom;
        mappedRect.set(left * scaleX + insetLeft, top * scaleY + insetTop, right * scaleX + insetLeft, bottom
                * scaleY + insetTop);
        return mappedRect;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every case below can rely on an OK result with non-null data, because anything else
        // returns here.
        if (resultCode != RESULT_OK || data == null)
            return;
        switch (requestCode) {
            // Request code 1 comes from the system or gallery content picker: the returned URI is
            // decoded off the UI thread and added as an image sticker, not as a frame image.
            case 1:
                if (resultCode == RESULT_OK && null != data) {
                    Uri imageUri = data.getData();
                    if (imageUri != null) {
                        AsyncTask<Uri, Integer, Boolean> loadImageTask = new AsyncTask<Uri, Integer, Boolean>() {

                            ProgressDialog progressDialog;

                            @Override
                            protected Boolean doInBackground(Uri... params) {

                                try {

                                    // Decodes on the worker thread; the sticker is added to the
                                    // draw view on the UI thread.
                                    return addImageFromUri(params[0]);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return false;
                            }

                            @Override
                            protected void onPostExecute(Boolean result) {

                                // The dialog is dismissed and the view redrawn before the result
                                // is checked, so a failed load still leaves the UI usable with
                                // only a toast.
                                progressDialog.dismiss();
                                drawView.invalidate();
                                if (!result) {
                                    Toast.makeText(EditScreen.this, getString(R.string.image_cannot_loaded),
                                            Toast.LENGTH_LONG).show();
                                }

                            }

                            @Override
                            protected void onPreExecute() {
                                progressDialog = new ProgressDialog(EditScreen.this);
                                progressDialog.setMessage(getString(R.string.txt_loading_pic_in_fr));
                                progressDialog.setCancelable(false);
                                progressDialog.show();
                            }
                        };
                        loadImageTask.execute(imageUri);
                    }
                }

                break;
            case 0:
                // The "list" extra is cast without a check; if it is missing the field becomes
                // null, and LoadImagesTask then adds nothing but still arranges the existing frame
                // images.
                selectedImagePaths = (ArrayList<String>) data.getSerializableExtra("list");
                new LoadImagesTask().execute();

                break;
            case 100:
                // Reset first so that images from an earlier pick are not loaded again.
                selectedImagePaths = new ArrayList<String>();
                if (resultCode == RESULT_OK && null != data) {

                    String imagePath = data.getStringExtra("path");

                    // Add Cut sets pickForCollage, and the image then goes through CutActivity
                    // with request code 20, carrying any licence extra; Open Image clears it, and
                    // the path goes straight into the frame slots.
                    if (pickForCollage) {
                        Intent cropIntent = new Intent(EditScreen.this, CutActivity.class);
                        cropIntent.putExtra("result return", true);
                        cropIntent.putExtra("iscut", true);
                        cropIntent.putExtra("url", imagePath);
                        if (data.getStringExtra("licence") != null) {
                            cropIntent.putExtra("licence", data.getStringExtra("licence"));
                        }
                        startActivityForResult(cropIntent, 20);
                    } else {
                        selectedImagePaths.add(imagePath);
                        if (selectedImagePaths != null) {
                            new LoadImagesTask().execute();
                        }
                    }
                }

                break;
            case 1001:
                // Request code 1001 answers the sticker screen: each path is loaded synchronously
                // on the worker thread, and each bitmap is added on the UI thread as soon as it is
                // ready, using the same placement rule as the other stickers.
                final ArrayList<String> stickerPaths = data.getStringArrayListExtra("StickerpathList");
                new AsyncTask<Void, Void, Void>() {

                    ProcessDialog loader;

                    @Override
                    protected Void doInBackground(Void...params) {
                        if (stickerPaths != null) {
                            ImageLoader imageLoader = ImageLoader.getInstance();

                            for (int i = 0; i < stickerPaths.size(); i++) {

                                final Bitmap loadedBitmap = imageLoader.loadImageSync(stickerPaths.get(i));

                                if (loadedBitmap != null) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            BitmapSticker sticker = new BitmapSticker(loadedBitmap,
                                                    getResources());
                                            drawView.addObject(sticker);
                                            int pos[] = new int[2];
                                            pos[0] = drawView.getWidth() / 2 - loadedBitmap.getWidth() / 2;
                                            pos[1] = drawView.getHeight() / 3 - loadedBitmap.getHeight() / 3;
                                            drawView.applyColors(EditScreen.this, true, pos);
                                        }
                                    });
                                }
                            }

                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {

                        // loader is the dialog created in onPreExecute; the view is redrawn once
                        // after all the queued adds.
                        loader.dismiss();
                        drawView.invalidate();
                        super.onPostExecute(result);
                    }

                    @Override
                    protected void onPreExecute() {
                        loader = new ProcessDialog(EditScreen.this);

                        super.onPreExecute();
                    }
                }.execute();

                break;

            case 102:
                // Request code 102 carries a single image path, which is added as a sticker on the
                // UI thread.
                String path = data.getStringExtra("path");
                if (path != null) {
                    addStickerFromPath(path);
                }
                break;

            case 1100:
                // Request code 1100 answers the text-art screen started from the add-text button;
                // the rendered text comes back as an image path and is added like any other
                // sticker.
                String path2 = data.getStringExtra("textimgurl");
                if (path2 != null) {
                    addStickerFromPath(path2);
                }
                break;
            // Request code 20 answers CutActivity: a path either goes on to EditActivity (request
            // 30) when "open advance edit" is set, or becomes a frame image; without a path, an
            // "image_list" extra is loaded instead.
            case 20:
                selectedImagePaths = new ArrayList<String>();
                String imagePath = data.getStringExtra("path");
                if (imagePath != null) {
                    if (data.getBooleanExtra("open advance edit", false)) {
                        Intent editIntent = new Intent(EditScreen.this, EditActivity.class);
                        editIntent.putExtra("editimagepath", imagePath);
                        editIntent.putExtra("result return", true);
                        startActivityForResult(editIntent, 30);
                    } else {
                        // The cut screen has just written a new cut image, so the paste list is
                        // rebuilt from the folder to show it.
                        resetPasteList(imagePath);
                        selectedImagePaths.add(imagePath);
                        if (selectedImagePaths != null) {
                            new LoadImagesTask().execute();
                        }

                    }
                } else {
                    selectedImagePaths = data.getStringArrayListExtra("image_list");
                    if (selectedImagePaths != null) {
                        new LoadImagesTask().execute();
                    }
                }
                break;
            // Request code 30 answers EditActivity and follows the same rules as the non-advanced
            // branch of code 20.
            case 30:
                if (data != null) {
                    selectedImagePaths = new ArrayList<String>();
                    String imgPath = data.getStringExtra("path");
                    if (imgPath != null) {
                        resetPasteList(imgPath);
                        selectedImagePaths.add(imgPath);
                        if (selectedImagePaths != null) {
                            new LoadImagesTask().execute();
                        }
                    } else {
                        selectedImagePaths = data.getStringArrayListExtra("image_list");
                        if (selectedImagePaths != null) {
                            new LoadImagesTask().execute();
                        }
                    }

                }
                break;
        }
    }

    private void resetPasteList(String path) {
        // populatePasteList only appends views, so the old items are removed first, otherwise
        // every reload would duplicate the list.
        cutImagesContainer.removeAllViews();
        loadPasteItems();
    }

    private Bitmap trimTransparentBorders(Bitmap bitmap) {
        // The bounds start inverted (smallest at the full size, largest at 0), so the first
        // visible pixel pulls all four in; a bitmap with no visible pixel keeps them inverted and
        // fails the size test below.
        int smallX = bitmap.getWidth();
        int smallY = bitmap.getHeight();
        int largeX = 0;
        int largeY = 0;

        // Find the bounds of all non-transparent pixels.
        for (int i = 0; i < bitmap.getWidth(); i++) {
            for (int j = 0; j < bitmap.getHeight(); j++) {
                // Only a pixel equal to Color.TRANSPARENT, with every channel 0, counts as empty;
                // a partly transparent pixel counts as visible. getPixel is called once for every
                // pixel, so the scan grows with the bitmap's area, and it runs on SaveBitmapTask's
                // worker thread.
                if (bitmap.getPixel(i, j) != Color.TRANSPARENT) {
                    if (smallY > j) {
                        smallY = j;
                    }
                    if (largeY < j) {
                        largeY = j;
                    }
                    if (smallX > i) {
                        smallX = i;
                    }
                    if (largeX < i) {
                        largeX = i;
                    }
                }
            }
        }

        // The crop needs a span of at least one pixel on both axes; a single row or column of
        // visible pixels keeps the whole bitmap. The crop holds the last visible column and row:
        // with visible columns 10..19 it is 10 pixels wide starting at 10.
        if (largeY - smallY > 0 && largeX - smallX > 0) {
            // Bitmap.createBitmap with a sub-rectangle gives a new bitmap of the visible region;
            // SaveBitmapTask keeps only the returned bitmap and recycles that one.
            bitmap = Bitmap.createBitmap(bitmap, smallX, smallY, largeX
                    - smallX + 1, largeY - smallY + 1);
        }
        return bitmap;
    }

    /**
     * Stores the bitmap in the save folder.
     *
     * @param bitmap The bitmap to be saved.
     * @return The file it was saved to, or null if the save failed.
     * @throws FileNotFoundException
     */

    private File saveBitmapToFile(Bitmap bitmap) throws FileNotFoundException {
        // Sanity check.
        if (bitmap.isRecycled()) {
            // A recycled bitmap cannot be compressed, so null is returned and the task reports a
            // failed save.
            return null;
        }

        // Set the filepath and make sure the path is availiable.
        String fullFilename = BitmapCache.getInstance(this).saveFolderPath
                + createTimestampFileName();
        File file = new File(fullFilename);
        // Creates the save folder and any missing parents; if that fails, the FileOutputStream
        // below throws FileNotFoundException, which this method passes to SaveBitmapTask.
        file.getParentFile().mkdirs();
        FileOutputStream filestream = new FileOutputStream(file);

        // Store the bitmap.
        bitmap.compress(CompressFormat.PNG, 90, filestream);
        try {
            filestream.flush();
            filestream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return file;
    }

    private void saveAndShare(Bitmap bm) {
        // Ownership of the captured bitmap passes to the task, which recycles it when done.
        new SaveBitmapTask(bm).execute();
    }

    @Override
    public void onBackPressed() {
        // Dismisses or steps back the draw tool, then closes the free-hand bar or the paste list;
        // only a press with none of them open closes the screen.
        boolean toolShown = drawingOverlay != null && drawingOverlay.isShowing();
        if (drawingOverlay != null) {

            if (drawingOverlay.isShowing()) {

                colorLayout.removeView(drawView);
                drawingOverlay.dismiss();
                colorLayout.setClickable(false);
            } else if (drawingOverlay != null)
                drawingOverlay.handleBackPressed();
        }

        // These checks run even when the picker was just handled, so one press can both close the
        // picker and hide the free-hand bar or the paste list.
        if (freeHandLayout.isShown()) {
            drawView.setFreHandDrawMode(false);
            freeHandLayout.setVisibility(View.GONE);
            bottomBar.setVisibility(View.VISIBLE);
        } else if (pasteListVisible) {
            bottomBar.setVisibility(View.VISIBLE);
            pasteListLayout.setVisibility(View.GONE);
            pasteListVisible = false;
        } else if (!toolShown) {
            // An ad is shown, when one is ready, just before the screen closes.
            if (AdManager.isAdReady(getApplication())) {
                AdManager.showAd();
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; the add-text, draw, save and change-photo views are
        // registered in initViews.
        switch (v.getId()) {
            case R.id.imageViewColorbtn:
                drawView.setFreHandDrawMode(true);
                openDrawTool();
                break;
            case R.id.tv_addtext:
                drawView.setFreHandDrawMode(false);
                // The text-art screen is styled with this app's drawables and has its ads turned
                // off; its rendered image comes back as request code 1100.
                Intent intent = new Intent(this, TextArtLibActivity.class);
                intent.putExtra(TextArtConstants.EXTRA_SHOW_ADS, false);
                intent.putExtra(TextArtConstants.EXTRA_TEXTURE, R.drawable.texture_1);
                intent.putExtra(TextArtConstants.EXTRA_DONE_ICON, R.drawable.ic_done);
                intent.putExtra(TextArtConstants.EXTRA_BACK_ICON, R.drawable.ic_back);
                intent.putExtra(TextArtConstants.EXTRA_TAB_SELECTED_BACKGROUND, R.drawable.tab_selectbackground_selected);
                intent.putExtra(TextArtConstants.EXTRA_TAB_BACKGROUND, R.drawable.tab_selectbackground_selected);
                intent.putExtra(TextArtConstants.EXTRA_IS_PREMIUM, false);
                intent.putExtra(TextArtConstants.EXTRA_SEEKBAR_THUMB, R.drawable.thumb);
                intent.putExtra(TextArtConstants.EXTRA_SEEKBAR_BACKGROUND, R.drawable.bg_seekbar);
                intent.putExtra(TextArtConstants.EXTRA_BACKGROUND, R.drawable.bg_main);
                startActivityForResult(intent, 1100);
                break;
            case R.id.tv_drawonimage:
                drawView.setFreHandDrawMode(true);
                bottomBar.setVisibility(View.GONE);
                freeHandLayout.setVisibility(View.VISIBLE);
                drawView.setFreHandDrawMode(true);
                openDrawTool();
                break;
            case R.id.tv_save:
                pasteListLayout.setVisibility(View.GONE);
                drawView.setFreHandDrawMode(false);
                // A save needs at least one object on the view; otherwise only a short toast is
                // shown and nothing is captured.
                if (drawView.hasObjects()) {
                    Bitmap bm = captureDrawView();
                    saveAndShare(bm);
                } else {
                    Toast.makeText(EditScreen.this,
                            getString(R.string.msg_pls_add_sticker), Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case R.id.txtView_changephoto:

                // The Google Photos picker is preferred when it is installed and the user has not
                // asked for the default picker; both branches return under request code 1, and
                // nothing opens when no activity can handle the intent.
                if (AppUtils.isPackageInstalled(getApplicationContext(), "com.google.android.apps.photos")
                        && !Prefs.useDefaultPicker(this)) {
                    Intent intent2 = new Intent(Intent.ACTION_GET_CONTENT);
                    intent2.setPackage("com.google.android.apps.photos");
                    intent2.setType("image/*");
                    if (intent2.resolveActivity(getPackageManager()) != null) {
                        startActivityForResult(intent2, 1);
                    }

                } else {
                    Intent intent2 = new Intent(Intent.ACTION_GET_CONTENT);
                    intent2.setType("image/*");
                    if (intent2.resolveActivity(getPackageManager()) != null) {
                        startActivityForResult(intent2, 1);
                    }
                }

                break;
            // Undo and redo switch the view into free-hand mode first, so they act on the drawn
            // strokes.
            case R.id.imageViewRedoClick:
                drawView.setFreHandDrawMode(true);
                drawView.redo();
                break;
            case R.id.imageViewUndoClick:
                drawView.setFreHandDrawMode(true);
                drawView.undo();
                break;
            case R.id.imageViewDoneClick:
                // Leaves drawing: object mode returns, the bottom bar comes back, and the
                // free-hand bar is hidden if it is showing.
                bottomBar.setVisibility(View.VISIBLE);
                drawView.setFreHandDrawMode(false);
                if (freeHandLayout.isShown()) {

                    freeHandLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.imageViewOpenImage:
                pasteListLayout.setVisibility(View.GONE);
                pasteListVisible = false;
                // Clearing the flag makes the request-code 100 answer put the picked image
                // straight into the frame slots.
                pickForCollage = false;
                Intent i = new Intent(EditScreen.this, GalleryTabActivity.class);
                i.putExtra(GalleryConstants.EXTRA_TITLE,
                        getString(R.string.txt_select_image_for_frame_collage));
                i.putExtra(GalleryConstants.EXTRA_MULTI_SELECT, false);
                i.putExtra(GalleryConstants.EXTRA_SEARCH_ICON, R.drawable.ic_search);
                i.putExtra(GalleryConstants.EXTRA_SHOW_SEARCH, true);
                i.putExtra(GalleryConstants.EXTRA_SHOW_ONLINE, true);
                i.putExtra(GalleryConstants.EXTRA_TAB_BACKGROUND, R.drawable.tab_selectbackground_selected);
                i.putExtra(GalleryConstants.EXTRA_SUBTAB_BACKGROUND, R.drawable.bg_subtabs);
                i.putExtra(GalleryConstants.EXTRA_TOPBAR, R.drawable.topbar);
                i.putExtra("launchNumber", MainActivity.launchNumber);
                startActivityForResult(i, 100);
                break;
            case R.id.imageViewAddCut:

                // Setting the flag routes the request-code 100 answer through CutActivity before
                // it reaches the frame.
                pickForCollage = true;
                Intent pick = new Intent(EditScreen.this, GalleryTabActivity.class);
                pick.putExtra(GalleryConstants.EXTRA_TITLE,
                        getString(R.string.select_image_for_free_collage));
                pick.putExtra(GalleryConstants.EXTRA_MULTI_SELECT, false);
                pick.putExtra(GalleryConstants.EXTRA_SEARCH_ICON, R.drawable.ic_search);
                pick.putExtra(GalleryConstants.EXTRA_SHOW_SEARCH, true);
                pick.putExtra(GalleryConstants.EXTRA_SHOW_ONLINE, true);
                pick.putExtra(GalleryConstants.EXTRA_TAB_BACKGROUND, R.drawable.tab_selectbackground_selected);
                pick.putExtra(GalleryConstants.EXTRA_SUBTAB_BACKGROUND, R.drawable.bg_subtabs);
                pick.putExtra(GalleryConstants.EXTRA_TOPBAR, R.drawable.topbar);
                pick.putExtra("launchNumber", MainActivity.launchNumber);
                startActivityForResult(pick, 100);

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of steps matters: url and filePathList are read before initViews, whose layout
        // listener uses them, and screenSize is set before any paste item can be clicked. The
        // launch intent must carry extras, because getExtras() is dereferenced directly.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_screen);
        thumbnailLoader = new ThumbnailLoader(EditScreen.this, 150, 150);
        addStickersView = (TextView) findViewById(R.id.tv_addStickers);
        savingDialog = new ProgressDialog(this);
        savingDialog.setMessage(getString(R.string.txt_saving_image));
        savingDialog.setCancelable(false);
        parentLayout = (RelativeLayout) findViewById(R.id.parent_drawing_screen);
        // The picker opens once a touch, on its first finger down.
        addStickersView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() != MotionEvent.ACTION_DOWN) {
                    return false;
                }

                drawView.setFreHandDrawMode(false);
                Intent intent = new Intent(EditScreen.this, StickerCategoryActivity.class);
                intent.putExtra("back_button", R.drawable.ic_back);
                intent.putExtra("done_button", R.drawable.ic_done);
                intent.putExtra("top_bar", R.drawable.bg_searchbar);
                startActivityForResult(intent, 1001);
                // Returning false leaves the touch to the view's own handling; only ACTION_DOWN
                // starts the sticker screen, whose answer comes back as request code 1001.
                return false;
            }
        });
        Intent intent = getIntent();
        licenseUrl = intent.getStringExtra("license");
        url = intent.getStringExtra("url");
        filePathList = intent.getExtras().getStringArrayList("filePathList");
        if (licenseUrl == null) {
            findViewById(R.id.licenseView).setVisibility(View.GONE);
        }
        pasteListLayout = (RelativeLayout) findViewById(R.id.layoutPasteList);
        cutImagesContainer = (LinearLayout) findViewById(R.id.containerCutImages);
        screenSize = getDisplaySize(((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay());

        loadPasteItems();
        initViews();
        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd();
        }
    }

    @Override
    protected void onDestroy() {
        // Resets the shared text preferences to "Acme", white, font 0 and style 0, so the next
        // editor session starts from these defaults.
        EditPreferences.setDefaultText(this, "Acme");
        EditPreferences.setTextColor(EditScreen.this, Color.WHITE);
        EditPreferences.setFontIndex(EditScreen.this, 0);
        EditPreferences.setStyleIndex(EditScreen.this, 0);
        // The frame bitmap is recycled before the view releases its own resources; this runs only
        // when the activity is destroyed.
        if (baseBitmap != null) {
            baseBitmap.recycle();
            baseBitmap = null;
        }
        drawView.release();
        super.onDestroy();
    }

    private void openGalleryPicker() {

        // Opens the single-select gallery with online search under request code 1, the same code
        // as the content picker, so the result is read as a URI and added as a sticker.
        Intent intent = new Intent(EditScreen.this, GalleryTabActivity.class);
        intent.putExtra("launchNumber", MainActivity.launchNumber);
        intent.putExtra(GalleryConstants.EXTRA_TITLE, getString(R.string.select_image_for_free_collage));
        intent.putExtra(GalleryConstants.EXTRA_SHOW_ONLINE, true);
        intent.putExtra(GalleryConstants.EXTRA_SHOW_SEARCH, true);
        intent.putExtra(GalleryConstants.EXTRA_SEARCH_ICON, R.drawable.ic_search);
        intent.putExtra(GalleryConstants.EXTRA_TAB_BACKGROUND,
                R.drawable.tab_selectbackground_selected);
        intent.putExtra(GalleryConstants.EXTRA_SUBTAB_BACKGROUND, R.drawable.bg_subtabs);
        intent.putExtra(GalleryConstants.EXTRA_TOPBAR, R.drawable.topbar);
        intent.putExtra(GalleryConstants.EXTRA_MULTI_SELECT, false);
        startActivityForResult(intent, 1);
    }

    /**
     * Turns every path in selectedImagePaths into a frame image (not a sticker), adds them all to
     * the view on the UI thread and lets the view spread them over the slots; a failure in either
     * thread shows a toast and closes the activity.
     */
    class LoadImagesTask extends AsyncTask<Void, Void, Integer> {
        private final ArrayList<CollageImage> images = new ArrayList<CollageImage>();

        @Override
        protected Integer doInBackground(Void...params) {
            if (selectedImagePaths != null) {
                CollageImage image = null;
                try {
                    Resources res = getResources();

                    // Each image is decoded at up to 300x300 and becomes a frame image rather than
                    // a sticker; they are put into the frame's slots on the UI thread.
                    for (int i = 0; i < selectedImagePaths.size(); i++) {
                        Bitmap bmp = null;
                        if (i < selectedImagePaths.size()) {
                            bmp = BitmapLoader.loadBitmap(
                                    getBaseContext(), selectedImagePaths.get(i),
                                    300, 300);
                        }
                        // A path that fails to decode still gets a CollageImage, built with a null
                        // bitmap.
                        image = new CollageImage(bmp, res);
                        image.setImagePath(selectedImagePaths.get(i));
                        image.setSticker(false);
                        image.setFrameImage(true);
                        images.add(image);
                    }
                } catch (Exception e) {
                    // Any exception while decoding ends the whole batch with 0, so none of the
                    // images from this run are added.
                    return 0;
                }

            }
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The dialog is built and shown only on the first run, because onPreExecute does
            // nothing once loadingDialog exists; every run dismisses it.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            try {
                for (CollageImage image : images) {
                    drawView.addObject(image);
                }
                // Slot rects are computed in view pixels from currentFrame at this point, so the
                // frame must be set and the view must hold its bitmap, or the exception turns the
                // result into 0.
                drawView.arrangeFrameImages(getBaseContext(), getSlotRects());
            } catch (Exception e) {
                result = 0;
            }
            if (result == 0) {
                Toast.makeText(EditScreen.this,
                        getString(R.string.txt_unable_to_create_collage),
                        Toast.LENGTH_SHORT).show();
                finish();
            } else {
                drawView.invalidate();
            }
        }

        @Override
        protected void onPreExecute() {
            // The dialog is created once and reused for the activity's lifetime.
            if (loadingDialog == null) {
                loadingDialog = new ProgressDialog(EditScreen.this);
                loadingDialog.setCancelable(false);
                loadingDialog.setTitle(getString(R.string.txt_please_Wait));
                loadingDialog.show();
            }
        }
    }

    public void onTextureChoose(View view) {
        // Toggles the paste list: showing it hides the bottom bar, and hiding it here changes only
        // the list and the flag.
        if (pasteListVisible) {
            pasteListLayout.setVisibility(View.GONE);
            pasteListVisible = false;
        } else {
            bottomBar.setVisibility(View.GONE);
            pasteListLayout.setVisibility(View.VISIBLE);
            pasteListVisible = true;

        }
    }

    public void showPhotoLicense(View view) {
        // Only a license URL received at launch opens the license screen; without one the click
        // does nothing.
        if (licenseUrl != null) {
            Intent licenseIntent = new Intent(EditScreen.this, PhotoLicenseActivity.class);
            licenseIntent.putExtra("license", licenseUrl);
            startActivity(licenseIntent);
        }
    }

    private void populatePasteList(final ArrayList<FileEntry> files) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < files.size(); i++) {
            RelativeLayout pasteItem = (RelativeLayout) inflater.inflate(
                    R.layout.layout_paste_item, null);
            // Each item's id is its index in the sorted list, and its tag holds the file path that
            // the click handler reads back.
            pasteItem.setId(i);
            pasteItem.setTag(files.get(i).getPath());
            pasteItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Loads the clicked cut image bounded by the screen size, closes the paste
                    // list and adds the image as a sticker, using the same placement rule as the
                    // other stickers; an empty tag or a failed load adds nothing.
                    StickerBitmapLoader bitmapLoader = new StickerBitmapLoader(
                            EditScreen.this, screenSize.x, screenSize.y);

                    pasteListLayout.setVisibility(View.GONE);
                    bottomBar.setVisibility(View.VISIBLE);
                    pasteListVisible = false;
                    String path = (String) v.getTag();
                    if (!TextUtils.isEmpty(path)) {
                        Bitmap bitmap = bitmapLoader
                                .loadBitmap(path, true);
                        if (bitmap != null) {
                            BitmapSticker sticker = new BitmapSticker(bitmap, getResources());
                            drawView.addObject(sticker);
                            int pos[] = new int[2];
                            pos[0] = drawView.getWidth() / 2 - bitmap.getWidth() / 2;
                            pos[1] = drawView.getHeight() / 3 - bitmap.getHeight() / 3;
                            drawView.applyColors(EditScreen.this, true, pos);
                        }
                    }

                }
            });
            ImageView icon = (ImageView) pasteItem.findViewById(R.id.imageViewCategoryIcon);
            // Thumbnails are loaded through the 150x150 loader made in onCreate, so the list shows
            // small previews, not full images.
            thumbnailLoader.loadThumbnail(files.get(i).getPath(), icon);
            // Items are inflated without a parent, so the layout parameters declared on the item's
            // root are not applied; the container's defaults are used instead.
            cutImagesContainer.addView(pasteItem);
        }
    }

    public void openDrawTool() {

        // A picker that is open is closed; otherwise a new one is built and shown.
        if (drawingOverlay != null && drawingOverlay.isShowing()) {
            colorLayout.removeView(drawView);
            drawingOverlay.dismiss();
            return;
        }
        drawingOverlay = new ColorPicker(EditScreen.this,
                ColorPrefs.getColor(EditScreen.this), true,
                new ColorPicker.OnColorPickerListener() {
                    @Override
                    public void onColorSelected(ColorPicker drawingOverlay, int color) {
                        // The chosen color is stored, so the next picker opens with it.
                        ColorPrefs.saveColor(EditScreen.this, color);

                        colorLayout.setClickable(false);
                    }

                    @Override
                    public void onCancel(ColorPicker view) {
                        colorLayout.setClickable(false);

                    }
                }, EditScreen.this, brushSettings);

        colorView = drawingOverlay.getView();
        // colorLayout is first looked up here, so it stays null until the first picker opens;
        // onBackPressed touches it only after drawingOverlay is set, which happens in this same
        // call.
        colorLayout = (RelativeLayout) findViewById(R.id.colorRelative);
        colorLayout.addView(colorView);

        drawingOverlay.show();
        // The layout becomes clickable while the picker is up; picking, cancelling or pressing
        // Back sets it back to non-clickable.
        colorLayout.setClickable(true);
    }

}
