/*
 * Hosts a cut screen. A photo is decoded in the background into the cut view, and when the view
 * reports a finished outline the selection is cut out: by edge detection in smart mode, or
 * otherwise through cutRegion followed by saving the view's cropped image. The save routines
 * choose timestamped paths and start one background task per PNG. With the "result return" extra,
 * the third finished SaveResultTask hands the paths back to the caller; without it, CropSaveTask
 * opens the result screen. Gallery picks start a nested copy of this screen and then the editor,
 * and the paths they return are loaded as stickers.
 */
package com.km.photos.cutcollage;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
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

import com.dexati.adclient.AdManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import lib.image.cache.BitmapCache;
import com.km.edgedetection.EdgeDetector;
import com.km.gallerywithstickerlibrary.gallery.GalleryIntentKeys;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.km.photos.cutcollage.flickr.PhotoLicenseActivity;
import com.km.photos.cutcollage.framescollages.TouchTracker;
import com.km.photos.cutcollage.helpview.HelpCutView;
import com.km.photos.cutcollage.k.BitmapSticker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the cut view's action listener through onCutPathCompleted and onItemTouched, as the
 * click handler for the toolbar buttons, and as the receiver of texture choices.
 */
@SuppressLint("NewApi")
public class CutActivity extends AppCompatActivity implements HelpCutView.OnActionListener, View.OnClickListener, TextureSelectListener {

    /**
     * Spinner built in onCreate before loadImage runs. loadImage shows it before decoding and
     * dismisses it when decoding finishes.
     */
    private ProgressDialog progressDialog;
    /**
     * Photo view that draws outlines and holds stickers. Every cut and save reads its state:
     * imageRect, clippingRect, the edge path and its view-size images.
     */
    private HelpCutView cutView;
    /**
     * Screen size filled by initViews. loadImage uses it as the decode target and scalePoints uses
     * it as the reference width and height.
     */
    private Point displaySize;
    private ImageButton saveButton;
    /**
     * Source photo, taken from the intent data or else built from the "url" extra. cutRegion reads
     * it again in full to decode the selected region.
     */
    private Uri imageUri;
    private ImageView licenseView;
    /**
     * Value of the "licence" extra. When it is non-null, licenseView is shown and a click on it
     * opens PhotoLicenseActivity with this value.
     */
    private String licensePath;
    private RelativeLayout infoLayout;
    private TextView infoText;
    /**
     * Value of the "iscut" extra. It chooses the info message and whether the save button is
     * shown, and is also passed to cutView.setMode.
     */
    private boolean isCut;
    /**
     * The three output paths are set together from one timestamp by saveOutputs or
     * saveBitmapOutputs, and returnResult reads them afterwards.
     */
    private String cutImagePath;
    private String resultImagePath;
    private String viewImagePath;
    private LinearLayout styleOptions;
    /**
     * Static, so every instance shares it. createCutPath picks its shape from this field, while
     * the mode buttons in onClick set the view's mode through cutView.setCutMode.
     */
    public static CutMode cutMode = CutMode.FREE_FORM;
    /**
     * Written by EdgeDetectTask. A null value makes EdgeDetectTask show the too-small toast. The
     * save tasks recycle the instance they are given, which is why copies are made before
     * trimming.
     */
    Bitmap resultBitmap;
    /**
     * Progress dialog created in each cut task's onPreExecute. Whichever finishing step runs first
     * dismisses it, and returnResult or CropSaveTask also set it to null.
     */
    private ProcessDialog loader;

    private ImageView exactCutButton;
    private ImageView smartCutButton, circleCutButton, squareCutButton;
    /**
     * Set by the gallery button that opened the picker. For request 100, true sends the pick
     * through a nested cut screen and false loads it directly as a sticker.
     */
    boolean addMode = true;
    /**
     * Paths that LoadCollageTask loads. onActivityResult replaces this list before each load.
     */
    ArrayList<String> imagePaths;
    /**
     * Created only while it is null, so one dialog serves every LoadCollageTask in this activity.
     * It is dismissed but never cleared.
     */
    public ProgressDialog collageDialog;


    /**
     * From Honeycomb on, plain execute runs tasks one at a time. The thread pool executor lets the
     * three result-return save tasks run at the same time, so they may finish in any order.
     */
    private void executeTask(SaveResultTask task) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    public void onClickMagnifyingSetting(View v) {
    }

    /**
     * Path of the .nomedia file in the sticker folder
     */
    private String noMediaPath;

    /**
     * Save ready flag
     */
    public static boolean saveReady = true;

    /**
     * The mode buttons in onClick select SMART_CUT, FREE_FORM, CIRCLE and SQUARE. HEART and STAR
     * are handled only in createCutPath.
     */
    public enum CutMode {
        FREE_FORM,
        SQUARE,
        CIRCLE,
        HEART,
        STAR,
        SMART_CUT
    }

