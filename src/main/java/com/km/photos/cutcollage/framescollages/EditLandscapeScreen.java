/*
 * Builds a collage screen around a DrawView. A frame bitmap is loaded after the first layout pass,
 * and photos, stickers, text art and free-hand strokes are layered on top of it. The frame comes
 * from one of four sources, tried in order: a cached copy of an entry in the intent's file path
 * list, the intent's "url" through BitmapWorkerTask, the raw file at that list index, or the
 * static currentFrame's image path. Pickers are started with startActivityForResult, and
 * onActivityResult sends each request code either to CollageLoadTask, which fits photos into the
 * frame's slots, or to the sticker paths that add BitmapSticker objects. Saving renders the view
 * into a bitmap, trims its empty border and writes a PNG in the background, then hands the file to
 * ShareActivity and closes. Shared state includes the static currentFrame, currentBitmap,
 * imagePaths and the pasteListVisible flag, which back presses and the paste list toggle both
 * read.
 */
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
import com.km.drawonphotolib.brushstyles.DrawingObjectListener;
import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.drawonphotolib.drawing.DrawingObject;
import com.km.drawonphotolib.brushes.BrushBasic;
import com.km.drawonphotolib.settings.BrushSettings;
import com.km.gallerywithstickerlibrary.gallery.GalleryConstants;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.km.gallerywithstickerlibrary.sticker.StickerCategoryActivity;
import com.km.photos.cutcollage.AppUtils;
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
import com.km.photos.cutcollage.BitmapUtils;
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
 * Serves as its own click, tap, DrawView button, bitmap-ready and drawing-object listener, so
 * DrawView, BitmapWorkerTask and the ColorPicker all call back into this one instance.
 */
public class EditLandscapeScreen extends AppCompatActivity implements OnClickListener, DrawView.TapListener, DrawView.ButtonClickListener, OnBitmapReadyListener, DrawingObjectListener
{

    /**
     * Static so buildFrameRects can read it without an instance. It is set from
     * CategoryData.frames in the layout listener, or by FrameBuilder in onBitmapReady, and it must
     * be non-null before buildFrameRects or buildSlotRects runs.
     */
    public static FrameItem currentFrame;
    /**
     * Input list for CollageLoadTask; each onActivityResult branch replaces it before starting a
     * load.
     */
    private ArrayList<String> imagePaths;
    private TextView addStickersText;
    private DrawView drawView;
    private TextView addTextView;
    private TextView changePhotoView;
    private RelativeLayout parentDrawingLayout;
    /**
     * The frame bitmap fitted into drawView. The layout listener loads a frame only while this is
     * null, and onDestroy recycles it.
     */
    Bitmap currentBitmap;
    /**
     * Set in initViews before createTiledBackground and loadImageFromUri read it.
     */
    private Point windowSize;
    private TextView drawOnImageView, saveView;
    private ProgressDialog saveDialog;
    private String licenseUrl;
    /**
     * Read from the "filePathList" extra and indexed by frameIndex when a preset frame is used.
     */
    private ArrayList<String> filePaths;
    /**
     * Created only when null, so only the first CollageLoadTask run builds and shows it; later
     * runs find it non-null and skip that step.
     */
    private ProgressDialog loadingDialog = null;
    /**
     * Defaults to -1 from the intent; -1 also makes onBitmapReady build currentFrame from the
     * loaded bitmap.
     */
    private int frameIndex = 0;
    String sourceUrl = null;
    /**
     * Passed to FrameBuilder.create when the frame is built from a loaded bitmap.
     */
    private boolean keepOriginal = true;
    /**
     * Chooses the route for request 100: true sends the picked photo through CutActivity first,
     * false loads it straight into the frame.
     */
    boolean openCutAfterPick = true;
    public ColorPicker brushPanel;
    /**
     * Stays null until onDrawingObjectChanged fills it; openBrushPanel passes it to the
     * ColorPicker so the panel reopens with the last brush.
     */
    private BrushSettings brushSettings;
    private DrawingObject currentDrawingObject;
    /**
     * Copies of the current DrawingObject's values, refreshed on each change and used to fill
     * brushSettings.
     */
    private int brushColor, brushAlpha, brushSize, brushDensity, brushSoftness;
    /**
     * Looked up in openBrushPanel, so it is null until the first panel is made; onBackPressed uses
     * it only once brushPanel exists.
     */
    private RelativeLayout colorLayout;
    private View colorView;
    private View  freeHandLayout;
    private View bottomBar;
    /**
     * Holds one inflated row per file found in the BitmapCache root directory.
     */
    private LinearLayout cutImagesContainer;
    RelativeLayout pasteListLayout;
    private Point screenSize;
    /**
     * Mirrors whether pasteListLayout is open; onBackPressed and onTextureChoose both branch on
     * it, so every place that shows or hides the list also updates it.
     */
    private boolean pasteListVisible;
    /**
     * Thumbnails are requested at 150 by 150.
     */
    public ThumbnailLoader thumbLoader;


    /**
     * Loads the image bounded to a quarter of drawView's width and height, then adds it as a
     * BitmapSticker. Requests 102 and 1100 use this; a null decode adds nothing.
     */
    private void addStickerFromPath(String path) {
        Bitmap bitmap = BitmapLoader.loadScaledBitmap(this, drawView.getWidth() / 4, drawView.getHeight() / 4, true, null, path);
        if (bitmap != null) {
            BitmapSticker pasteDrawable = new BitmapSticker(bitmap, getResources());
            drawView.addObject(pasteDrawable);
            int position[] = new int[2];
            // Centers the sticker horizontally and moves it up by a third of its height from the
            // one-third line. For example, a 1200x900 view and a 300x150 bitmap give x = 600 - 150
            // = 450 and y = 300 - 50 = 250.
            position[0] = drawView.getWidth() / 2 - bitmap.getWidth() / 2;
            position[1] = drawView.getHeight() / 3 - bitmap.getHeight() / 3;
            drawView.applyColors(this,true,position);
            drawView.invalidate();
        }
    }

    private void resetPasteList(String selectedImage) {
        // Clears the old rows first, because loadPasteItems only appends and would otherwise
        // duplicate every entry.
        cutImagesContainer.removeAllViews();
        loadPasteItems();
    }

