/*
 * Runs a cover-image editor whose canvas (ViewFacebookCover) is fitted to an 851 by 315 shape, on
 * which photos, stickers, text-art images, a tiled background texture and freehand strokes are
 * layered. Each added source goes out through startActivityForResult under its own request code,
 * and onActivityResult sends it to a worker task or adds it directly. Fields carry state between
 * these steps: selectedItem and pendingSavePath link the filter dialog to the filtered result, and
 * stickerPaths and selectedUris feed the loading tasks. Saving captures the canvas, trims
 * transparent borders, scales to 851 by 315, writes a PNG and opens the share screen. The canvas
 * must be laid out before anything reads its size, which onCreate ensures through a one-shot
 * layout listener.
 */
package com.km.photos.facebookcover;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.km.drawonphotolib.ColorPicker;
import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.drawonphotolib.brushstyles.DrawingObjectListener;
import com.km.drawonphotolib.drawing.DrawingObject;
import com.km.drawonphotolib.brushes.BrushBasic;
import com.km.drawonphotolib.settings.BrushSettings;
import com.km.gallerywithstickerlibrary.sticker.StickerCategoryActivity;
import com.km.photos.cutcollage.AppUtils;
import com.km.photos.cutcollage.BitmapUtils;
import com.km.photos.cutcollage.Prefs;
import com.km.photos.cutcollage.R;
import com.km.photos.cutcollage.ShareActivity;
import com.km.photos.cutcollage.framescollages.ColorPrefs;
import com.km.photos.cutcollage.framescollages.TouchTracker.TouchState;
import com.km.photos.cutcollage.freecollage.util.RoundedImageView;
import com.km.photos.cutcollage.k.BitmapSticker;
import com.km.photos.facebookcover.touch.ShapeItem;
import com.km.photos.facebookcover.touch.TextItem;
import com.km.photos.facebookcover.utils.BitmapLoader;
import com.km.photos.facebookcover.utils.EffectSettings;
import com.km.photos.facebookcover.effects.EffectsActivity;
import com.km.textartlib.TextArtLibActivity;
import com.km.textartlib.TextArtConstants;

import com.dexati.adclient.AdManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import lib.image.cache.BitmapCache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Random;

/**
 * Serves as the click handler for the tool buttons, the tap listener of the canvas and the
 * listener the colour panel reports brush changes to, so all three kinds of event meet in this one
 * instance.
 */