    /**
     * Handles the cut request from cut view.
     */
    @Override
    public void onCutPathCompleted(RectF rect, Path path, List<Point> points) {
        // Called by the cut view when an outline is finished. The points arrive in view
        // coordinates and are converted to bitmap pixels in place before paths are built from
        // them.
        Path edgePath = new Path();
        // For every mode except free-form, the bounding rect's top-left and bottom-right corners
        // are appended as two extra points.
        if (cutView.getCutMode() != CutMode.FREE_FORM) {
            points.add(new Point((int) rect.left, (int) rect.top));
            points.add(new Point((int) rect.right, (int) rect.bottom));
        }

        // scaling the points to actual image size
        scalePoints(points);

        // Smoothing: each middle point i adds a quadratic curve with point i-1 as control and the
        // integer midpoint of i-1 and i as end. The last index draws a line to the second-last
        // point. For (0,0), (10,0), (10,10) this gives moveTo(0,0), quadTo(0,0 → 5,0),
        // lineTo(10,0).
        if (cutView.getCutMode() == CutMode.SMART_CUT) {
            for (int i = 0; i < points.size(); i++) {
                if (i == 0) {
                    edgePath.moveTo(points.get(i).x, points.get(i).y);
                } else if (i == points.size() - 1) {
                    edgePath.lineTo(points.get(i - 1).x, points.get(i - 1).y);
                } else {
                    edgePath.quadTo(
                            points.get(i - 1).x,
                            points.get(i - 1).y,
                            (points.get(i).x + points.get(i - 1).x) / 2,
                            (points.get(i).y + points.get(i - 1).y) / 2);
                }
            }

            // The background cut takes its outline from cutView.getEdgePath() and its image from
            // the view, then saves through saveOutputs.
            new EdgeDetectTask().execute();
        } else if (cutView.getCutMode() == CutMode.FREE_FORM) {
            // Free-form outlines get the same midpoint smoothing as the smart cut above.
            for (int i = 0; i < points.size(); i++) {
                if (i == 0) {
                    edgePath.moveTo(points.get(i).x, points.get(i).y);
                } else if (i == points.size() - 1) {
                    edgePath.lineTo(points.get(i - 1).x, points.get(i - 1).y);
                } else {
                    edgePath.quadTo(
                            points.get(i - 1).x,
                            points.get(i - 1).y,
                            (points.get(i).x + points.get(i - 1).x) / 2,
                            (points.get(i).y + points.get(i - 1).y) / 2);
                }
            }
        } else {
            // Shape modes use the first two scaled points as opposite corners, and createCutPath
            // builds the closed shape inside them.
            RectF cutRect = new RectF(points.get(0).x,
                    points.get(0).y,
                    points.get(1).x,
                    points.get(1).y);

            edgePath = createCutPath(cutRect);
        }

        try {
            // For every mode except smart cut, one background task runs cutRegion and then saves
            // the view's cropped image. Smart cut saves from EdgeDetectTask instead.
            if (cutView.getCutMode() != CutMode.SMART_CUT) {
                new AsyncTask<String, Integer, String>() {
                    @Override
                    protected String doInBackground(String... params) {
                        try {
                            // Receives the original view-space rect and path, not the scaled
                            // points. cutRegion does its own mapping to file pixels.
                            cutRegion(rect, path, true);
                            // Chooses new output paths and starts the save tasks for the view's
                            // cropped image. An IOException from cutRegion is logged and skips
                            // this save.
                            saveBitmapOutputs(cutView.getViewSizeCroppedImage());

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        // The check is needed because returnResult or CropSaveTask may already
                        // have dismissed the loader and set it to null.
                        if (loader != null) {
                            loader.dismiss();
                        }
                    }

                    protected void onPreExecute() {
                        // Kept in the shared field so a save task finishing first can dismiss it
                        // too.
                        loader = new ProcessDialog(CutActivity.this);
                        super.onPreExecute();
                    }
                }.execute();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scale input points to real image
     *
     * @param points
     */

    private void scalePoints(List<Point> points) {
        // Each point is rescaled in place from view coordinates to pixels of the bitmap held by
        // the view. When the view has no bitmap, the points are left unchanged.
        for (Point point : points) {
            Bitmap bmp = cutView.getBitmap();
            if (bmp != null) {
                float displayWidth = displaySize.x;
                float displayHeight = displaySize.y;

                int bitmapHeight = bmp.getHeight();
                int bitmapWidth = bmp.getWidth();
                // The displayed image is taken to sit centred, with equal margins of
                // imageRect.left on both sides and imageRect.top above and below.
                final RectF dest = cutView.imageRect;
                float top = dest.top;
                float left = dest.left;
                float x = point.x - left;
                float y = point.y - top;

                // For a 1080-wide display, left 40, bitmap width 2000 and x 540: (540-40) ×
                // 2000/1000 = 1000. The int casts truncate the result.
                point.x = (int) (x * ((bitmapWidth * 1.0f) / ((int) (displayWidth - 2 * left))) * 1.0f);
                point.y = (int) (y * ((bitmapHeight * 1.0f) / ((int) (displayHeight - top * 2))) * 1.0f);
            }
        }
    }

    /**
     * Crops a bitmap to the bounding box of its non-transparent pixels. A pixel counts as
     * transparent only when its whole ARGB value is 0.
     */
    private Bitmap trimBitmap(Bitmap bmp) {
        int imgHeight = bmp.getHeight();
        int imgWidth = bmp.getWidth();
        int smallX = 0;
        int largeX = 0;
        int smallY = 0;
        int largeY = 0;

        // Column-by-column scan with getPixel over every pixel, so the cost grows with width ×
        // height.
        for (int i = 0; i < bmp.getWidth(); i++) {
            for (int j = 0; j < bmp.getHeight(); j++) {
                if (bmp.getPixel(i, j) != Color.TRANSPARENT) {
                    // imgHeight and imgWidth start at the bitmap's size and are reused as the
                    // running minimum y and x.
                    if (imgHeight > j) {
                        imgHeight = j;
                    }
                    if (largeY < j) {
                        largeY = j;
                    }
                    if (imgWidth > i) {
                        imgWidth = i;
                    }
                    if (largeX < i) {
                        largeX = i;
                    }
                }
            }
        }
        // For a 4×4 bitmap whose only opaque pixels are (1,2) and (2,3), this gives smallX 1,
        // largeX 2, smallY 2 and largeY 3, so the crop is 2×2 at (1,2).
        smallX = imgWidth;
        smallY = imgHeight;

        // Plus one because both the smallest and largest coordinates are inclusive.
        int newWidth = largeX - smallX + 1;
        int newHeight = largeY - smallY + 1;
        // A fully transparent bitmap fails this check and the bitmap is returned untrimmed.
        if (newWidth > 0 && newHeight > 0) {
            return Bitmap.createBitmap(bmp, smallX, smallY, newWidth, newHeight);
        }
        return bmp;
    }

    /**
     * Job here is to cut the image
     *
     * @throws IOException
     */
    private void cutRegion(RectF cuttedBitmapRect, Path path, boolean strict) throws IOException {
        // load the full-size image from the uri
        InputStream iStream = getContentResolver().openInputStream(imageUri);
        // The whole file is kept in one array because both the bounds decode and the region
        // decoder read from it.
        byte[] inputData = readAllBytes(iStream);
        Log.e("RV", "Lenght::" + inputData.length);

        BitmapFactory.Options bfoOptions = new BitmapFactory.Options();
        // Bounds-only decode: fills outWidth and outHeight without allocating pixels, and these
        // bound the region decode below.
        bfoOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(inputData, 0, inputData.length, bfoOptions);

        // With isShareable false, the decoder makes its own copy of the input bytes.
        BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(inputData, 0, inputData.length, false);
        RectF selectedRect = new RectF(cuttedBitmapRect);
        // Turns view coordinates into coordinates relative to the displayed image, whose top-left
        // is clippingRect's origin.
        selectedRect.offset(-cutView.clippingRect.left, -cutView.clippingRect.top);
        // The path is shifted so its origin is the cut rect's top-left, which becomes pixel (0,0)
        // of the decoded region.
        Path selectedPath = new Path(path);
        selectedPath.offset(-cuttedBitmapRect.left, -cuttedBitmapRect.top);
        // At 90 or 270 degrees the file's width matches the displayed height. For a 4000-wide file
        // shown in a 750×1000 clipping rect at 90 degrees, the factor is 4000/1000 = 4.
        boolean isOblique = (rotation == 270 || rotation == 90);
        float factor = (isOblique) ? (bfoOptions.outWidth / (float) cutView.clippingRect.height()) : (bfoOptions.outWidth / (float) cutView.clippingRect.width());
        // Maps the selection from the displayed orientation into the file's stored orientation,
        // still in display pixels, before it is scaled to file pixels.
        RectF copySrc = rotateRect(selectedRect, rotation, cutView.clippingRect.width(), cutView.clippingRect.height());

        Matrix rectMatrix = new Matrix();
        rectMatrix.postScale(factor, factor);

        RectF res = new RectF();
        rectMatrix.mapRect(res, new RectF(copySrc));

        Rect showRect = new Rect();
        // roundOut grows the float rect to the smallest whole-pixel rect containing it. The next
        // line then clamps it to the file's bounds.
        res.roundOut(showRect);
        showRect.set((showRect.left <= 0) ? 0 : showRect.left, (showRect.top <= 0) ? 0 : showRect.top, (showRect.right > bfoOptions.outWidth) ? bfoOptions.outWidth : showRect.right, (showRect.bottom > bfoOptions.outHeight) ? bfoOptions.outHeight : showRect.bottom);

        // A selection lying fully outside the image collapses to zero width or height after
        // clamping and falls through to the toast.
        if (showRect.width() > 0 && showRect.height() > 0) {
            bfoOptions.inJustDecodeBounds = false;

            float innerSmpl = 1.0f;
            // When either side is at least 2000 pixels, the region is decoded at half size.
            // innerSmpl records this so the path scale can follow.
            if (bfoOptions.outWidth >= 2000 || bfoOptions.outHeight >= 2000) {
                bfoOptions.inSampleSize = 2;
                innerSmpl = 2.0f;
            }
            Bitmap preRect = decoder.decodeRegion(showRect, bfoOptions);
            int angle = rotation;
            rectMatrix.reset();
            // The decoded region is in stored orientation, so it is rotated by the same EXIF angle
            // to match what the view shows.
            rectMatrix.postRotate(angle);
            if (preRect != null) {
                // Regions that decode to an empty bitmap end the method here.
                if (preRect.getWidth() <= 0 || preRect.getHeight() <= 0)
                    return;
                Bitmap showBmp = Bitmap.createBitmap(preRect, 0, 0, preRect.getWidth(), preRect.getHeight(), rectMatrix, true);
                Bitmap b = Bitmap.createBitmap(showBmp.getWidth(), showBmp.getHeight(), Bitmap.Config.ARGB_8888);
                Matrix matrix = new Matrix();
                // The path is scaled into decoded-region pixels. With factor 4 and half-size
                // sampling, the path is scaled by 2.
                factor /= innerSmpl;
                matrix.setScale(factor, factor);
                selectedPath.transform(matrix);
                // Only pixels inside selectedPath are copied from showBmp onto the transparent
                // canvas. save and restore keep the clip from outliving the draw.
                Canvas bitmapCanvas = new Canvas(b);
                Paint paint = new Paint();
                bitmapCanvas.save();
                bitmapCanvas.clipPath(selectedPath);
                bitmapCanvas.drawBitmap(showBmp, 0, 0, paint);
                bitmapCanvas.restore();
            }
        } else {
            //toast error
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(CutActivity.this, getString(R.string.txt_to_small_area_to_cut), Toast.LENGTH_LONG).show();

                }
            });

        }
    }

    /**
     * EXIF rotation in degrees: 0, 90, 180 or 270. It starts at 0, is written only by
     * loadScaledImage and is read by cutRegion.
     */
    private int rotation;

    private Bitmap loadScaledImage(String path) throws FileNotFoundException {

        // Decodes a file path with a power-of-two sample size and applies its EXIF rotation. The
        // stored rotation is left for cutRegion.
        Display display = getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        File file = new File(path);
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(new FileInputStream(file), null, o);
        // Reset before reading EXIF. A missing tag reads as normal orientation, and an unreadable
        // file keeps 0 because the IOException is swallowed.
        rotation = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
                default:
                    rotation = 0;
                    break;
            }
        } catch (IOException e) {
        }