    /**
     * Finds the smallest box around every pixel whose value is not 0 and returns that crop. It
     * calls getPixel once per pixel, so the cost grows with width times height; SaveAndShareTask
     * runs it off the UI thread.
     */
    private Bitmap trimTransparentBorders(Bitmap bitmap) {
        int iWidth = bitmap.getWidth();
        int iHeight = bitmap.getHeight();
        int imgHeight = bitmap.getHeight();
        int imgWidth = bitmap.getWidth();
        final int TRANSPARENT_COLOR = 0;
        // Both minimums start at the far edge and both maximums start at 0, so the first pixel
        // with content sets all four bounds.
        int smallX = iWidth, smallY = iHeight, largeX = 0, largeY = 0;
        for (int i = 0; i < imgWidth; i++) {
            for (int j = 0; j < imgHeight; j++) {
                // Only the exact packed value 0 counts as empty, so a pixel with zero alpha but
                // any color bits set is treated as content.
                if (bitmap.getPixel(i, j) != TRANSPARENT_COLOR) {
                    if (smallY > j)  {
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
        // The result holds the last opaque row and column. For example, opaque pixels spanning
        // x=10..20 give a crop of columns 10..20.
        int width = largeX - smallX;
        // With no content at all, smallX stays at the width and largeX at 0, so width is negative
        // and the bitmap is returned as is. Content only one column wide or one row high also
        // gives 0 and returns the uncropped bitmap.
        int height = largeY - smallY;
        if (width > 0 && height > 0)
            return Bitmap.createBitmap(bitmap, smallX, smallY, width + 1, height + 1);
        else
            return bitmap;
    }

    /**
     * Lists the files in BitmapCache's root directory on a background thread, sorts them and hands
     * them to showPasteItems on the UI thread. A spinner that cannot be cancelled stays up for the
     * whole scan; onCreate and resetPasteList both start it.
     */
    private void loadPasteItems() {
        AsyncTask<String, Integer, ArrayList<FileEntry>> asyncTask = new AsyncTask<String, Integer, ArrayList<FileEntry>>() {
            ProgressDialog dialog;

            @Override
            protected ArrayList<FileEntry> doInBackground(String... params) {
                ArrayList<FileEntry> files = new ArrayList<>();
                File store = new File(BitmapCache.get(EditLandscapeScreen.this).rootPath);
                if (store.exists()) {
                    File[] imageFiles = store.listFiles();
                    for (int i = 0; i < imageFiles.length; i++) {
                        // Subdirectories are skipped; only plain files become rows.
                        if (imageFiles[i].isFile()) {
                            FileEntry ff = new FileEntry();
                            ff.setLastModified(imageFiles[i].lastModified());
                            ff.setPath(imageFiles[i].getAbsolutePath());
                            files.add(ff);
                        }
                    }
                }
                // The order comes from FileModifiedComparator working on each entry's lastModified
                // value.
                Collections.sort(files, new FileModifiedComparator());
                return files;
            }

            @Override
            protected void onPostExecute(ArrayList<FileEntry> fileEntries) {
                if (fileEntries != null) {
                    showPasteItems(fileEntries);
                }
                // The spinner is dismissed after the rows are added, so it covers the inflation as
                // well.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                super.onPostExecute(fileEntries);
            }

            @Override
            protected void onPreExecute() {
                // Runs on the UI thread before doInBackground, so the dialog is showing before the
                // scan starts.
                dialog = new ProgressDialog(EditLandscapeScreen.this);
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.setCancelable(false);
                dialog.setMessage(getString(R.string.txt_loading));
                dialog.show();
            }
        };
        asyncTask.execute();
    }

    /**
     * Returns one row per frame rect: center x, center y, the frame's width and height.
     */
    public static float[][] buildFrameRects() {

        // The row count follows getRects(), while the centers come from getCenters() at the same
        // index, so the centers list must be at least as long. Every row carries the same frame
        // width and height, whichever rect it belongs to.
        float[][] frameCoord = new float[currentFrame.getRects().size()][4];
        for (int i = 0; i < currentFrame.getRects().size(); i++) {
            frameCoord[i][0] = currentFrame.getCenters().get(i).getX();
            frameCoord[i][1] = currentFrame.getCenters().get(i).getY();
            frameCoord[i][2] = currentFrame.getFrameWidth();
            frameCoord[i][3] = currentFrame.getFrameHeight();
        }
        return frameCoord;
    }

    /**
     * Built from the local time down to the second plus ".png", so two saves within the same
     * second produce the same name.
     */
    public static String newImageFileName() {
        String result = "";
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        result += dateFormat.format(new Date());
        result += ".png";
        return result;
    }

    @Deprecated
    @SuppressLint("NewApi")
    private static Point getDisplaySize(final Display display) {
        // getSize fills the point in place. On devices that lack it, the NoSuchMethodError falls
        // back to the display's getWidth and getHeight.
        final Point point = new Point();
        try {
            display.getSize(point);
        } catch (java.lang.NoSuchMethodError ignore) { // Older device
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }

    private Bitmap captureDrawView() {
        // The view must already be laid out with a non-zero size, because Bitmap.createBitmap
        // rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(drawView.getWidth(), drawView.getHeight(), Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // draw renders everything drawView currently holds onto the new bitmap, at the view's own
        // size.
        drawView.draw(canvas);
        return bitmap;
    }

    public static int pickRandom(int[] values) {
        // Picks a uniform index; an empty array makes Random.nextInt throw
        // IllegalArgumentException.
        return values[new Random().nextInt(values.length)];
    }

    /**
     * Clears only the first slot whose view-space rect contains the tap point; a tap outside every
     * slot clears nothing.
     */
    private void clearFrameSlotAt(TouchState point) {
        List<RectF> slots = buildSlotRects();
        for (int i = 0; i < slots.size(); i++) {
            if (slots.get(i).contains(point.getX(), point.getY())) {
                drawView.clearFrameSlot(i);
                break;
            }
        }

    }

    /**
     * The frame rects mapped into view coordinates, in the frame's order.
     */
    private List<RectF> buildSlotRects() {
        List<RectF> slots = new ArrayList<RectF>();
        // Each row holds the slot's center; the width and height columns are not used here.
        float[][] centers = buildFrameRects();
        for (int i = 0; i < centers.length; i++) {
            float x = centers[i][0];
            float y = centers[i][1];
            // Rect sizes are multiplied by FrameScale.factor before centering, so the hit box
            // follows the scaled frame and not the raw rect.
            float width = currentFrame.getRects().get(i).width() * FrameScale.factor;
            // Example: center (500, 400), a 200x100 rect and a factor of 1.5 give 300x150, so the
            // rect is (350, 325, 650, 475) before mapping.
            float height = currentFrame.getRects().get(i).height() * FrameScale.factor;
            RectF rect = new RectF(x - (width / 2.0f), y - (height / 2.0f), x + (width / 2.0f), y + (height / 2.0f));
            // Uses drawView's current size, so the slots match the view only after layout.
            slots.add(mapToDrawRect(new Point(drawView.getWidth(), drawView.getHeight()), rect));
        }
        return slots;
    }

    /**
     * Paints the drawable repeated across a bitmap the size of the window. The resource must be a
     * bitmap drawable, or the cast throws ClassCastException; windowSize must also be set first.
     */
    protected Bitmap createTiledBackground(int resourceId) {
        BitmapDrawable bitmapDrawable;
        Rect rectangle = new Rect(0, 0, windowSize.x, windowSize.y);
        bitmapDrawable = (BitmapDrawable) getResources().getDrawable(resourceId);
        bitmapDrawable.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
        Bitmap bmp = Bitmap.createBitmap(rectangle.width(), rectangle.height(), Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        bitmapDrawable.setBounds(rectangle);
        bitmapDrawable.draw(canvas);
        return bmp;
    }

    private void initViews() {
        // parentDrawingLayout has to be found in onCreate before this runs, because the first
        // listener below is attached to it.
        drawView = (DrawView) findViewById(R.id.drawView);
        // getting the view when UI Loads
        parentDrawingLayout.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the default brush get set on one layout pass
                // only.
                parentDrawingLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // The default brush is red, size 15, normal style, with an alpha of 255 taken from
                // Color.RED.
                BrushBasic brush = new BrushBasic();
                brush.setColor(Color.RED);
                brush.setSize(15);
                brush.setStyle(BrushStyles.NORMAL);
                brush.setAlpha(Color.alpha(Color.RED));
                drawView.setDrawingObject(brush);
                drawView.invalidate();
            }
        });
        // Has to come before createTiledBackground, which sizes the texture from windowSize.
        windowSize = getDisplaySize(((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay());
        drawView.setFreHandDrawMode(false);
        drawView.setOnTapListener(this);
        drawView.setBrushSize(EditPreferences.getBrushSize(this));
        drawView.setDrawColor(Color.parseColor("#FFFFFF"));
        drawView.setOnButtonClickListener(this);
        addTextView = (TextView) findViewById(R.id.tv_addtext);
        drawOnImageView = (TextView) findViewById(R.id.tv_drawonimage);
        // A random texture from CategoryData.textureIds is chosen on each launch.
        int textureId = pickRandom(CategoryData.textureIds);
        Bitmap texture = createTiledBackground(textureId);
        drawView.setTexture(texture);
        drawView.invalidate();
        saveView = (TextView) findViewById(R.id.tv_save);
        changePhotoView = (TextView) findViewById(R.id.txtView_changephoto);

        addTextView.setOnClickListener(this);
        drawOnImageView.setOnClickListener(this);
        saveView.setOnClickListener(this);
        changePhotoView.setOnClickListener(this);

        // -1 means no preset frame. The frame then comes from sourceUrl, or from currentFrame,
        // through BitmapWorkerTask.
        frameIndex = getIntent().getIntExtra("frameindex", -1);
        // This listener stays registered, so it runs on every layout pass. The null check on
        // currentBitmap keeps the loading step to passes before a frame bitmap exists, while the
        // invalidate runs each time.
        drawView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (currentBitmap == null) {
                    // An index outside CategoryData.frames leaves currentFrame as it was.
                    if (frameIndex >= 0 && frameIndex < CategoryData.frames.size()) {
                        currentFrame = CategoryData.frames.get(frameIndex);
                    }
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    if (frameIndex != -1 && imageLoader.getDiskCache().get("file://" + filePaths.get(frameIndex)).exists()) {
                        String filePath = imageLoader.getDiskCache().get("file://" + filePaths.get(frameIndex)).getAbsolutePath();
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // A sample size of 1 decodes the frame at full resolution.
                        options.inSampleSize = 1;
                        currentBitmap = BitmapFactory.decodeFile(filePath, options);
                        drawView.fitBitmap(currentBitmap);
                    } else if (sourceUrl != null) {
                        // The decoded result comes back through onBitmapReady, which also builds
                        // currentFrame when frameIndex is -1.
                        new BitmapWorkerTask(EditLandscapeScreen.this, "file://" + sourceUrl, EditLandscapeScreen.this, false).execute();
                    } else if (frameIndex != -1) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 1;
                        currentBitmap = BitmapFactory.decodeFile(filePaths.get(frameIndex), options);
                        drawView.fitBitmap(currentBitmap);// Set the bitmap in to the BitmapContainer
                    } else if (currentFrame != null) {
                        new BitmapWorkerTask(EditLandscapeScreen.this, currentFrame.getImagePath(), EditLandscapeScreen.this, false).execute();
                    }
                }
                drawView.invalidate();
            }
        });
        freeHandLayout = (View) findViewById(R.id.layoutFreeHandDraw);
        bottomBar=(View) findViewById(R.id.bottombar);

    }

    /**
     * Decodes the image bounded to half the window width on both axes and adds it as a paste item
     * on the UI thread.
     */
    private boolean loadImageFromUri(Uri uri) {
        // Load Bitmap
        RectF bounds = new RectF(0, 0, windowSize.x / 2, windowSize.x / 2);
        RectF scaledBounds = new RectF(bounds);
        // For example, a 1080-wide window bounds the decode to 540 by 540. This method is called
        // from a background thread, so the view work below is posted to the UI thread.
        Bitmap bitmap = BitmapUtils.decodeSampledBitmap(this, uri, windowSize.x / 2, windowSize.x / 2);

        if (bitmap != null) {
            final Bitmap decodedBitmap = bitmap;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BitmapSticker pasteDrawable = new BitmapSticker(decodedBitmap, getResources());
                    drawView.addObject(pasteDrawable);
                    int position[] = new int[2];
                    position[0] = drawView.getWidth() / 2 - decodedBitmap.getWidth() / 2;
                    position[1] = drawView.getHeight() / 3 - decodedBitmap.getHeight() / 3;
                    drawView.applyColors(EditLandscapeScreen.this, true, position);
                }
            });
            // Returns true as soon as the sticker is posted, before it is actually added to
            // drawView.
            return true;
        } else {
            return false;
        }

    }

    /**
     * Inflates one row per entry. The row's id is the list index and its tag is the file path,
     * which the click handler reads back to find the file.
     */
    private void showPasteItems(ArrayList<FileEntry> items) {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < items.size(); i++) {
            RelativeLayout parentLayout = (RelativeLayout) layoutInflater.inflate(R.layout.layout_paste_item, null);
            parentLayout.setId(i);
            parentLayout.setTag(items.get(i).getPath());
            parentLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The loader is bounded by the screen size measured in onCreate.
                    StickerBitmapLoader bitmapLoader = new StickerBitmapLoader(EditLandscapeScreen.this, screenSize.x, screenSize.y);
                    // Closes the list, restores the bottom bar and clears the flag together, so a
                    // later back press does not try to close the list again.
                    pasteListLayout.setVisibility(View.GONE);
                    bottomBar.setVisibility(View.VISIBLE);
                    pasteListVisible = false;
                    String path = (String) v.getTag();
                    Bitmap bitmap = null;
                    // A row with an empty path adds nothing.
                    if (!TextUtils.isEmpty(path)) {
                        bitmap = bitmapLoader.loadBitmap(path, true);
                    }
                    if (bitmap != null) {
                        BitmapSticker pasteDrawable = new BitmapSticker(bitmap, getResources());
                        drawView.addObject(pasteDrawable);
                        int position[] = new int[2];
                        position[0] = drawView.getWidth() / 2 - bitmap.getWidth() / 2;
                        position[1] = drawView.getHeight() / 3 - bitmap.getHeight() / 3;
                        drawView.applyColors(EditLandscapeScreen.this,true,position);
                    }
                }
            });
            ImageView icon = (ImageView) parentLayout.findViewById(R.id.imageViewCategoryIcon);
            thumbLoader.loadThumbnail(items.get(i).getPath(), icon);
            cutImagesContainer.addView(parentLayout);
        }
    }

    /**
     * Returns null for a recycled bitmap. The FileNotFoundException from opening the stream goes
     * to the caller, while errors on flush or close are only printed.
     */
    private File saveBitmapToFile(Bitmap bitmap) throws FileNotFoundException {
        if (bitmap.isRecycled())
            return null;
        String path = BitmapCache.get(this).outputPath;
        // outputPath is joined directly to the name, so it must end with a separator for the file
        // to land inside that directory.
        path = path + newImageFileName();
        File f = new File(path);
        // Creates any missing parent directories so the stream can be opened.
        f.getParentFile().mkdirs();
        FileOutputStream fos = new FileOutputStream(f);
        // PNG is lossless, so Android ignores the quality value of 90 for this format.
        bitmap.compress(CompressFormat.PNG, 90, fos);
        try {
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return f;
    }

    private void saveAndShare(Bitmap bitmap) {
        new SaveAndShareTask(bitmap).execute();
    }

    /**
     * Runs the trim and the file write off the UI thread, then opens ShareActivity on success or
     * shows an error toast on failure.
     */
    public class SaveAndShareTask extends AsyncTask<Void, Void, Void> {

        Bitmap bitmap;
        /**
         * Becomes true only when saveBitmapToFile returned a file; onPostExecute branches on it.
         */
        boolean saved = false;
        private File savedFile;

        public SaveAndShareTask(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A recycled bitmap leaves saved false, so onPostExecute shows the error toast.
            if (bitmap.isRecycled())
                return null;
            // The field is replaced by the trimmed bitmap, which is what gets written and later
            // recycled.
            bitmap = trimTransparentBorders(bitmap);
            try {
                savedFile = saveBitmapToFile(bitmap);
                if (savedFile != null) {
                    saved = true;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // saveDialog is built once in onCreate and shown in onPreExecute.
            saveDialog.dismiss();
            if (saved) {
                Intent shareIntent = new Intent(EditLandscapeScreen.this,
                        ShareActivity.class);
                // ShareActivity gets the absolute path under the "imageUrl" extra, and finish then
                // closes this editor.
                shareIntent.putExtra("imageUrl", savedFile.getAbsolutePath());
                startActivity(shareIntent);
                finish();
            } else {
                Toast.makeText(EditLandscapeScreen.this, getString(R.string.txt_unable_to_save_fr_check_disk), Toast.LENGTH_LONG).show();
            }
            if (bitmap != null) {
                // Recycled after the file is written, and again whenever the save failed.
                bitmap.recycle();
                bitmap = null;
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            saveDialog.show();
        }

    }

    /**
     * Opens the single-pick gallery with request code 1, the same code the change-photo picker
     * uses, so its result goes to the case-1 branch, which reads data.getData().
     */
    private void openGalleryPicker() {
        Intent i = new Intent(this, GalleryTabActivity.class);
        i.putExtra("launchNumber", MainActivity.launchNumber);
        i.putExtra(GalleryConstants.TITLE, getString(R.string.select_image_for_free_collage));
        i.putExtra(GalleryConstants.ENABLE_SEARCH, true);
        i.putExtra(GalleryConstants.ENABLE_CAMERA, true);
        i.putExtra(GalleryConstants.SEARCH_ICON, R.drawable.ic_search);
        i.putExtra(GalleryConstants.TAB_SELECTED_BACKGROUND, R.drawable.tab_selectbackground_selected);
        i.putExtra(GalleryConstants.SUBTAB_BACKGROUND, R.drawable.bg_subtabs);
        i.putExtra(GalleryConstants.TOP_BAR, R.drawable.topbar);
        i.putExtra(GalleryConstants.MULTI_SELECT, false);
        startActivityForResult(i, 1);
    }

    /**
     * Shows an options dialog for a tapped CollageImage, BitmapSticker or TextSticker; a null tap
     * is ignored. For each of the three types only choice 0 acts, by removing the object. Any
     * other type gets a dialog with only a title.
     */
    @Override
    public void onItemTap(final Object item, final TouchState point) {
        if (item == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.txt_choose_your_option));
        if (item instanceof CollageImage) {
            String options[] = getResources().getStringArray(R.array.Options1);
            builder.setItems(options, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        drawView.removeObject(item);
                        if (item instanceof CollageImage) {
                            // Also clears the frame slot under the tap point, so a later photo
                            // load can fill it.
                            clearFrameSlotAt(point);
                        }
                        drawView.invalidate();
                    }
                }
            });
        } else if (item instanceof BitmapSticker) {
            String options[] = getResources().getStringArray(R.array.Options1);
            builder.setItems(options, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        drawView.removeObject(item);
                        drawView.invalidate();
                    }
                }
            });
        } else if (item instanceof TextSticker) {
            String options[] = getResources().getStringArray(R.array.Options1);
            builder.setItems(options, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        drawView.removeObject(item);
                        if (item instanceof TextSticker) {
                            drawView.invalidate();
                        }

                    }
                }
            });
        }
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Drag, move, select and release events from DrawView need no action on this screen.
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

    /**
     * Called with BitmapWorkerTask's result. A null bitmap closes the screen; otherwise the frame
     * is fitted into drawView.
     */
    @Override
    public void onBitmapReady(Bitmap loadedBitmap) {
        if (loadedBitmap != null) {
            currentBitmap = loadedBitmap;
            drawView.fitBitmap(currentBitmap);
            drawView.invalidate();
            if (frameIndex == -1) {
                // With no preset frame, the frame layout is built from the loaded bitmap's size,
                // sourceUrl and keepOriginal.
                currentFrame = FrameBuilder.create(this, loadedBitmap.getWidth(), loadedBitmap.getHeight(), sourceUrl, keepOriginal);
            }
        } else {
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        // An open brush panel, free-hand bar or paste list is closed; only a press with none of
        // them open closes the screen.
        boolean panelShown = brushPanel != null && brushPanel.isShowing();
        if (panelShown) {
            // An open panel is removed from colorLayout and dismissed, and the layout stops taking
            // clicks.
            colorLayout.removeView(drawView);
            brushPanel.dismiss();
            colorLayout.setClickable(false);

        } else if(brushPanel != null){
            // A panel that exists but is hidden handles the back press itself.
            brushPanel.handleBackPressed();

        }

        // isShown is true only when the layout and all its parents are visible.
        if(freeHandLayout.isShown()) {
            drawView.setFreHandDrawMode(false);
            freeHandLayout.setVisibility(View.GONE);
            bottomBar.setVisibility(View.VISIBLE);
        }else if (pasteListVisible){
            bottomBar.setVisibility(View.VISIBLE);
            pasteListLayout.setVisibility(View.GONE);
            pasteListVisible = false;
        } else if (!panelShown) {
            // An ad is shown, when one is ready, just before the screen closes.
            if (AdManager.isAdReady(getApplication())) {
                AdManager.showAd();
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the id of the view that was clicked. Text art returns through request
        // 1100, the cut and open-image pickers through request 100, and the change-photo picker
        // through request 1.
        switch (view.getId()) {
            case R.id.tv_addtext:
                // Free-hand mode is turned off so touches go back to moving objects while the text
                // art screen is open.
                drawView.setFreHandDrawMode(false);

                Intent intent = new Intent(this, TextArtLibActivity.class);
                intent.putExtra(TextArtConstants.ENABLE_SAVE, false);
                intent.putExtra(TextArtConstants.TEXTURE, R.drawable.texture_1);
                intent.putExtra(TextArtConstants.DONE_ICON, R.drawable.ic_done);
                intent.putExtra(TextArtConstants.BACK_ICON, R.drawable.ic_back);
                intent.putExtra(TextArtConstants.TAB_SELECTED_BACKGROUND, R.drawable.tab_selectbackground_selected);
                intent.putExtra(TextArtConstants.TAB_BACKGROUND, R.drawable.tab_selectbackground_selected);
                intent.putExtra(TextArtConstants.ENABLE_SHARE, false);
                intent.putExtra(TextArtConstants.SEEKBAR_THUMB, R.drawable.thumb);
                intent.putExtra(TextArtConstants.SEEKBAR_BACKGROUND, R.drawable.bg_seekbar);
                intent.putExtra(TextArtConstants.MAIN_BACKGROUND, R.drawable.bg_main);
                // The result comes back with a "textimgurl" extra and is added through
                // addStickerFromPath.
                startActivityForResult(intent, 1100);

                break;
            case R.id.tv_drawonimage:
                // Free-hand mode hides the bottom bar, shows the drawing bar and opens the brush
                // panel.
                drawView.setFreHandDrawMode(true);
                bottomBar.setVisibility(View.GONE);
                freeHandLayout.setVisibility(View.VISIBLE);
                drawView.setFreHandDrawMode(true);
                openBrushPanel();
                break;
            case R.id.tv_save:
                pasteListLayout.setVisibility(View.GONE);
                drawView.setFreHandDrawMode(false);
                // With nothing added yet, a toast asks for a sticker and nothing is saved.
                if (!drawView.hasObjects()) {
                    // Image not even added
                    Toast.makeText(this, getString(R.string.msg_pls_add_sticker), Toast.LENGTH_SHORT).show();
                } else {
                    Bitmap bitmap = captureDrawView();
                    saveAndShare(bitmap);
                }
                break;
            case R.id.txtView_changephoto:
                // Targets the photos app package named in the code when it is installed and not
                // turned off in Prefs; otherwise any app that handles image content is used. If no
                // activity resolves, nothing happens.
                if (AppUtils.isPackageInstalled(getApplicationContext(), "com.google.android.apps.photos") && !Prefs.isGooglePhotosDisabled(EditLandscapeScreen.this)) {
                    Intent picturePickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    picturePickerIntent.setPackage("com.google.android.apps.photos");
                    picturePickerIntent.setType("image/*");
                    if (picturePickerIntent.resolveActivity(getPackageManager()) != null) {
                        startActivityForResult(picturePickerIntent, 1); // Changing the image
                    }
                } else {
                    Intent picturePickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    picturePickerIntent.setType("image/*");
                    if (picturePickerIntent.resolveActivity(getPackageManager()) != null) {
                        startActivityForResult(picturePickerIntent, 1); // Changing the image
                    }
                }
                break;
            case R.id.imageViewUndoClick:
                // Undo and redo switch free-hand mode back on before acting on the strokes.
                drawView.setFreHandDrawMode(true);
                drawView.undo();
                break;
            case R.id.imageViewRedoClick:
                drawView.setFreHandDrawMode(true);
                drawView.redo();
                break;
            case R.id.imageViewColorbtn:
                drawView.setFreHandDrawMode(true);
                openBrushPanel();
                break;
            case R.id.imageViewDoneClick:
                // Leaves free-hand mode and brings back the bottom bar.
                bottomBar.setVisibility(View.VISIBLE);
                drawView.setFreHandDrawMode(false);
                if (freeHandLayout.isShown()) {
                    freeHandLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.imageViewAddCut:
                // true sends the picked photo to CutActivity through request 100, and the cut
                // result then comes back as request 20.
                openCutAfterPick = true;
                Intent i = new Intent(this, GalleryTabActivity.class);
                i.putExtra("launchNumber", MainActivity.launchNumber);
                i.putExtra(GalleryConstants.TITLE, getString(R.string.select_image_for_free_collage));
                i.putExtra(GalleryConstants.ENABLE_SEARCH, true);
                i.putExtra(GalleryConstants.ENABLE_CAMERA, true);
                i.putExtra(GalleryConstants.SEARCH_ICON, R.drawable.ic_search);
                i.putExtra(GalleryConstants.TAB_SELECTED_BACKGROUND, R.drawable.tab_selectbackground_selected);
                i.putExtra(GalleryConstants.SUBTAB_BACKGROUND, R.drawable.bg_subtabs);
                i.putExtra(GalleryConstants.TOP_BAR, R.drawable.topbar);
                i.putExtra(GalleryConstants.MULTI_SELECT, false);
                startActivityForResult(i, 100);
                break;
            case R.id.imageViewOpenImage:
                pasteListLayout.setVisibility(View.GONE);
                pasteListVisible=false;
                // false makes request 100 load the picked photo straight into the frame, with no
                // cutting step.
                openCutAfterPick = false;
                Intent i1 = new Intent(this, GalleryTabActivity.class);
                i1.putExtra("launchNumber", MainActivity.launchNumber);
                i1.putExtra(GalleryConstants.TITLE, getString(R.string.txt_select_image_for_frame_collage));
                i1.putExtra(GalleryConstants.ENABLE_SEARCH, true);
                i1.putExtra(GalleryConstants.ENABLE_CAMERA, true);
                i1.putExtra(GalleryConstants.SEARCH_ICON, R.drawable.ic_search);
                i1.putExtra(GalleryConstants.TAB_SELECTED_BACKGROUND, R.drawable.tab_selectbackground_selected);
                i1.putExtra(GalleryConstants.SUBTAB_BACKGROUND, R.drawable.bg_subtabs);
                i1.putExtra(GalleryConstants.TOP_BAR, R.drawable.topbar);
                i1.putExtra(GalleryConstants.MULTI_SELECT, false);
                startActivityForResult(i1, 100);
                break;

        }

    }
    /**
     * Closes the paste list the same way a row click does: it hides the list, shows the bottom bar
     * and clears the flag.
     */
    public void onClickDoneCut(View v)
    {
        pasteListLayout.setVisibility(View.GONE);
        bottomBar.setVisibility(View.VISIBLE);
        pasteListVisible = false;
    }

    /**
     * Acts only on RESULT_OK with a non-null data intent, then branches on the request code.
     * Request 0 expects a serializable "list" extra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 0:
                    imagePaths = (ArrayList<String>) data.getSerializableExtra("list");
                    new CollageLoadTask().execute();
                    break;

                case 1:
                    if (resultCode == RESULT_OK && data!=null) {
                        Uri imageUri = data.getData();
                        if(imageUri != null) {
                            // Decodes the picked image in the background and adds it as a sticker;
                            // any exception becomes false and shows a "cannot load" toast.
                            new AsyncTask<Uri, Integer, Boolean>() {

                                ProgressDialog pDialog;

                                @Override
                                protected Boolean doInBackground(Uri... args) {
                                    try {
                                        return loadImageFromUri(args[0]);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    return false;
                                }

                                @Override
                                protected void onPostExecute(Boolean result) {
                                    pDialog.dismiss();
                                    drawView.invalidate();
                                    if (!result) {
                                        Toast.makeText(EditLandscapeScreen.this, getString(R.string.image_cannot_loaded), Toast.LENGTH_LONG).show();
                                    }
                                }

                                @Override
                                protected void onPreExecute() {
                                    pDialog = new ProgressDialog(EditLandscapeScreen.this);
                                    pDialog.setMessage(getString(R.string.txt_loading_pic_in_fr));
                                    pDialog.setCancelable(false);
                                    pDialog.show();
                                }
                            }.execute(imageUri);
                        }
                    }
                    break;

                case 20:
                    imagePaths = new ArrayList<String>();
                    String path = data.getStringExtra("path");
                    if (path != null) {
                        // When the cut screen asks for advanced edit, the path goes to
                        // EditActivity, which returns through request 30.
                        if (data.getBooleanExtra("open advance edit", false)) {
                            Intent editIntent = new Intent(this, EditActivity.class);
                            editIntent.putExtra("editimagepath", path);
                            editIntent.putExtra("result return", true);
                            startActivityForResult(editIntent, 30);
                        } else {
                            // Reloads the paste strip so the new cut file appears there, then
                            // loads that single path into the frame.
                            resetPasteList(path);
                            imagePaths.add(path);
                            if (imagePaths != null) {
                                new CollageLoadTask().execute();
                            }
                        }
                    } else {
                        // Without a single path, a list under "image_list" is loaded instead.
                        imagePaths = data.getStringArrayListExtra("image_list");
                        if (imagePaths != null) {
                            new CollageLoadTask().execute();
                        }

                    }
                    break;
                case 30:
                    imagePaths = new ArrayList<String>();
                    String editedPath = data.getStringExtra("path");
                    if (editedPath != null) {
                        resetPasteList(editedPath);
                        imagePaths.add(editedPath);
                        if (imagePaths != null) {
                            new CollageLoadTask().execute();
                        }
                    } else {
                        imagePaths = data.getStringArrayListExtra("image_list");
                        if (imagePaths != null) {
                            new CollageLoadTask().execute();
                        }
                    }
                    break;

                case 100:
                    imagePaths = new ArrayList<String>();

                    if (resultCode == RESULT_OK && data != null) {
                        String pathcut = data.getStringExtra("path");

                        // The licence extra is passed on to CutActivity only when the gallery
                        // returned one.
                        if (openCutAfterPick) {
                            Intent cutIntent = new Intent(EditLandscapeScreen.this, CutActivity.class);
                            cutIntent.putExtra("result return", true);
                            cutIntent.putExtra("iscut", true);
                            cutIntent.putExtra("url", pathcut);
                            if (data.getStringExtra("licence") != null) {
                                cutIntent.putExtra("licence", data.getStringExtra("licence"));
                            }
                            startActivityForResult(cutIntent, 20);
                        } else {
                            imagePaths.add(pathcut);
                            if (imagePaths != null) {
                                new CollageLoadTask().execute();
                            }
                        }
                    }
                    break;
                case 102:
                    String path2 = data.getStringExtra("path");
                    if (path2 != null) {
                        addStickerFromPath(path2);
                    }
                    break;
                case 1100:
                    String imgpath = data.getStringExtra("textimgurl");

                    if (imgpath != null) {
                        addStickerFromPath(imgpath);
                    }
                    break;
                case 1001:
                    // Request 1001 carries the paths chosen in StickerCategoryActivity.
                    final ArrayList<String> stickerPaths = data.getStringArrayListExtra("StickerpathList");
                    // Stickers are decoded inside doInBackground and added to drawView on the UI
                    // thread. The invalidate happens only in onPostExecute.
                    new AsyncTask<Void, Void, Void>() {

                        ProcessDialog loader;

                        @SuppressLint("WrongThread")
                        @Override
                        protected Void doInBackground(Void... params) {
                            if (stickerPaths != null) {
                                ImageLoader imageLoader = ImageLoader.getInstance();
                                for (int i = 0; i < stickerPaths.size(); i++) {
                                    // loadImageSync blocks the background thread for each sticker.
                                    // Each sticker is posted to the UI thread separately, so they
                                    // are added one after another as they finish decoding.
                                    final Bitmap bitmapLocal = imageLoader.loadImageSync(stickerPaths.get(i));
                                    if (bitmapLocal != null) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                BitmapSticker pasteDrawable = new BitmapSticker(bitmapLocal, getResources());
                                                drawView.addObject(pasteDrawable);
                                                int position[] = new int[2];
                                                position[0] = drawView.getWidth() / 2 - bitmapLocal.getWidth() / 2;
                                                position[1] = drawView.getHeight() / 3 - bitmapLocal.getHeight() / 3;
                                                drawView.applyColors(EditLandscapeScreen.this, true, position);
                                            }
                                        });
                                    }
                                }
                            }

                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            // The ProcessDialog made in onPreExecute is dismissed here, after
                            // every decode has finished.
                            loader.dismiss();
                            drawView.invalidate();
                            super.onPostExecute(result);
                        }

                        protected void onPreExecute() {
                            loader = new ProcessDialog(EditLandscapeScreen.this);
                            super.onPreExecute();
                        }
                    }.execute();
                    break;
            }
        }

    }

    /**
     * Toggles the paste list. Opening it hides the bottom bar; closing it here hides only the
     * list.
     */
    public void onTextureChoose(View view) {
        if(pasteListVisible){
            pasteListLayout.setVisibility(View.GONE);
            pasteListVisible = false;
        } else {
            bottomBar.setVisibility(View.GONE);
            pasteListLayout.setVisibility(View.VISIBLE);
            pasteListVisible = true;
        }
    }

    /**
     * Both arguments are ignored: any DrawView button opens the gallery on request 1, so the
     * picked image arrives as a sticker.
     */
    @Override
    public void onButtonClick(int selectedButton, int buttonId) {
        // Gallery request
        openGalleryPicker();
    }

    /**
     * Decodes each path at 300x300 into a non-editable in-frame CollageImage; they are added and
     * put into the frame's slots on the UI thread. Any exception returns 0, which closes the
     * screen.
     */
    class CollageLoadTask extends AsyncTask<Void, Void, Integer> {
        /**
         * Filled on the background thread and read only in onPostExecute, after doInBackground has
         * returned.
         */
        private final ArrayList<CollageImage> items = new ArrayList<CollageImage>();

        @Override
        protected Integer doInBackground(Void... params) {
            if (imagePaths != null) {
                try {
                    Bitmap coverBitmap = null;
                    Resources res = getResources();
                    for (int i = 0; i < imagePaths.size(); i++) {
                        if (i < imagePaths.size()) {
                            // Each photo is decoded within 300 by 300.
                            coverBitmap = BitmapLoader.loadBitmap(getBaseContext(), imagePaths.get(i), 300, 300);
                        } else {
                            coverBitmap = null;
                        }
                        CollageImage item = new CollageImage(coverBitmap, res);
                        item.setImagePath(imagePaths.get(i));
                        item.setSticker(false);
                        // Marked as a frame image rather than a sticker, so arrangeFrameImages can
                        // place it in a slot.
                        item.setFrameImage(true);

                        items.add(item);

                    }

                } catch (Exception ex) {
                    return 0;
                }
            }

            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The dialog is dismissed but stays non-null, so later runs do not show it again.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            try {
                for (CollageImage item : items) {
                    drawView.addObject(item);
                }
                // Fails when currentFrame is null or drawView has no bitmap, because
                // buildSlotRects needs both; the exception sets result to 0, which shows a toast
                // and closes the screen.
                drawView.arrangeFrameImages(getBaseContext(), buildSlotRects());
            } catch (Exception ex) {
                result = 0;
            }
            if (result == 0) {
                Toast.makeText(EditLandscapeScreen.this, getString(R.string.txt_unable_to_create_collage), Toast.LENGTH_SHORT).show();
                finish();
            } else {
                drawView.invalidate();
            }

        }

        @Override
        protected void onPreExecute() {
            if (loadingDialog == null) {
                loadingDialog = new ProgressDialog(EditLandscapeScreen.this);
                loadingDialog.setCancelable(false);
                loadingDialog.setTitle(getString(R.string.txt_please_Wait));
                loadingDialog.show();
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The setup order matters: the layout and dialogs come first, the intent extras are read
        // before initViews because its layout listener uses sourceUrl and filePaths, and
        // windowSize is measured inside initViews.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_screen);
        thumbLoader = new ThumbnailLoader(this, 150, 150);
        addStickersText = (TextView) findViewById(R.id.tv_addStickers);
        saveDialog = new ProgressDialog(this);
        saveDialog.setMessage(getString(R.string.txt_saving_image));
        saveDialog.setCancelable(false);
        parentDrawingLayout = (RelativeLayout) findViewById(R.id.parent_drawing_screen);
        addStickersText.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The picker opens once a touch, on its first finger down.
                if (event.getAction() != MotionEvent.ACTION_DOWN) {
                    return false;
                }
                drawView.setFreHandDrawMode(false);
                Intent i = new Intent(EditLandscapeScreen.this, StickerCategoryActivity.class);
                i.putExtra("back_button", R.drawable.ic_back);
                i.putExtra("done_button", R.drawable.ic_done);
                i.putExtra("top_bar", R.drawable.bg_searchbar);
                startActivityForResult(i, 1001);
                // Returning false leaves the touch unconsumed, so the view still gets its own
                // handling.
                return false;
            }
        });

        Intent in = getIntent();
        licenseUrl = in.getStringExtra("license");
        sourceUrl = in.getStringExtra("url");
        // The launching intent must carry extras, because getExtras is dereferenced here.
        filePaths = in.getExtras().getStringArrayList("filePathList");
        if (licenseUrl == null) {
            // Without a license, the license view is hidden and showPhotoLicense does nothing.
            findViewById(R.id.licenseView).setVisibility(View.GONE);
        }
        pasteListLayout = (RelativeLayout) findViewById(R.id.layoutPasteList);
        cutImagesContainer = (LinearLayout) findViewById(R.id.containerCutImages);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Measured before the paste rows can be clicked, because their handler sizes
        // StickerBitmapLoader from it.
        screenSize = getDisplaySize(wm.getDefaultDisplay());
        loadPasteItems();
        initViews();

        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd();
        }
    }

    @Override
    protected void onDestroy() {
        // Resets the text defaults and opacity in EditPreferences so the next session starts from
        // the same values.
        EditPreferences.setDefaultText(this, "Northwind");
        EditPreferences.setTextColor(this, Color.WHITE);
        EditPreferences.setStyleIndex(this, 0);
        EditPreferences.saveOpacity(this, 0);
        if (currentBitmap != null) {
            currentBitmap.recycle();
            currentBitmap = null;
        }
        // Releases drawView's resources after the frame bitmap has been recycled.
        drawView.release();
        super.onDestroy();
    }

    /**
     * Called with the tapped view, which is ignored; the license screen opens only when the intent
     * supplied a license.
     */
    public void showPhotoLicense(View v) {
        if (licenseUrl != null) {
            Intent licenseIntent = new Intent(this, PhotoLicenseActivity.class);
            licenseIntent.putExtra("license", licenseUrl);
            startActivity(licenseIntent);
        }
    }

    /**
     * item must be a DrawingObject, or the cast throws ClassCastException. Its values are copied
     * into a new BrushSettings, which the next openBrushPanel call hands to the ColorPicker.
     */
    @Override
    public void onDrawingObjectChanged(Object item) {
        if (item != null) {
            drawView.setDrawingObject(item);
            currentDrawingObject = (DrawingObject) item;
            brushColor = currentDrawingObject.getColor();
            brushAlpha = currentDrawingObject.getAlpha();
            brushSize = (int) currentDrawingObject.getSize();
            brushDensity = currentDrawingObject.getDensity();
            brushSoftness = currentDrawingObject.getSoftness();
            brushSettings = new BrushSettings();
            brushSettings.setColor(brushColor);
            brushSettings.setAlpha(brushAlpha);
            brushSettings.setSize(brushSize);
            brushSettings.setDensity(brushDensity);
            brushSettings.setSoftness(brushSoftness);
        }
    }

    /**
     * Maps a rect from frame-bitmap coordinates to view coordinates. It scales by the drawable
     * area, which is the window minus twice the image inset, divided by the bitmap size. For
     * example, with a 1080 window, a 40 inset and a 1000px bitmap, widthRatio is 1.0.
     */
    public RectF mapToDrawRect(Point windowSize, RectF orgRect) {
        RectF destinationRect = new RectF();
        // drawView must already hold a bitmap, or the size reads below fail.
        Bitmap bmp = drawView.getBitmap();
        float viewWidth = windowSize.x;
        float viewHeight = windowSize.y;
        int bigBmpHeight = bmp.getHeight();
        int bigBmpWidth = bmp.getWidth();
        float insetTop = drawView.getFrameRect().top;
        float insetLeft = drawView.getFrameRect().left;
        // The drawable height is truncated to an int before dividing. For example, a view 900 high
        // with a top inset of 25.4 gives 849.2, which becomes 849, so the ratio is 849 divided by
        // the bitmap height.
        float heightRatio = (int) (viewHeight - insetTop * 2) * 1.0f / bigBmpHeight * 1.0f;
        float widthRatio = (int) (viewWidth - insetLeft * 2) * 1.0f / bigBmpWidth * 1.0f;
        // Each edge is scaled first, then shifted by the inset. With the doc example's ratio of
        // 1.0 and inset of 40, a left edge of 100 maps to 140.
        float destinationLeft = orgRect.left * widthRatio + insetLeft;
        float destinationRight = orgRect.right * widthRatio + insetLeft;
        float destinationTop = orgRect.top * heightRatio + insetTop;
        float destinationBottom = orgRect.bottom * heightRatio + insetTop;
        destinationRect.set(destinationLeft, destinationTop, destinationRight, destinationBottom);
        return destinationRect;
    }

    /**
     * An open panel is closed; otherwise a new panel is created and shown.
     */
    public void openBrushPanel() {
        if (brushPanel != null && brushPanel.isShowing()) {
            colorLayout.removeView(drawView);
            brushPanel.dismiss();
            return;
        }

        // Open brush options
        brushPanel = new ColorPicker(this, ColorPrefs.getColor(this), true, new ColorPicker.OnColorPickerListener() {

            @Override
            public void onColorSelected(ColorPicker dialog, int color) {
                // The chosen color is saved so the next panel opens with it.
                ColorPrefs.saveColor(EditLandscapeScreen.this, color);
                colorLayout.setClickable(false);
            }

            @Override
            public void onCancel(ColorPicker dialog) {
                colorLayout.setClickable(false);
            }
        }, this, brushSettings);

        colorView = brushPanel.getView();
        colorLayout = (RelativeLayout) findViewById(R.id.colorRelative);
        // The panel's view is added to colorLayout each time a new panel is made.
        colorLayout.addView(colorView);

        brushPanel.show();
        // colorLayout takes clicks while the panel is showing; both picker callbacks turn that off
        // again.
        colorLayout.setClickable(true);
    }

}