public class FacebookCoverActivity extends AppCompatActivity implements View.OnClickListener,
        ViewFacebookCover.OnTapListener, DrawingObjectListener {

    /**
     * Built from EffectSettings.appFolder in onCreate, where the folder is created when it does
     * not exist yet.
     */
    private static File coverDir;
    /**
     * Stays null until toggleDrawingPanel first runs, which is why onBackPressed checks it before
     * use; each toggle that opens the panel replaces it with a new picker.
     */
    public ColorPicker drawingHelper;
    private SeekBar brushSeekBar;
    private Context context;
    /**
     * Set only by the seek bar listener, which clamps it to 10..50; it stays 0 until the user
     * first moves the bar.
     */
    private int brushSize;
    /**
     * Only the colour button assigns it, setting it to false.
     */
    private boolean textColorMode;
    private LinearLayout brushSizeBar;
    private View freehandBar;
    private View textureOptionsView;
    private LinearLayout textureContainer;
    private Point screenSize;
    /**
     * Output path given to EffectsActivity; the result of request 200 loads the filtered image
     * from it and then resets it to null.
     */
    String pendingSavePath;
    private ProgressDialog saveDialog;
    /**
     * Resource id of the current background texture: picked at random in onCreate, replaced on a
     * texture tap, and sent to the text-art screen.
     */
    private int textureId;
    /**
     * These five values mirror the last brush reported by onDrawingObjectChanged and are used only
     * to build drawingSettings.
     */
    private int strokeColor;
    private int strokeAlpha;
    private int strokeWidth;
    private int strokeSoftness;
    private int strokeDensity;
    private RelativeLayout colorLayout;
    private View colorView;
    /**
     * Given to each new ColorPicker so it opens with the last brush; it stays null until
     * onDrawingObjectChanged first receives a brush.
     */
    private BrushSettings drawingSettings;
    private DrawingObject drawingObject;
    private ImageView showToolsButton;
    private RelativeLayout parentLayout;
    private RelativeLayout hintLayout;
    private LinearLayout bottomBar;
    private ViewFacebookCover canvasView;
    /**
     * Last item tapped on the canvas; the result of request 200 finds the item to update by
     * comparing against it with equals.
     */
    private Object selectedItem;
    /**
     * Filled from the sticker screen's result just before StickerLoadTask starts, which reads it
     * on its worker thread.
     */
    private ArrayList<String> stickerPaths;
    private ProgressDialog loadingDialog;
    /**
     * This and scaledWidth hold the canvas size computed by fitCanvasToSize.
     */
    private float scaledHeight;
    private float scaledWidth;
    /**
     * Created near the end of onCreate; LoadPhotosTask shows it without a null check, so photo
     * loading depends on onCreate having finished.
     */
    private ProgressDialog imageProgressDialog = null;
    // Google AdView
    com.google.android.gms.ads.AdView adView = null;

    /**
     * Decodes the file at full size and adds it as a BitmapSticker. The offset passed on places it at
     * the canvas centre. A file that fails to decode is skipped silently.
     */
    private void addPhotoFromPath(String path) {
        Bitmap bmp = BitmapFactory.decodeFile(path);
        if (bmp != null) {
            BitmapSticker item = new BitmapSticker(bmp, getResources());
            canvasView.addImage(item);
            // Offsets centre the bitmap: a 200 px wide bitmap on an 800 px canvas gives cx = 400 -
            // 100 = 300, and a bitmap larger than the canvas gives a negative offset.
            int cx = (canvasView.getWidth() / 2) - (bmp.getWidth() / 2);
            int cy = (canvasView.getHeight() / 2) - (bmp.getHeight() / 2);
            canvasView.placeImage(this, true, new int[]{cx, cy});
            canvasView.invalidate();
        }
    }

    /**
     * Writes a photo as it was decoded to the temporary folder and returns its path, or null when
     * it cannot be written.
     */
    private String savePhoto(Bitmap photo) {
        File folder = new File(EffectSettings.tempFolder(this));
        // mkdirs reports false when the folder already exists, so its result is not checked; a
        // folder that truly cannot be made shows up as an IOException below.
        folder.mkdirs();
        try {
            // createTempFile adds a unique part between the "photo" prefix and the ".jpeg" suffix,
            // so repeated calls do not overwrite one another.
            File file = File.createTempFile("photo", ".jpeg", folder);
            // try-with-resources closes the stream even if compress throws.
            try (FileOutputStream out = new FileOutputStream(file)) {
                photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            // A null return becomes the photo item's path, so that item has no file for the
            // effects screen to read.
            return null;
        }
    }

    /**
     * Rebuilds the topmost canvas item when it is a TextItem, keeping its font, size and style but
     * taking the given text and colour; a null text or a colour of 0 keeps the old value. An empty
     * list, or a top item of any other type, leaves the canvas unchanged.
     */
    private void placeRandomText(String text, int color) {
        Random random = new Random();
        int width = screenSize.x;
        int mw = (int) (width * 0.25D);
        int height = screenSize.y;
        int mh = (int) (height * 0.25D);
        // x falls in [mw, width - 100): on a 1080 px wide screen, mw = 270 and the bound is 710,
        // so x runs from 270 to 979. nextInt throws IllegalArgumentException if the bound is not
        // positive, which happens on screens about 133 px wide or less.
        int x = mw + random.nextInt(width - mw - 100);
        int y = mh + random.nextInt(height - mh - 100);
        Resources res = this.getResources();
        if (canvasView.getImages().size() > 0) {
            Object object = canvasView.getImages().get(canvasView.getImages().size() - 1);
            if (object instanceof TextItem) {
                TextItem oldTextItem = (TextItem) object;
                if (color == 0)
                    color = oldTextItem.getTextPaint().getColor();
                if (text == null)
                    text = oldTextItem.getText();
                String fontPath = oldTextItem.getFontName();
                String hexColor = colorToHex(color);
                int size = (int) oldTextItem.getTextPaint().getTextSize();
                ShapeItem.Style style = oldTextItem.getStyle();
                // The old item is removed before the new one is added, so the replacement takes
                // the same topmost slot.
                canvasView.getImages().remove(object);
                TextItem item = new TextItem(fontPath, text, size, color, hexColor, res, getBaseContext());
                canvasView.addImage(item);
                // The frame is 100 px wide and 50 px tall, with its bottom edge at the random y.
                RectF textFrames = new RectF(x, (float) (y - 50), x + 100, y);
                canvasView.applyShapeFrame(FacebookCoverActivity.this, textFrames);
                if (style != null) {
                    item.setStyle(style);
                }
                canvasView.invalidate();
            }
        }
    }

    private void populateTextureList() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int i;
        int[] textures = EffectSettings.TEXTURES;
        for (i = 0; i < textures.length; i++) {
            // Each texture gets its own inflated tile, so the loop adds one tile per entry in
            // EffectSettings.TEXTURES, in array order.
            RelativeLayout textureView = (RelativeLayout) inflater.inflate(R.layout.free_collage_layout_category, null);
            // The view id stores the array index plus 1000, and the click handler subtracts 1000
            // to get the texture back; tile 3, for example, has id 1003.
            textureView.setId(1000 + i);
            textureView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int id = EffectSettings.TEXTURES[view.getId() - 1000];
                    // The text-art screen receives this id.
                    textureId = id;
                    // A null bitmap, returned when the full-screen bitmap cannot be allocated,
                    // leaves the old background as it was, although textureId has already changed.
                    Bitmap textureBitmap = createTextureBitmap(id);
                    if (textureBitmap != null) {
                        canvasView.setTexture(textureBitmap);
                        canvasView.invalidate();
                    }
                }
            });
            RoundedImageView imgTexture = (RoundedImageView) textureView.findViewById(R.id.circularImageView);
            imgTexture.setImageResource(textures[i]);
            textureContainer.addView(textureView);
        }
    }

    /**
     * Fits a width:height shape inside the frame, keeping the ratio and centring it with equal
     * margins. onCreate passes 851 by 315; in a 1080 by 1500 frame the height-first width of about
     * 4052 is too wide, so the width becomes 1080 and the height 315/851 × 1080 ≈ 399.8.
     */
    private void fitCanvasToSize(float width, float height, float frameWidth, float frameHeight) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) canvasView.getLayoutParams();
        scaledWidth = (width / height) * frameHeight;
        scaledHeight = frameHeight;
        if (scaledWidth > frameWidth) {
            scaledWidth = frameWidth;
            scaledHeight = (height / width) * frameWidth;
        }
        // The cast applies to the difference before the integer division: (int)(1500 - 399.8) =
        // 1100, then 1100 / 2 = 550 for the top margin in the example above.
        layoutParams.leftMargin = (int) (frameWidth - scaledWidth) / 2;
        layoutParams.topMargin = (int) (frameHeight - scaledHeight) / 2;
        layoutParams.rightMargin = (int) (frameWidth - scaledWidth) / 2;
        layoutParams.bottomMargin = (int) (frameHeight - scaledHeight) / 2;
        layoutParams.width = (int) scaledWidth;
        layoutParams.height = (int) scaledHeight;
        canvasView.setLayoutParams(layoutParams);
    }

    private String colorToHex(int color) {
        // Masking an int with 0xFFFFFFFF leaves it unchanged; %08X prints a negative int as its
        // unsigned 32-bit hex, so Color.RED becomes "#FFFF0000".
        color = color & 0xFFFFFFFF;
        return String.format("#%08X", color);
    }

    /**
     * Trims fully transparent borders by scanning every pixel for the bounding box of
     * non-transparent content.
     */
    private Bitmap cropToContent(Bitmap bmp) {
        // The minimums start at the full size and the maximums at 0, so the first non-transparent
        // pixel sets all four bounds.
        int minX = bmp.getWidth();
        int minY = bmp.getHeight();
        int maxX = 0;
        int maxY = 0;
        // The scan reads each pixel once, width × height calls to getPixel, and runs on the thread
        // of whoever calls it, here the save task's worker thread.
        for (int x = 0; x < bmp.getWidth(); x++) {
            for (int y = 0; y < bmp.getHeight(); y++) {
                if (bmp.getPixel(x, y) != Color.TRANSPARENT) {
                    if (minY > y)
                        minY = y;
                    if (maxY < y)
                        maxY = y;
                    if (minX > x)
                        minX = x;
                    if (maxX < x)
                        maxX = x;
                }
            }
        }
        // Both spans must be above zero: a fully transparent bitmap, where min stays above max, or
        // content one pixel thick in either axis comes back uncropped. Content from x 10 to 20
        // gives a width of 20 - 10 + 1 = 11.
        if ((maxX - minX) > 0 && (maxY - minY) > 0)
            bmp = Bitmap.createBitmap(bmp, minX, minY, maxX - minX + 1, maxY - minY + 1);
        return bmp;
    }

    /**
     * Hides every descendant as well as the view itself, so showing only the parent later would
     * still leave its children hidden; showViewTree is the matching reverse.
     */
    private void hideViewTree(View v) {
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0, count = group.getChildCount(); i < count; i++) {
                this.hideViewTree(group.getChildAt(i));
            }
            v.setVisibility(View.GONE);
        } else {
            v.setVisibility(View.GONE);
        }
    }

    private void showViewTree(View v) {
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0, count = group.getChildCount(); i < count; i++) {
                this.showViewTree(group.getChildAt(i));
            }
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.VISIBLE);
        }
    }

    public static String createFileName() {
        // The name is precise only to the second, so two calls within the same second return the
        // same name.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        String fileName = formatter.format(new Date());
        return fileName + ".png";
    }


    @Deprecated
    @SuppressLint("NewApi")
    private static Point getDisplaySize(final Display display) {
        final Point point = new Point();
        try {
            display.getSize(point);
        } catch (java.lang.NoSuchMethodError ignore) {
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }

    private Bitmap captureCollage() {
        Bitmap collage = null;
        try {
            // The capture takes the canvas's current laid-out size, 4 bytes per pixel, so a 1080
            // by 400 canvas needs about 1.7 MB.
            collage = Bitmap.createBitmap(canvasView.getWidth(), canvasView.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            Toast.makeText(this, getString(R.string.txt_unable_to_save_collage_check), Toast.LENGTH_LONG).show();
            return null;
        }
        Canvas c = new Canvas(collage);
        // draw renders the view and its items into the off-screen canvas; the save click sets
        // hideGuides around this call so the guides are left out of the image.
        canvasView.draw(c);
        return collage;
    }

    public static int pickRandom(int[] set) {
        Random r = new Random();
        // An empty array makes nextInt(0) throw IllegalArgumentException.
        return set[r.nextInt(set.length)];
    }

    private File saveBitmapToFile(Bitmap collage) throws FileNotFoundException {
        // The save folder and the file name are joined with no separator, so saveFolder must end
        // in one for the file to land inside the folder.
        String path = BitmapCache.getInstance(this).saveFolder + this.createFileName();
        File cFile = new File(path);
        cFile.getParentFile().mkdirs();
        // The check comes after the folders are made but before a stream opens, so a recycled
        // bitmap creates no file and returns null.
        if (collage.isRecycled())
            return null;
        // A path that cannot be opened throws FileNotFoundException to the caller, which then
        // treats the save as failed.
        FileOutputStream out = new FileOutputStream(cFile);
        // PNG is lossless, so the quality argument of 90 has no effect on the output.
        collage.compress(Bitmap.CompressFormat.PNG, 90, out);
        try {
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return cFile;
    }

    private void saveCollage(Bitmap collage) {
        // From here the task owns the bitmap: it crops, scales, writes and finally recycles it.
        new SaveCollageTask(collage).execute();
    }

    private void showImageOptionsDialog(final Object item, final TouchState touchPoint) {
        final Dialog dialog = new Dialog(FacebookCoverActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable, so only the three buttons can close this dialog.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.facebook_layout_dialog);
        ImageView imageViewDeletePhoto = (ImageView) dialog.findViewById(R.id.imageViewDeletePhoto);
        ImageView imageViewFilterPhoto = (ImageView) dialog.findViewById(R.id.imageViewFilterPhoto);
        ImageView imageViewCancel = (ImageView) dialog.findViewById(R.id.imageViewCancel);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        imageViewDeletePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canvasView.removeImage(item);
                dialog.dismiss();
            }
        });
        imageViewFilterPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedItem = item;
                // Folder path and timestamp are joined directly, so the temp folder string must
                // end in a separator.
                File newFile = new File(EffectSettings.tempFolder(FacebookCoverActivity.this) + System.currentTimeMillis() + (".jpeg"));
                pendingSavePath = newFile.getAbsolutePath();
                // The cast needs the tapped item to be a ShapeItem; onTap sends every item that is
                // not a BitmapSticker here.
                String path = ((ShapeItem) item).getPath();
                Intent intent = new Intent();
                intent.putExtra("inputpath", path);
                intent.putExtra("savepath", pendingSavePath);
                intent.setClass(FacebookCoverActivity.this, EffectsActivity.class);
                intent.putExtra(EffectSettings.EXTRA_FROM_COVER, true);
                // Request code 200 sends the result to the branch that swaps the filtered bitmap
                // into selectedItem, which was set just above.
                FacebookCoverActivity.this.startActivityForResult(intent, 200);
                dialog.dismiss();
            }
        });
        imageViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void showDeleteConfirmDialog(final Object item, final TouchState touchPoint) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(FacebookCoverActivity.this);
        View vDeleteImage = getLayoutInflater().inflate(R.layout.layout_delete_confirmation_dialog, null, false);
        alertDialog.setView(vDeleteImage);
        Button buttonDialogYes = (Button) vDeleteImage.findViewById(R.id.buttonDialogYes);
        Button buttonDialogNo = (Button) vDeleteImage.findViewById(R.id.buttonDialogNo);
        // Unlike the options dialog, this one keeps the default cancelable setting, so back or an
        // outside touch closes it without deleting.
        final AlertDialog dialog = alertDialog.create();
        dialog.show();
        buttonDialogYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                canvasView.removeImage(item);
                dialog.dismiss();
            }
        });
        buttonDialogNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }


    /**
     * A null selection only clears the selection. BitmapStickers, which are stickers and text art,
     * get a delete prompt, and other items get delete, filter or cancel options.
     */
    @Override
    public void onTap(Object item, TouchState touchPoint) {
        this.selectedItem = item;
        if (item == null) {
            return;
        }
        // The tool bar slides away before either dialog opens.
        if (bottomBar.isShown()) {
            bottomBar.setVisibility(View.GONE);
            bottomBar.startAnimation(AnimationUtils.loadAnimation(FacebookCoverActivity.this.getApplicationContext(), R.anim.top_to_bottom_anim));
        }
        if (selectedItem instanceof BitmapSticker) {
            showDeleteConfirmDialog(selectedItem, touchPoint);
        } else {
            showImageOptionsDialog(selectedItem, touchPoint);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, for any request, only sets this activity's own result to canceled;
        // pendingSavePath keeps its value in that case.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100:
                    try {
                        // The picker returns a single image, which is wrapped in a one-element
                        // list for LoadPhotosTask.
                        selectedUris = new ArrayList<Uri>();
                        if (resultCode == RESULT_OK && data != null) {
                            selectedUris.add(data.getData());
                            if (selectedUris != null) {
                                new LoadPhotosTask().execute();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 200:
                    try {
                        if (data != null) {
                            Bundle extras = data.getExtras();
                            if (extras != null) {
                                extras.getBoolean("bitmapchanged");
                            }
                        }
                        // The filtered file is reloaded with 300, 300 passed as the requested
                        // size, not at the size the effects screen wrote.
                        Bitmap bmp = BitmapLoader.loadBitmap(FacebookCoverActivity.this,
                                pendingSavePath, 300, 300);
                        Iterator<Object> imagesI = canvasView.getImages()
                                .iterator();
                        while (imagesI.hasNext()) {
                            Object image = imagesI.next();
                            // Only the first item equal to selectedItem is updated; if the bitmap
                            // could not be loaded, nothing changes but pendingSavePath is still
                            // cleared.
                            if (image.equals(selectedItem) && bmp != null) {
                                ((ShapeItem) image).setBitmap(bmp);
                                ((ShapeItem) image).setPath(pendingSavePath);
                                ((ShapeItem) image).setUpdated(true);
                                break;
                            }
                        }
                        canvasView.invalidate();
                        pendingSavePath = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1001:
                    try {
                        // The sticker screen returns its chosen paths under "StickerpathList",
                        // which StickerLoadTask reads from the field.
                        stickerPaths = data.getStringArrayListExtra("StickerpathList");
                        new StickerLoadTask().execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 1100:
                    try {
                        if (resultCode == Activity.RESULT_OK && data != null) {
                            // The text-art screen returns the path of a rendered image under
                            // "textimgurl", which joins the canvas as a centred sticker.
                            String textImagePath = data.getStringExtra("textimgurl");
                            if (textImagePath != null) {
                                addPhotoFromPath(textImagePath);
                            }
                        }
                        showToolsButton.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } else {
            try {
                setResult(Activity.RESULT_CANCELED);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Filled by the picker result for request 100 and read by LoadPhotosTask on its worker thread.
     */
    ArrayList<Uri> selectedUris;

    class LoadPhotosTask extends AsyncTask<Void, Void, Integer> {
        /**
         * Decodes each picked image at a sample size chosen for the canvas size, wraps it in a
         * ShapeItem with its own temp file, and adds it to the canvas on the UI thread. It returns
         * 0 only when an exception is thrown; otherwise it returns 1.
         */
        @Override
        protected Integer doInBackground(Void... params) {
            int response = 0;
            if (selectedUris != null) {
                try {
                    Resources res = getResources();
                    for (int count = 0; count < selectedUris.size(); count++) {
                        Bitmap bmp = null;

                        if (count < selectedUris.size())
                            bmp = BitmapUtils.decodeSampledBitmap(context, selectedUris.get(count), canvasView.getWidth(), canvasView.getHeight());

                        if (bmp == null) {
                            int imgCount = 0;
                            for (int i = 0; i < canvasView.getImages().size(); i++) {
                                Object object = canvasView.getImages().get(i);
                                if (object instanceof ShapeItem) {
                                    imgCount++;
                                }
                            }
                            int excess = imgCount * 0;
                            int releaseCounter = 0;
                            for (int i = 0; i < canvasView.getImages().size(); i++) {
                                Object object = canvasView.getImages().get(i);
                                if (object instanceof ShapeItem && releaseCounter < excess) {
                                    canvasView.resetItem((ShapeItem) canvasView.getImages().get(i));
                                    canvasView.removeImage(canvasView.getImages().get(i));
                                    releaseCounter++;
                                }
                            }
                            System.gc();
                            // A failed decode ends the loop; images decoded before it stay on the
                            // canvas, and the task still returns 1, so no failure toast appears.
                            break;
                        }
                        if (bmp != null) {
                            final ShapeItem item = new ShapeItem(bmp, res);
                            item.setLocked(false);
                            // Marked updated and unlocked so the canvas treats it as a new,
                            // movable photo.
                            item.setUpdated(true);
                            // The effects screen filters a photo from its file.
                            item.setPath(savePhoto(bmp));
                            // The canvas list is drawn on the UI thread, so the photo joins it there.
                            runOnUiThread(() -> {
                                canvasView.addImage(item);
                                canvasView.applyShapeFrame(getBaseContext(), null);
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return response;
                }
            }
            response = 1;
            return response;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (imageProgressDialog != null) {
                if (imageProgressDialog.isShowing())
                    imageProgressDialog.dismiss();
            }
            // Only an exception in doInBackground produces 0 and the failure toast.
            if (result == 0) {
                Toast.makeText(FacebookCoverActivity.this, getString(R.string.txt_unable_to_create_collage), Toast.LENGTH_SHORT).show();
            } else {
                System.gc();
                canvasView.invalidate();
            }
        }

        @Override
        protected void onPreExecute() {
            imageProgressDialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the colour panel first if it shows; otherwise it hands the press to the panel's
        // own back handling.
        if (drawingHelper != null && drawingHelper.isShowing()) {
            colorLayout.setClickable(false);
            colorLayout.removeView(colorView);
            drawingHelper.dismiss();
        } else if (drawingHelper != null) {
            drawingHelper.handleBackPressed();
        }
        // Freehand mode is switched off on every back press, whatever else this press closes.
        canvasView.setFreHandDrawMode(false);
        canvasView.setFreHandDrawMode(false);
        // The chain closes one bar per press: freehand bar, then texture panel, then tool bar. The
        // panel close above does not return, so one press can close both the panel and a bar.
        if (freehandBar.isShown()) {
            freehandBar.setVisibility(View.GONE);
            freehandBar.startAnimation(AnimationUtils.loadAnimation(FacebookCoverActivity.this.getApplicationContext(), R.anim.top_to_bottom_anim));
            showToolsButton.setVisibility(View.VISIBLE);
        } else if (textureOptionsView.isShown()) {
            Animation anim = AnimationUtils.loadAnimation(FacebookCoverActivity.this.getApplicationContext(), R.anim.top_to_bottom_anim);
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The texture panel is set to gone only when the animation ends, so the
                    // slide-out stays visible while it plays.
                    textureOptionsView.setVisibility(View.GONE);
                }
            });
            textureOptionsView.startAnimation(anim);
            showToolsButton.setVisibility(View.VISIBLE);
        } else if (bottomBar.isShown()) {
            bottomBar.setVisibility(View.GONE);
            bottomBar.startAnimation(AnimationUtils.loadAnimation(FacebookCoverActivity.this.getApplicationContext(), R.anim.top_to_bottom_anim));
            showToolsButton.setVisibility(View.VISIBLE);
        } else {
            // Image caches are cleared before the screen finishes.
            if (AdManager.isInterstitialLoaded(getApplication())) {
                AdManager.showInterstitial();
            }
            // Only when nothing is open does the screen finish, after releasing canvas images and
            // clearing the image loader's memory and disk caches.
            canvasView.releaseImages();
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().clearDiskCache();
            System.gc();
            this.finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageViewTextureDone:
                if (textureOptionsView.isShown()) {
                    Animation anim = AnimationUtils.loadAnimation(FacebookCoverActivity.this.getApplicationContext(), R.anim.top_to_bottom_anim);
                    anim.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                            // The tiles are hidden as the slide-out starts and shown again by
                            // showViewTree when the texture button reopens the panel.
                            hideViewTree(textureContainer);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            textureOptionsView.setVisibility(View.GONE);
                        }
                    });
                    textureOptionsView.startAnimation(anim);
                    showToolsButton.setVisibility(View.VISIBLE);
                    canvasView.setFreHandDrawMode(false);
                }
                break;
            case R.id.imageViewAddText:

                bottomBar.setVisibility(View.GONE);
                showToolsButton.setVisibility(View.GONE);
                freehandBar.setVisibility(View.GONE);
                textureOptionsView.setVisibility(View.GONE);
                canvasView.setFreHandDrawMode(false);
                // The tools button ends up visible; the net effect of this block is to close every
                // bar and leave freehand mode.
                showToolsButton.setVisibility(View.VISIBLE);
                canvasView.setFreHandDrawMode(false);
                Intent intent = new Intent(FacebookCoverActivity.this, TextArtLibActivity.class);
                // The current textureId goes along so the text-art screen can use the same
                // background texture.
                intent.putExtra(TextArtConstants.EXTRA_IS_PURCHASED, false);
                intent.putExtra(TextArtConstants.EXTRA_TEXTURE_ID, textureId);
                intent.putExtra(TextArtConstants.EXTRA_DONE_ICON, R.drawable.ic_done);
                intent.putExtra(TextArtConstants.EXTRA_BACK_ICON, R.drawable.ic_back);
                intent.putExtra(TextArtConstants.EXTRA_TAB_SELECTED_BACKGROUND, R.drawable.tab_selectbackground_selected);
                intent.putExtra(TextArtConstants.EXTRA_TAB_BACKGROUND, R.drawable.tab_selectbackground_selected);
                intent.putExtra(TextArtConstants.EXTRA_SHOW_ADS, false);
                intent.putExtra(TextArtConstants.EXTRA_SEEKBAR_THUMB, R.drawable.thumb);
                intent.putExtra(TextArtConstants.EXTRA_SEEKBAR_BACKGROUND, R.drawable.bg_seekbar);
                intent.putExtra(TextArtConstants.EXTRA_MAIN_BACKGROUND, R.drawable.bg_main);
                intent.putExtra(TextArtConstants.EXTRA_TRANSPARENT_BACKGROUND, true);
                // Request code 1100 routes the rendered text image back to addPhotoFromPath.
                FacebookCoverActivity.this.startActivityForResult(intent, 1100);
                break;
            case R.id.imageViewOpenImage:
                int imgCount = 0;
                for (int i = 0; i < canvasView.getImages().size(); i++) {
                    Object object = canvasView.getImages().get(i);
                    if (object instanceof ShapeItem) {
                        imgCount++;
                    }
                }
                // At most 15 ShapeItems, which are photos, may be on the canvas. Stickers and text
                // are BitmapStickers and do not count. Further picks are refused with a toast.
                if (imgCount < 15) {
                    showToolsButton.setVisibility(View.VISIBLE);
                    bottomBar.setVisibility(View.GONE);
                    if (AppUtils.isPackageInstalled(getApplicationContext(), "com.google.android.apps.photos")) {
                        if (Prefs.useDefaultPicker(this)) {
                            Intent chooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
                            chooserIntent.setType("image/*");
                            // When no app resolves the intent, nothing is started and no message
                            // appears.
                            if (chooserIntent.resolveActivity(this.getPackageManager()) != null) {
                                FacebookCoverActivity.this.startActivityForResult(chooserIntent, 100);
                            }
                        } else {
                            Intent chooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
                            chooserIntent.setPackage("com.google.android.apps.photos");
                            chooserIntent.setType("image/*");
                            if (chooserIntent.resolveActivity(this.getPackageManager()) != null) {
                                FacebookCoverActivity.this.startActivityForResult(chooserIntent, 100);
                            }
                        }
                    } else {
                        Intent chooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        chooserIntent.setType("image/*");
                        if (chooserIntent.resolveActivity(this.getPackageManager()) != null) {
                            FacebookCoverActivity.this.startActivityForResult(chooserIntent, 100);
                        }
                    }
                } else {
                    Toast.makeText(context, getString(R.string.msg_onClick_add_photo_onFreeForm_img_limit), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.imageViewColorbtn:
                this.canvasView.setFreHandDrawMode(true);
                // The brush bar is made INVISIBLE, not GONE, so it keeps its layout space; the
                // brush-size button toggles between the same two states.
                this.brushSizeBar.setVisibility(View.INVISIBLE);
                // Clearing textColorMode means the next colour chosen is taken as a drawing
                // colour.
                this.textColorMode = false;
                this.toggleDrawingPanel();
                break;
            case R.id.imageViewTexture:
                bottomBar.setVisibility(View.GONE);
                showToolsButton.setVisibility(View.GONE);
                canvasView.setFreHandDrawMode(false);
                freehandBar.setVisibility(View.GONE);
                textureOptionsView.startAnimation(AnimationUtils.loadAnimation(FacebookCoverActivity.this.getApplicationContext(), R.anim.bottom_to_up_anim));
                showViewTree(textureContainer);
                textureOptionsView.setVisibility(View.VISIBLE);
                break;
            case R.id.imageViewDrawFreehand:
                bottomBar.setVisibility(View.GONE);
                showToolsButton.setVisibility(View.GONE);
                textureOptionsView.setVisibility(View.GONE);
                freehandBar.setVisibility(View.VISIBLE);
                freehandBar.startAnimation(AnimationUtils.loadAnimation(FacebookCoverActivity.this.getApplicationContext(), R.anim.bottom_to_up_anim));
                this.canvasView.setFreHandDrawMode(true);
                // Opens the colour panel together with the freehand bar, or closes it if it is
                // already showing.
                this.toggleDrawingPanel();
                break;
            case R.id.imageViewUndoClick:
                // Undo and redo act on freehand strokes, so they switch freehand mode on first.
                this.canvasView.setFreHandDrawMode(true);
                this.canvasView.undo();
                this.brushSizeBar.setVisibility(View.INVISIBLE);
                break;
            case R.id.imageViewRedoClick:
                this.canvasView.setFreHandDrawMode(true);
                this.canvasView.redo();
                this.brushSizeBar.setVisibility(View.INVISIBLE);
                break;
            case R.id.imageViewBrushSize:
                this.canvasView.setFreHandDrawMode(true);
                if (brushSizeBar.isShown()) {
                    brushSizeBar.setVisibility(View.INVISIBLE);
                } else {
                    brushSizeBar.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.imageViewDoneClick:
                showToolsButton.setVisibility(View.VISIBLE);
                canvasView.setFreHandDrawMode(false);
                this.brushSizeBar.setVisibility(View.INVISIBLE);
                if (freehandBar.isShown()) {
                    freehandBar.setVisibility(View.GONE);
                }
                break;
            case R.id.imageViewSticker:
                bottomBar.setVisibility(View.GONE);
                showToolsButton.setVisibility(View.VISIBLE);
                canvasView.setFreHandDrawMode(false);
                textureOptionsView.clearAnimation();
                textureOptionsView.setVisibility(View.GONE);
                freehandBar.setVisibility(View.GONE);
                Intent sticker = new Intent(FacebookCoverActivity.this, StickerCategoryActivity.class);
                sticker.putExtra("back_button", R.drawable.fc_selector_undo_btn);
                sticker.putExtra("done_button", R.drawable.selector_buttondone);
                sticker.putExtra("top_bar", R.drawable.bg_searchbar);
                startActivityForResult(sticker, 1001);
                break;
            case R.id.imageViewSave:
                bottomBar.setVisibility(View.GONE);
                showToolsButton.setVisibility(View.VISIBLE);
                freehandBar.setVisibility(View.GONE);
                textureOptionsView.setVisibility(View.GONE);
                // Saving needs at least one shape on the canvas; otherwise only a hint toast
                // appears.
                if (canvasView.hasShapes()) {
                    canvasView.setFreHandDrawMode(false);
                    // Guides are hidden only while the canvas is drawn into the capture bitmap and
                    // shown again right after.
                    canvasView.hideGuides = true;
                    Bitmap collage = captureCollage();
                    canvasView.hideGuides = false;
                    if (collage != null) {
                        saveCollage(collage);
                    } else {
                        Toast.makeText(this, getString(R.string.txt_unable_to_save_collage_check), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.toast_msg_save_clicked), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    public void onClickCloseHint(View view) {
        this.hintLayout.setVisibility(View.INVISIBLE);
    }

    public void onClickShowToolsDialog(View view) {
        // Toggles the tool bar, with a slide-down animation when hiding it and a slide-up when
        // showing it.
        if (bottomBar.isShown()) {
            bottomBar.setVisibility(View.GONE);
            bottomBar.startAnimation(AnimationUtils.loadAnimation(FacebookCoverActivity.this.getApplicationContext(), R.anim.top_to_bottom_anim));
        } else {
            bottomBar.setVisibility(View.VISIBLE);
            bottomBar.startAnimation(AnimationUtils.loadAnimation(FacebookCoverActivity.this.getApplicationContext(), R.anim.bottom_to_up_anim));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_cover);
        this.adView = (com.google.android.gms.ads.AdView) this.findViewById(R.id.adView);
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        this.adView.loadAd(adRequest);
        context = this;
        saveDialog = new ProgressDialog(context);
        saveDialog.setMessage(getString(R.string.txt_saving_image));
        saveDialog.setCancelable(false);
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage(getString(R.string.txt_loading_stickers));
        loadingDialog.setCancelable(false);
        parentLayout = (RelativeLayout) findViewById(R.id.parent_drawing_screen);
        // No view usually has focus this early, so the keyboard is hidden only when one does.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        Intent intent = getIntent();
        String stringExtra = intent != null ? intent.getStringExtra("titleKey") : null;
        coverDir = new File(EffectSettings.appFolder(this));
        if (!coverDir.exists()) {
            coverDir.mkdirs();
        }
        this.showToolsButton = (ImageView) findViewById(R.id.imageViewShowToolSDialog);
        this.showToolsButton.setVisibility(View.VISIBLE);
        this.hintLayout = (RelativeLayout) findViewById(R.id.relativeLayoutActivityStickerInfo);
        canvasView = (ViewFacebookCover) findViewById(R.id.sticker);
        // Measured sizes are zero until the first layout pass, so the canvas is fitted here, after
        // layout. The listener removes itself first so the fit and the default brush are applied
        // only once.
        parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                parentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int width = canvasView.getMeasuredWidth();
                int height = canvasView.getMeasuredHeight();
                // 851 by 315 is the shape that SaveCollageTask also scales the saved image to.
                fitCanvasToSize(851, 315, width, height);
                // Default brush: red, size 15, softness 15, basic style, with red's alpha of 255,
                // set until the colour panel reports a change.
                BrushBasic drawingObj = new BrushBasic();
                drawingObj.setColor(Color.RED);
                drawingObj.setSize(15);
                drawingObj.setSoftness(15.f);
                drawingObj.setStyle(BrushStyles.BASIC);
                drawingObj.setAlpha(Color.alpha(Color.RED));
                canvasView.setDrawingObject(drawingObj);
                canvasView.invalidate();
            }
        });
        canvasView.setOnTapListener(this);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // textColorMode is false at this point, because it is only set by clicks, so the saved
        // draw color "color_1" is applied.
        if (textColorMode) {
            this.placeRandomText(null, prefs.getInt("color_2", Color.WHITE));
        } else {
            int color1 = prefs.getInt("color_1", Color.WHITE);
            this.canvasView.setDrawColor(color1);
        }
        this.brushSeekBar = (SeekBar) findViewById(R.id.seekbar_brushsize);
        // The bar runs 0..50, but the listener clamps anything below 10 up to 10; a progress of 4
        // gives a brush size of 10.
        brushSeekBar.setMax(50);
        // The starting progress is set before the listener is attached, so it does not reach the
        // canvas.
        brushSeekBar.setProgress(10);
        brushSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                brushSize = progress < 10 ? 10 : progress;
                canvasView.setBrushSize(brushSize);
            }
        });
        textureOptionsView = findViewById(R.id.teture_option);
        textureContainer = (LinearLayout) findViewById(R.id.containerTextures);
        // textureContainer must be found first, since the tiles are added to it.
        this.populateTextureList();
        textureOptionsView.setVisibility(View.GONE);
        bottomBar = (LinearLayout) findViewById(R.id.layoutBottomBar);
        freehandBar = findViewById(R.id.layouttopBarFreeHand);
        brushSizeBar = (LinearLayout) this.findViewById(R.id.seekbar_layout);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // screenSize has to be set before createTextureBitmap below, which sizes the background
        // from it.
        screenSize = getDisplaySize(windowManager.getDefaultDisplay());
        textureId = pickRandom(EffectSettings.TEXTURES);
        Bitmap textureBitmap = this.createTextureBitmap(textureId);
        if (textureBitmap != null) {
            canvasView.setTexture(textureBitmap);
            canvasView.invalidate();
        }
        // Created last; photo loading shows this dialog, so onCreate has to finish before that can
        // start.
        imageProgressDialog = new ProgressDialog(FacebookCoverActivity.this);
        imageProgressDialog.setTitle(getString(R.string.txt_please_Wait));
        imageProgressDialog.setCancelable(false);
        imageProgressDialog.setMessage(getString(R.string.txt_creating_collage));
        if (AdManager.isInterstitialLoaded(getApplication())) {
            AdManager.showInterstitial();
        }
    }

    /**
     * Tiles the texture resource across a bitmap the size of the screen using REPEAT on both axes.
     * A 1080 by 1920 screen takes 1080 × 1920 × 4 = 8,294,400 bytes; if that cannot be allocated,
     * a toast is shown and null returned.
     */
    protected Bitmap createTextureBitmap(int texId) {
        System.gc();
        int bgWidth = screenSize.x;
        int bgHeight = screenSize.y;
        Rect bounds = new Rect(0, 0, bgWidth, bgHeight);
        // The cast requires the texture resource to be a bitmap image, since only BitmapDrawable
        // offers tiling.
        BitmapDrawable texture = (BitmapDrawable) getResources().getDrawable(texId);
        texture.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        Bitmap bmp;
        try {
            bmp = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            Toast.makeText(context, getString(R.string.msg_while_texture_change), Toast.LENGTH_SHORT).show();
            return null;
        }
        Canvas canvas = new Canvas(bmp);
        texture.setBounds(bounds);
        texture.draw(canvas);
        return bmp;
    }

    @Override
    public void onDrawingObjectChanged(Object drawingObj) {
        // A null object skips the update, but the colour layout is still made non-clickable.
        if (drawingObj != null) {
            canvasView.setDrawingObject(drawingObj);
            drawingObject = ((DrawingObject) drawingObj);
            strokeColor = drawingObject.getColor();
            strokeAlpha = drawingObject.getAlpha();
            strokeWidth = (int) drawingObject.getSize();
            strokeSoftness = drawingObject.getSoftness();
            strokeDensity = drawingObject.getDensity();
            // A new settings object is built each time, so the next ColorPicker opens with the
            // brush reported last.
            this.drawingSettings = new BrushSettings();
            this.drawingSettings.setColor(strokeColor);
            this.drawingSettings.setAlpha(strokeAlpha);
            this.drawingSettings.setSize(strokeWidth);
            this.drawingSettings.setSoftness(strokeSoftness);
            this.drawingSettings.setDensity(strokeDensity);
        }
        colorLayout.setClickable(false);
    }

    /**
     * Closes the panel when it shows, else builds a new one with the last settings and shows it.
     * colorLayout is only looked up when a panel opens, so onDrawingObjectChanged and
     * onBackPressed rely on this method having run at least once.
     */
    public void toggleDrawingPanel() {
        if (drawingHelper != null && drawingHelper.isShowing()) {
            colorLayout.removeView(colorView);
            drawingHelper.dismiss();
            return;
        }
        // Each opening builds a fresh picker from the saved colour; choices are saved through
        // ColorPrefs and read back the next time it opens.
        this.drawingHelper = new ColorPicker(FacebookCoverActivity.this, ColorPrefs.getColor(this), true, new ColorPicker.OnColorPickerListener() {
            @Override
            public void onColorSelected(ColorPicker picker, int color) {
                ColorPrefs.saveColor(FacebookCoverActivity.this, color);
            }

            @Override
            public void onCancel(ColorPicker picker) {
            }
        }, FacebookCoverActivity.this, FacebookCoverActivity.this.drawingSettings);
        colorView = drawingHelper.getView();
        colorLayout = (RelativeLayout) this.findViewById(R.id.colorRelative);
        colorLayout.setClickable(true);
        // The picker's view is hosted in colorLayout, and every close path removes it again so it
        // is never added twice.
        colorLayout.addView(colorView);
        drawingHelper.show();
    }

    /**
     * Loads each sticker path and adds it as a BitmapSticker centred on the canvas. Paths that fail
     * to load are skipped.
     */
    class StickerLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            Bitmap sticker;
            if (stickerPaths != null) {
                for (int i = 0; i < stickerPaths.size(); i++) {
                    // loadImageSync blocks until the image is loaded, which is why this runs on
                    // the worker thread.
                    sticker = ImageLoader.getInstance().loadImageSync(stickerPaths.get(i));
                    if (sticker != null) {
                        final BitmapSticker item = new BitmapSticker(sticker, getResources());
                        // Centre offsets use the canvas size read on this thread; a sticker larger
                        // than the canvas gets negative offsets.
                        final int cx = canvasView.getWidth() / 2 - sticker.getWidth() / 2;
                        final int cy = canvasView.getHeight() / 2 - sticker.getHeight() / 2;
                        // The canvas list is drawn on the UI thread, so the sticker joins it there.
                        runOnUiThread(() -> {
                            canvasView.addImage(item);
                            canvasView.placeImage(FacebookCoverActivity.this, true, new int[]{cx, cy});
                        });
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // Hides the tool bar and redraws once all stickers have been queued for the UI thread.
            bottomBar.setVisibility(View.GONE);
            canvasView.invalidate();
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            loadingDialog.show();
            super.onPreExecute();
        }
    }

    public class SaveCollageTask extends AsyncTask<Void, Void, Void> {
        Bitmap collage;
        /**
         * Set on the worker thread and read in onPostExecute, which runs after doInBackground
         * returns.
         */
        boolean saved = false;
        private File savedFile;

        public SaveCollageTask(Bitmap collage) {
            this.collage = collage;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (collage.isRecycled())
                return null;
            // Cropping first removes the empty canvas margins, so the scale step sees only the
            // drawn area.
            collage = cropToContent(collage);
            // The scale always produces exactly 851 by 315, whatever the ratio of the crop; a 700
            // by 315 crop is stretched wider by about 1.22.
            collage = Bitmap.createScaledBitmap(collage, 851, 315, true);
            try {
                savedFile = saveBitmapToFile(collage);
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
            saveDialog.dismiss();
            if (saved) {
                Intent share = new Intent(FacebookCoverActivity.this, ShareActivity.class);
                // On success the share screen gets the PNG path and this editor finishes.
                share.putExtra("imageUrl", savedFile.getAbsolutePath());
                startActivity(share);
                FacebookCoverActivity.this.finish();
            } else {
                Toast.makeText(FacebookCoverActivity.this, getString(R.string.txt_unable_to_save_collage_check), Toast.LENGTH_LONG).show();
            }
            // The bitmap is recycled whether or not the save worked, so it must not be drawn again
            // after this task.
            if (collage != null) {
                collage.recycle();
                collage = null;
            }

            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            saveDialog.show();
        }
    }
}