        // The shorter screen side is the target for both image sides.
        screenWidth = (screenWidth < screenHeight) ? screenWidth : screenHeight;
        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        int scale = 1;
        // Halves while both halves stay at least the target. A 4000×3000 image on a 1080-wide
        // screen halves once (2000×1500 ≥ 1080), then stops because 1000 < 1080, so scale is 2.
        while (true) {
            if (width_tmp / 2 < screenWidth || height_tmp / 2 < screenWidth) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        // The file is opened a second time for the real decode at the chosen sample size.
        Bitmap bmp = BitmapFactory.decodeStream(new FileInputStream(file), null, o2);
        if (rotation != 0) {
            Matrix mtx = new Matrix();
            mtx.postRotate(rotation);
            // createBitmap with the rotation matrix produces an upright copy. The unrotated
            // original is recycled because nothing else holds it.
            Bitmap bmpTmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mtx, true);
            bmp.recycle();
            bmp = bmpTmp;
        }
        return bmp;
    }

    /**
     * Builds a closed shape inside the rect for the static cutMode. The float rect is truncated to
     * int first. FREE_FORM and SMART_CUT fall through every branch and return an empty path.
     */
    private Path createCutPath(RectF res) {
        Path path = new Path();
        Rect rect = new Rect((int) res.left, (int) res.top, (int) res.right, (int) res.bottom);
        if (cutMode == CutMode.HEART) {
            float w = rect.width();
            float h = rect.height();
            // The heart is drawn on a 130×120 design grid and scaled per axis to fill the rect. A
            // 260×240 rect gives sw = sh = 2, so drawing starts at (left+130, top+40).
            float wo = 130.0f;
            float ho = 120.0f;
            float sw = 1.0f * (w / wo) * 1.0f;
            float sh = 1.0f * (h / ho) * 1.0f;
            path.moveTo(rect.left + 65.0f * sw, rect.top + 20.0f * sh);
            path.cubicTo(rect.left + 65.0f * sw, rect.top + 17.0f * sh, rect.left + 60.0f * sw, rect.top + 5.0f * sh, rect.left + 45.0f * sw, rect.top + 5.0f * sh);
            path.cubicTo(rect.left + 0.0f * sw, rect.top + 5.0f * sh, rect.left + 0.0f * sw, rect.top + 42.5f * sh, rect.left + 0.0f * sw, rect.top + 42.5f * sh);
            path.cubicTo(rect.left + 0.0f * sw, rect.top + 80.0f * sh, rect.left + 20.0f * sw, rect.top + 102.0f * sh, rect.left + 65.0f * sw, rect.top + 120.0f * sh);
            path.cubicTo(rect.left + 110.0f * sw, rect.top + 102.0f * sh, rect.left + 130.0f * sw, rect.top + 80.0f * sh, rect.left + 130.0f * sw, rect.top + 42.5f * sh);
            path.cubicTo(rect.left + 130.0f * sw, rect.top + 42.5f * sh, rect.left + 130.0f * sw, rect.top + 5.0f * sh, rect.left + 90.0f * sw, rect.top + 5.0f * sh);
            path.cubicTo(rect.left + 75.0f * sw, rect.top + 5.0f * sh, rect.left + 65.0f * sw, rect.top + 17.0f * sh, rect.left + 65.0f * sw, rect.top + 20.0f * sh);
            path.close();
        } else if (cutMode == CutMode.STAR) {
            int rw = rect.width();
            int rh = rect.height();

            // The star uses the shorter side. It is centred on the rect's width and runs from the
            // rect's top down to top+size.
            int size = Math.min(rw, rh);
            double r1 = (size / Math.cos(Math.toRadians(18)));
            // For size 100: r2 ≈ 32.5, so the two bottom points sit at centre ± 32 on y top+100.
            // r1 ≈ 105.1 and r3 ≈ 40.2 give c1 ≈ 12.4 and c2 ≈ 38.2, so the side arms sit at
            // centre ± 50 on y top+38.
            double r2 = size * Math.tan(Math.toRadians(18));
            double r3 = (r1 / (Math.cos(Math.toRadians(72)) + 2 + Math.cos(Math.toRadians(72))));
            double c1, c2;
            c1 = Math.cos(Math.toRadians(72)) * r3;
            c2 = Math.sin(Math.toRadians(72)) * r3;
            // Points are visited top, bottom-right, left arm, right arm, bottom-left, then back to
            // the top. The crossing lines trace a pentagram.
            path.moveTo(rect.left + rw / 2, rect.top);
            path.lineTo((int) ((rect.left + rw / 2) + r2), (int) (rect.top + size));
            path.lineTo((int) ((rect.left + rw / 2) - c1 - c2), (int) (rect.top + c2));
            path.lineTo((int) ((rect.left + rw / 2) + c1 + c2), (int) (rect.top + c2));
            path.lineTo((int) ((rect.left + rw / 2) - r2), (int) (rect.top + size));
            path.lineTo(rect.left + rw / 2, rect.top);
            path.close();
        } else if (cutMode == CutMode.CIRCLE) {
            float w = rect.width();
            float h = rect.height();

            // The radius is half the width whatever the height, so a non-square rect still gets a
            // circle centred in it and sized by its width.
            float rx = rect.left + w / 2;
            float ry = rect.top + h / 2;
            float radiusX = w / 2;
            path.addCircle(rx, ry, radiusX, Path.Direction.CW);
        } else if (cutMode == CutMode.SQUARE) {
            // addRect uses the rect as given, so the result is any rectangle the two corners
            // describe.
            RectF rectf = new RectF(rect);
            path.addRect(rectf, Path.Direction.CW);
        }
        return path;
    }

    /**
     * Saves the bitmap as PNG
     *
     * @param bmp
     */

    private boolean saveBitmap(Bitmap bmp, String path) {

        // Writes the bitmap as PNG and reports success. Callers record a false result in
        // saveFailed.
        Uri imageUri = Uri.fromFile(new File(path));
        // Returns false without writing for a null or already recycled bitmap, so a bitmap
        // recycled by an earlier task produces no file.
        if (imageUri == null || bmp == null || bmp.isRecycled()) {
            return false;
        }
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(path);
            // PNG is lossless, so the quality value has no effect. The result is compress's own
            // success flag, and exceptions are logged and give false.
            return bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is handed to closeQuietly on every path, including when os is still null.
            com.km.aicut.utils.AppUtils.closeQuietly(os);
        }
        return false;
    }

    /**
     * Returns the display size.
     */

    @Deprecated
    @SuppressLint("NewApi")
    private static Point getDisplaySize(final Display display) {
        // Display.getSize exists only from API 13. Older devices throw NoSuchMethodError, and the
        // deprecated width and height getters are used instead.
        final Point point = new Point();
        try {
            display.getSize(point);
        } catch (java.lang.NoSuchMethodError ignore) { // Older device
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }

    /**
     * Rotate rectangle by the image rotation
     *
     * @param copySrc
     * @param rotation
     * @param width
     * @param height
     * @return
     */
    private RectF rotateRect(RectF copySrc, int rotation, int width, int height) {
        // Re-expresses a rect from the displayed frame in the stored frame of width × height. Any
        // other angle returns the input unchanged.
        if (rotation == 0) {
            return copySrc;
        } else if (rotation == 90) {
            // At 90 degrees the sides swap. For width 100, the 20×40 rect (10,20,30,60) becomes
            // the 40×20 rect (20,70,60,90).
            return new RectF(copySrc.top, width - copySrc.right, copySrc.top + copySrc.height(), (width - copySrc.right) + copySrc.width());
        } else if (rotation == 180) {
            // At 180 degrees the rect is mirrored on both axes.
            return new RectF(width - copySrc.right, height - copySrc.bottom, width - copySrc.left, height - copySrc.top);
        } else if (rotation == 270) {
            // At 270 degrees the sides swap the other way: left becomes height-bottom and top
            // becomes the old left.
            return new RectF(height - copySrc.bottom, copySrc.left, height - copySrc.top, copySrc.right);
        }
        return copySrc;
    }

    /**
     * Init view and view parameters
     */
    private void initViews() {
        // Must run before loadImage, which reads displaySize and cutView. The view starts in
        // smart-cut mode, matching the smart-cut button that onCreate shows as selected.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        displaySize = getDisplaySize(display);
        cutView = (HelpCutView) findViewById(R.id.sticker);
        cutView.setCutMode(CutMode.SMART_CUT);
        licenseView = (ImageView) findViewById(R.id.imgShowLicence);

        cutView.setOnActionListener(this);
        saveButton = (ImageButton) findViewById(R.id.imageButtonIcSave);
        infoLayout = (RelativeLayout) findViewById(R.id.relativeLayoutActivityStickerInfo);
        infoText = (TextView) findViewById(R.id.textViewActivityStickerInfoSticker);
        licenseView.setVisibility(View.GONE);
    }


    /**
     * Return result
     */

    private void returnResult() {
        if (loader != null) {
            loader.dismiss();
            loader = null;
        }
        // A failed write is told to the user and the screen closes with no result. A caller that
        // asked for a returned result gets the paths back and is finished. Otherwise the result
        // screen opens with all three saved paths.
        if (saveFailed) {
            Toast.makeText(this, getString(R.string.txt_unable_to_save_fr_check_disk), Toast.LENGTH_LONG).show();
        } else if (getIntent().getBooleanExtra("result return", false)) {
            Intent result = new Intent();
            // These extras are what the calling instance's onActivityResult reads for request 20.
            result.putExtra("path", resultImagePath);
            result.putExtra("open advance edit", true);
            setResult(RESULT_OK, result);
        } else {
            // The result screen gets the trimmed path under both "imgPath" and the trimmed-path
            // extra.
            Intent i = new Intent(this, AdvancedImageDisplayScreen.class);
            i.putExtra("imgPath", resultImagePath);
            i.putExtra(EditActivity.CROPPED_IMAGE_PATH_EXTRA, cutImagePath);
            i.putExtra(EditActivity.ORIGINAL_PATH_EXTRA, viewImagePath);
            i.putExtra(EditActivity.TRIMMED_IMAGE_PATH_EXTRA, resultImagePath);

            startActivity(i);

        }
        finish();
    }

    /**
     * Loads the input image in the background
     *
     * @param uri
     */
    private void loadImage(final Uri uri) {
        // Decodes the photo in the background, sampled toward the display size. A null result
        // shows a toast and ends the screen. On success the bitmap goes into the view with the
        // saved drawing colour.
        new AsyncTask<Uri, Integer, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Uri... params) {
                Bitmap bitmap = null;
                try {
                    // Any exception while decoding becomes a null bitmap and takes the failure
                    // branch.
                    bitmap = BitmapUtils.decodeSampledBitmap(CutActivity.this, params[0], displaySize.x, displaySize.y);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return bitmap;
            }

            protected void onPostExecute(Bitmap result) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (result != null) {
                    cutView.loadBitmap(result);
                    cutView.setDrawColor(Prefs.getColor(CutActivity.this));
                    cutView.invalidate();
                } else {
                    Toast.makeText(CutActivity.this, getString(R.string.txt_unable_to_load_photo_try), Toast.LENGTH_LONG).show();
                    finish();
                }
            }

            protected void onPreExecute() {
                // onCreate creates progressDialog before calling loadImage, so it exists by this
                // point.
                if (progressDialog != null) {
                    progressDialog.show();
                }
            }


        }.execute(uri);
    }

    /**
     * Counts finished SaveResultTasks. Only in result-return mode does reaching 3 return the
     * result.
     */
    int savedCount = 0;
    /**
     * Set by any save task whose write fails and read by returnResult. Nothing shown here clears
     * it.
     */
    private boolean saveFailed;

    /**
     * Saves the smart-cut result. All three paths share one timestamp, so the files of one cut can
     * be matched by name. The cut and view images go to the sticker folder and the result goes to
     * the output folder.
     */
    private void saveOutputs() {
        String path = BitmapCache.getInstance(this).stickerFolder;
        File stickerDir = new File(path);
        stickerDir.mkdirs();
        long timeStamp = System.currentTimeMillis();

        cutImagePath = path + File.separator + timeStamp + BitmapCache.cutSuffix + ".png";
        viewImagePath = path + File.separator + timeStamp + BitmapCache.viewSuffix + ".png";

        path = BitmapCache.getInstance(this).outputFolder;
        File folderPath = new File(path);
        folderPath.mkdirs();
        resultImagePath = path + File.separator + timeStamp + BitmapCache.resultSuffix + ".png";
        // Makes sure the sticker folder holds a .nomedia file, so the media scanner skips it.
        prepareOutputDir();

        if (getIntent().getBooleanExtra("result return", false)) {

            // Each task recycles its bitmap after saving, so each gets a bitmap of its own.
            SaveResultTask task1 = new SaveResultTask(trimBitmap(copyOf(resultBitmap)), resultImagePath);
            SaveResultTask task2 = new SaveResultTask(resultBitmap, cutImagePath);
            SaveResultTask task3 = new SaveResultTask(cutView.getViewSizeImage(), viewImagePath);

            // The untrimmed cut is started first. On the thread pool all three can finish in any
            // order, and savedCount waits for the third.
            executeTask(task2);
            executeTask(task1);
            executeTask(task3);


        } else {
            // saveReady stays false until SaveTask's onPostExecute.
            saveReady = false;
            // Plain execute queues these three on the serial executor, so they run in the order
            // written. CropSaveTask's completion calls returnResult without waiting for the other
            // two.
            new CropSaveTask(copyOf(resultBitmap), resultImagePath).execute();
            new SaveResultTask(resultBitmap, cutImagePath).execute();
            new SaveTask(cutView.getViewSizeImage(), viewImagePath).execute();
        }
    }


    /**
     * Loads every path in imagePaths as a sticker centred in the cut view. A result of 0 means
     * something failed, and the screen shows a toast and closes.
     */
    class LoadCollageTask extends AsyncTask<Void, Void, Integer> {
        protected void onPreExecute() {

            if (collageDialog == null) {
                collageDialog = new ProgressDialog(CutActivity.this);
                collageDialog.setCancelable(false);
                collageDialog.setTitle(getString(R.string.txt_please_Wait));
                collageDialog.show();
            }
        }

        protected Integer doInBackground(Void... params) {
            if (imagePaths != null) {
                try {
                    getResources();

                    for (int imageCount = 0; imageCount < imagePaths.size(); imageCount++) {
                        Bitmap bitmap = null;
                        if (imageCount < imagePaths.size()) {
                            // Each path is decoded sampled to the shorter screen side and rotated
                            // upright. loadScaledImage also overwrites the shared rotation field.
                            bitmap = loadScaledImage(imagePaths.get(imageCount));
                        }

                        BitmapSticker si = new BitmapSticker(bitmap, getResources());
                        cutView.addItem(si);
                        int[] pos = new int[2];
                        // Centred placement: a 500-wide bitmap in a 1080-wide view is placed at x
                        // = 540 - 250 = 290.
                        pos[0] = cutView.getWidth() / 2 - bitmap.getWidth() / 2;
                        pos[1] = cutView.getHeight() / 2 - bitmap.getHeight() / 2;
                        cutView.positionItems(CutActivity.this, true, pos);
                    }
                } catch (Exception e) {
                    // Any exception from loading, wrapping or positioning a sticker ends the whole
                    // load with 0.
                    return 0;
                }
            }

            return 1;
        }

        protected void onPostExecute(Integer result) {
            if (collageDialog != null)
                collageDialog.dismiss();
            // A result of 0 closes the screen after the toast. Otherwise the view is redrawn to
            // show the new stickers.
            if (result == 0) {
                Toast.makeText(CutActivity.this, getString(R.string.txt_unable_to_create_collage), Toast.LENGTH_SHORT).show();
                finish();
            } else {
                cutView.invalidate();
            }
        }
    }

    /**
     * Saves the cropped image for every mode except smart cut. It is called from doInBackground,
     * after cutRegion, with the same folder and timestamp rules as saveOutputs.
     */
    private void saveBitmapOutputs(Bitmap bitmap) {
        String path = BitmapCache.getInstance(this).stickerFolder;
        File stickerDir = new File(path);
        stickerDir.mkdirs();
        long timeStamp = System.currentTimeMillis();

        cutImagePath = path + File.separator + timeStamp + BitmapCache.cutSuffix + ".png";
        viewImagePath = path + File.separator + timeStamp + BitmapCache.viewSuffix + ".png";

        path = BitmapCache.getInstance(this).outputFolder;
        File folderPath = new File(path);
        folderPath.mkdirs();
        resultImagePath = path + File.separator + timeStamp + BitmapCache.resultSuffix + ".png";
        prepareOutputDir();

        // The paths are already set when a null or recycled bitmap returns here without starting
        // any save task.
        if (bitmap == null || bitmap.isRecycled())
            return;

        if (getIntent().getBooleanExtra("result return", false)) {

            // The result is trimmed; each task recycles its bitmap, so each gets one of its own.
            SaveResultTask task1 = new SaveResultTask(trimBitmap(copyOf(bitmap)), resultImagePath);
            SaveResultTask task2 = new SaveResultTask(bitmap, cutImagePath);
            SaveResultTask task3 = new SaveResultTask(cutView.getViewSizeImage(), viewImagePath);

            executeTask(task2);
            executeTask(task1);
            executeTask(task3);


        } else {
            saveReady = false;
            // The copy is trimmed inside CropSaveTask on its background thread.
            new CropSaveTask(copyOf(bitmap), resultImagePath).execute();
            new SaveResultTask(bitmap, cutImagePath).execute();
            new SaveTask(cutView.getViewSizeImage(), viewImagePath).execute();
        }
    }


    /**
     * Immutable ARGB_8888 copy, so each save task can recycle its own bitmap without affecting the
     * others.
     */
    private static Bitmap copyOf(Bitmap bitmap) {
        return bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    /**
     * Save and return result
     */
    class SaveResultTask extends AsyncTask<Void, Void, Void> {

        /**
         * The task owns this bitmap. doInBackground recycles it after writing, whether or not the
         * write succeeded, so it must not be used elsewhere afterwards.
         */
        Bitmap bitmap;
        String path;

        public SaveResultTask(Bitmap bitmap, String path) {
            this.bitmap = bitmap;
            this.path = path;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (!saveBitmap(bitmap, path))
                saveFailed = true;
            bitmap.recycle();
            bitmap = null;
            // Asks the runtime for a collection after freeing the large bitmap.
            System.gc();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the main thread, so increments from tasks that run in parallel
            // do not race.
            savedCount++;
            if (savedCount == 3 && getIntent().getBooleanExtra("result return", false)) {
                returnResult();
            }
        }
    }


    /**
     * Trims and saves the result image, then returns the result.
     */
    class CropSaveTask extends AsyncTask<Void, Void, Void> {

        /**
         * Owned by the task and recycled after the save, like SaveResultTask's bitmap.
         */
        Bitmap bitmap;
        String path;

        public CropSaveTask(Bitmap bitmap, String path) {
            this.bitmap = bitmap;
            this.path = path;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Trimming is done here, on the background thread, because it scans every pixel.
            bitmap = trimBitmap(bitmap);
            if (!saveBitmap(bitmap, path))
                saveFailed = true;
            bitmap.recycle();
            bitmap = null;
            System.gc();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (loader != null) {
                loader.dismiss();
                loader = null;
            }
            // In non-result mode this is the step that opens the result screen and finishes this
            // one.
            returnResult();
        }
    }

    /**
     * Saves the view-size image and marks saving as done
     */
    class SaveTask extends AsyncTask<Void, Void, Void> {

        /**
         * Owned by the task and recycled after writing the view-size image.
         */
        Bitmap bitmap;
        String path;

        public SaveTask(Bitmap bitmap, String path) {
            this.bitmap = bitmap;
            this.path = path;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (!saveBitmap(bitmap, path))
                saveFailed = true;
            bitmap.recycle();
            bitmap = null;
            System.gc();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Set back to true whether or not the write succeeded.
            saveReady = true;
        }
    }

    private void prepareOutputDir() {
        noMediaPath = "";
        // Creates the sticker folder and an empty .nomedia file there if the file is missing. A
        // creation failure is only logged.
        noMediaPath = BitmapCache.getInstance(this).stickerFolder;
        File stickerDir = new File(noMediaPath);
        stickerDir.mkdirs();
        noMediaPath += File.separator + ".nomedia";
        File file = new File(noMediaPath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void updateInfoText() {
        // Cut mode shows the cut message. Otherwise the paste message is shown and the save button
        // is made visible.
        if (isCut) {
            infoText.setText(getString(R.string.label_screen_1_cut_message));
        } else {
            infoText.setText(getString(R.string.label_screen_1_paste_message));
            saveButton.setVisibility(View.VISIBLE);
        }
    }

    private void showConfirmDialog(final Object item, TouchTracker.TouchState touchState) {

        // Custom yes/no dialog. Yes removes the touched item from the cut view, and both buttons
        // close the dialog.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        View root = getLayoutInflater().inflate(R.layout.layout_dialog, null, false);
        alertDialogBuilder.setView(root);

        Button dialogYesButton = (Button) root.findViewById(R.id.buttonDialogYes);
        Button dialogNoButton = (Button) root.findViewById(R.id.buttonDialogNo);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        dialogYesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cutView.removeItem(item);
                alertDialog.dismiss();
            }
        });

        dialogNoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    @Override
    public void onItemTouched(Object selectedObject, TouchTracker.TouchState touchState) {
        // A touch on empty space arrives as null and opens no dialog.
        if (selectedObject != null) {
            showConfirmDialog(selectedObject, touchState);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews runs first because loadImage needs displaySize and cutView, and progressDialog
        // is built before loadImage shows it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut);

        initViews();
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.txt_loading));

        // getting path from intent
        Intent intent = getIntent();
        if (intent != null) {
            try {
                imageUri = intent.getData();
                // Callers that want the cut back send the photo as a file path.
                if (imageUri == null && intent.getStringExtra("url") != null) {
                    imageUri = Uri.fromFile(new File(intent.getStringExtra("url")));
                }
                // Any exception while reading extras or starting the load shows a toast and ends
                // the screen. The return skips the rest of setup.
                boolean isCut = intent.getBooleanExtra("iscut", false);
                boolean isCollage = intent.getBooleanExtra("iscollage", false);
                licensePath = intent.getStringExtra("licence");
                if (licensePath != null) {
                    licenseView.setVisibility(View.VISIBLE);
                } else {
                    licenseView.setVisibility(View.GONE);
                }
                this.isCut = isCut;
                cutView.setMode(isCut);
                loadImage(imageUri);
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.txt_unable_to_load_photo), Toast.LENGTH_LONG).show();
                finish();
                return;
            }
        }
        updateInfoText();
        // Shows an interstitial ad only when one has already loaded.
        if (AdManager.isAdLoaded(this.getApplication())) {
            AdManager.showAd();
        }
        smartCutButton = (ImageView) findViewById(R.id.imageButtonIcSmartCut);
        exactCutButton = (ImageView) findViewById(R.id.imageButtonIcExactCut);
        circleCutButton = (ImageView) findViewById(R.id.imageButtonIcCircleCut);
        squareCutButton = (ImageView) findViewById(R.id.imageButtonIcSquareCut);
        // The smart-cut button starts selected to match the view's initial mode set in initViews.
        smartCutButton.setImageResource(R.drawable.btn_smartcut_selected);
        styleOptions = (LinearLayout) findViewById(R.id.cutstyleOptions);
    }

    public void cutStyle(View v) {
        // Switches the cut style bar between visible and invisible. Invisible keeps its layout
        // space.
        if (styleOptions.getVisibility() == View.VISIBLE) {
            styleOptions.setVisibility(View.INVISIBLE);
        } else {
            styleOptions.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Both gallery buttons use request 100 and differ only in addMode. Each cut-mode button
        // highlights itself, resets the other three, and sets the view's mode.
        switch (v.getId()) {
            case R.id.imgShowLicence:
                if (licensePath != null) {
                    Intent i = new Intent(this, PhotoLicenseActivity.class);
                    i.putExtra("license", licensePath);
                    startActivity(i);
                }
                break;
            case R.id.imageButtonActivityStickerCloseNotification:
                infoLayout.setVisibility(View.INVISIBLE);
                break;

            case R.id.imageViewAddCut:
                addMode = true;
                Intent intent = new Intent(this, GalleryTabActivity.class);
                intent.putExtra("launchNumber", MainActivity.launchNumber);
                intent.putExtra(GalleryIntentKeys.EXTRA_TITLE, getString(R.string.txt_select_image_for_cut));
                intent.putExtra(GalleryIntentKeys.EXTRA_SHOW_CAMERA, true);
                intent.putExtra(GalleryIntentKeys.EXTRA_SHOW_ONLINE_SEARCH, true);
                intent.putExtra(GalleryIntentKeys.EXTRA_SEARCH_ICON, R.drawable.ic_search);
                intent.putExtra(GalleryIntentKeys.EXTRA_TAB_SELECTED_BACKGROUND, R.drawable.tab_selectbackground_selected);
                intent.putExtra(GalleryIntentKeys.EXTRA_SUBTAB_BACKGROUND, R.drawable.bg_subtabs);
                intent.putExtra(GalleryIntentKeys.EXTRA_TOPBAR_BACKGROUND, R.drawable.topbar);
                intent.putExtra(GalleryIntentKeys.EXTRA_MULTI_SELECT, false);
                startActivityForResult(intent, 100);
                break;

            case R.id.imageViewOpenImage:
                addMode = false;
                Intent intent1 = new Intent(this, GalleryTabActivity.class);
                intent1.putExtra("launchNumber", MainActivity.launchNumber);
                intent1.putExtra(GalleryIntentKeys.EXTRA_TITLE, getString(R.string.txt_select_image));
                intent1.putExtra(GalleryIntentKeys.EXTRA_SHOW_CAMERA, true);
                intent1.putExtra(GalleryIntentKeys.EXTRA_SHOW_ONLINE_SEARCH, true);
                intent1.putExtra(GalleryIntentKeys.EXTRA_SEARCH_ICON, R.drawable.ic_search);
                intent1.putExtra(GalleryIntentKeys.EXTRA_TAB_SELECTED_BACKGROUND, R.drawable.tab_selectbackground_selected);
                intent1.putExtra(GalleryIntentKeys.EXTRA_SUBTAB_BACKGROUND, R.drawable.bg_subtabs);
                intent1.putExtra(GalleryIntentKeys.EXTRA_TOPBAR_BACKGROUND, R.drawable.topbar);
                intent1.putExtra(GalleryIntentKeys.EXTRA_MULTI_SELECT, false);
                startActivityForResult(intent1, 100);
                break;
            case R.id.imageButtonIcSave:
                cutView.save();
                break;
            case R.id.imageButtonIcDone:
                // Closes the screen without setting a result.
                finish();
                break;
            case R.id.imageButtonIcSmartCut:
                smartCutButton.setImageResource(R.drawable.btn_smartcut_selected);
                exactCutButton.setImageResource(R.drawable.btn_exactcut_normal);
                circleCutButton.setImageResource(R.drawable.btn_circlecut_normal);
                squareCutButton.setImageResource(R.drawable.btn_squarecut_normal);
                cutView.setCutMode(CutMode.SMART_CUT);
                break;
            case R.id.imageButtonIcExactCut:
                smartCutButton.setImageResource(R.drawable.btn_smartcut_normal);
                exactCutButton.setImageResource(R.drawable.btn_exactcut_selected);
                circleCutButton.setImageResource(R.drawable.btn_circlecut_normal);
                squareCutButton.setImageResource(R.drawable.btn_squarecut_normal);
                cutView.setCutMode(CutMode.FREE_FORM);
                break;
            case R.id.imageButtonIcCircleCut:
                smartCutButton.setImageResource(R.drawable.btn_smartcut_normal);
                exactCutButton.setImageResource(R.drawable.btn_exactcut_normal);
                circleCutButton.setImageResource(R.drawable.btn_circlecut_selected);
                squareCutButton.setImageResource(R.drawable.btn_squarecut_normal);
                cutView.setCutMode(CutMode.CIRCLE);
                break;
            case R.id.imageButtonIcSquareCut:
                smartCutButton.setImageResource(R.drawable.btn_smartcut_normal);
                exactCutButton.setImageResource(R.drawable.btn_exactcut_normal);
                circleCutButton.setImageResource(R.drawable.btn_circlecut_normal);
                squareCutButton.setImageResource(R.drawable.btn_squarecut_selected);
                cutView.setCutMode(CutMode.SQUARE);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onTextureSelected(int drawableId) {
        // The drawable id is passed straight to the view as its background texture.
        cutView.setBackgroundTexture(drawableId);
    }

    /**
     * Runs the smart cut: the view-size image is cut along the view's edge path within its
     * clipping rect. An exception is logged and resultBitmap keeps its previous value.
     */
    private class EdgeDetectTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Path edgePath = cutView.getEdgePath();
                resultBitmap = EdgeDetector.cutAlongEdge(cutView.getViewSizeImage(), edgePath, cutView.getClippingRect());
            } catch (Exception e) {
                e.printStackTrace();
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A cut that gives nothing ends with a toast; the user can draw again.
            if (resultBitmap != null) {
                // saveOutputs gives resultBitmap to save tasks that recycle it.
                saveOutputs();
            } else {
                loader.dismiss();
                Toast.makeText(CutActivity.this, getString(R.string.txt_to_small_area_to_cut), Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            // Stored in the shared loader so returnResult or CropSaveTask can dismiss it later.
            loader = new ProcessDialog(CutActivity.this);
            super.onPreExecute();
        }
    }

    /**
     * input buff length
     */
    private static final int BUFFER_LENGTH = 1024;

    /**
     * Copies the stream into memory in chunks of BUFFER_LENGTH until read returns -1. A 2500-byte
     * stream typically takes reads of 1024, 1024 and 452 bytes.
     */
    public byte[] readAllBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream iBuffer = new ByteArrayOutputStream();
        byte[] data = new byte[BUFFER_LENGTH];
        int nRead;
        while ((nRead = inputStream.read(data)) != -1) {
            iBuffer.write(data, 0, nRead);
        }
        return iBuffer.toByteArray();
    }

    private void addStickerFromPath(String path) {
        // Decodes the full file without sampling. A failed decode gives null, and no sticker is
        // added.
        Bitmap b = (BitmapFactory.decodeFile(path));
        if (b != null) {
            BitmapSticker si = new BitmapSticker(b, getResources());
            cutView.addItem(si);
            int[] pos = new int[2];
            // Centres the sticker the same way LoadCollageTask does.
            pos[0] = cutView.getWidth() / 2 - b.getWidth() / 2;
            pos[1] = cutView.getHeight() / 2 - b.getHeight() / 2;
            cutView.positionItems(CutActivity.this, true, pos);
            cutView.invalidate();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Requests: 100 gallery pick, 20 nested cut screen, 30 editor, 1001 sticker list, 1100
        // text image. Any result that is not OK marks this screen's own result as cancelled.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    try {
                        imagePaths = new ArrayList<>();
                        if (resultCode == RESULT_OK) {
                            if (data != null) {
                                String path = data.getStringExtra("path");
                                // In add mode the pick is sent to a nested instance of this screen
                                // that returns its cut. The licence extra is forwarded when
                                // present.
                                if (addMode) {
                                    Intent cutIntent = new Intent(CutActivity.this, CutActivity.class);
                                    cutIntent.putExtra("result return", true);
                                    cutIntent.putExtra("iscut", true);
                                    cutIntent.putExtra("url", path);
                                    if (data.getStringExtra("licence") != null) {
                                        cutIntent.putExtra("licence", data.getStringExtra("licence"));
                                    }
                                    startActivityForResult(cutIntent, 20);
                                } else {
                                    imagePaths.add(path);
                                    if (imagePaths != null) {
                                        new LoadCollageTask().execute();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 20:
                    try {
                        imagePaths = new ArrayList<>();
                        String path = data.getStringExtra("path");
                        if (path != null) {
                            // A nested cut that sets "open advance edit" goes to the editor first,
                            // and its result comes back as request 30.
                            if (data.getBooleanExtra("open advance edit", false)) {
                                Intent intent = new Intent(this, EditActivity.class);
                                intent.putExtra("editimagepath", path);
                                intent.putExtra("result return", true);
                                startActivityForResult(intent, 30);
                            } else {
                                imagePaths.add(path);

                                if (imagePaths != null) {
                                    new LoadCollageTask().execute();
                                }
                            }
                        } else {
                            // Without a "path" extra, a list under "image_list" is loaded instead.
                            imagePaths = data.getStringArrayListExtra("image_list");
                            if (imagePaths != null) {
                                new LoadCollageTask().execute();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 30:
                    try {
                        imagePaths = new ArrayList<>();
                        String path = data.getStringExtra("path");
                        if (path != null) {
                            imagePaths.add(path);
                            if (imagePaths != null) {
                                new LoadCollageTask().execute();
                            }
                        } else {
                            imagePaths = data.getStringArrayListExtra("image_list");
                            if (imagePaths != null) {
                                new LoadCollageTask().execute();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1001:
                    try {
                        ArrayList<String> paths = data.getStringArrayListExtra("StickerpathList");
                        if (paths != null) {
                            for (int count = 0; count < paths.size(); count++) {
                                // Sticker paths are decoded through the image loader. Each bitmap
                                // that is not null is added as a centred item.
                                Bitmap b = ImageLoader.getInstance().loadImageSync(paths.get(count));
                                if (b != null) {
                                    BitmapSticker si = new BitmapSticker(b, getResources());
                                    cutView.addItem(si);
                                    int[] pos = new int[2];
                                    pos[0] = cutView.getWidth() / 2 - b.getWidth() / 2;
                                    pos[1] = cutView.getHeight() / 2 - b.getHeight() / 2;
                                    cutView.positionItems(CutActivity.this, true, pos);
                                }
                            }
                            cutView.invalidate();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1100:
                    // Text images arrive as a file path and are added centred through
                    // addStickerFromPath.
                    if (resultCode == RESULT_OK) {
                        if (data != null) {
                            try {
                                String textImagePath = data.getStringExtra("textimgurl");
                                if (textImagePath != null) {
                                    addStickerFromPath(textImagePath);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
            }
        } else {
            try {
                setResult(RESULT_CANCELED);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // As in onCreate, an ad is shown only when one is already loaded, before the default back
        // handling.
        if (AdManager.isAdLoaded(this.getApplication())) {
            AdManager.showAd();
        }
        super.onBackPressed();
    }


}
