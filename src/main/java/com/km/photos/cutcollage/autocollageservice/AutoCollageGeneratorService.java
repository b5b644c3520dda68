/*
 * Builds collages in the background from the device's camera-folder photos and saves them as PNG
 * thumbnails, then posts a notification and stops itself. onCreate starts CollageLoadTask if
 * write-storage permission is granted. The task reads the screen size, clears the thumbnail
 * folder, and collects photo paths with one of two MediaStore query paths. It then splits the
 * paths into chunks and renders three shuffled collages per chunk. Each collage goes through
 * initCollageCanvas, placeImages, renderAndSave and clearCanvas in that order, and all four share
 * the fields selectedImages, imageCount, positions, layoutIndex, textureId and collageCanvas.
 */
package com.km.photos.cutcollage.autocollageservice;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import lib.image.cache.BitmapCache;

import com.km.photos.cutcollage.FileEntry;
import com.km.photos.cutcollage.FileModifiedComparator;
import com.km.photos.cutcollage.BitmapUtils;
import com.km.photos.cutcollage.R;
import com.km.photos.cutcollage.autocollageservice.notification.NotificationHelper;
import com.km.photos.cutcollage.autocollageservice.worker.NotificationTask;
import com.km.photos.cutcollage.freecollage.i.SearchCategories;
import com.km.photos.cutcollage.k.BitmapSticker;
import com.km.photos.cutcollage.k.ImageItem;
import com.km.photos.facebookcover.utils.BitmapLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * AutoCollageGeneratorService builds collages from recent camera photos and saves them as thumbnails.
 */
public class AutoCollageGeneratorService extends Service {

    /**
     * Number of images placeImages lays out; set from selectedImages.size() just before
     * placeImages runs, and used to pick the layout.
     */
    private int imageCount;
    private ArrayList<BucketItem> buckets;
    private List<String> selectedImages;

    /**
     * Drawable resource id chosen at random from SearchCategories.textureIds; saved with each collage so
     * the editor can reuse the same background.
     */
    private int textureId;
    /**
     * Layout chosen by LayoutCalculator for the current collage; -1 means no layout fits
     * imageCount, and it is stored with each saved collage.
     */
    private int layoutIndex = -1;
    /**
     * Path of the first file in the BitmapCache directory after sorting with
     * FileModifiedComparator; when set, it is prepended to every chunk and chunks shrink from 5 to
     * 4 photos.
     */
    String latestFilePath;
    /**
     * Defaults used until readScreenSize replaces them with the display's pixel size; they set
     * both the canvas size and the texture bitmap size.
     */
    private static int screenWidth = 960;
    private static int screenHeight = 1600;
    private CollageBuilder collageBuilder;
    /**
     * Centre points from LayoutCalculator; a new value is kept only when layoutIndex is not -1, so
     * otherwise the previous collage's points stay in place.
     */
    private List<Point> positions;
    private CollageCanvas collageCanvas;
    private Bitmap currentBitmap;
    /**
     * Paths of every PNG written in this run; onPostExecute uses the first one for the
     * notification and only records a run time when the list is not empty.
     */
    private List<String> savedPaths;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Returns up to 6 paths from one bucket, newest first by DATE_TAKEN, skipping zero-length or
     * missing files, with no date filter; on any exception it returns what it had collected so
     * far.
     */
    private Collection<? extends String> loadBucketImages(String bucketId) {
        List<String> pickedList = new ArrayList<String>();
        try {
            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            long todayStart = today.getTimeInMillis();
            String[] projection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_TAKEN};
            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media.BUCKET_ID + "=?", new String[]{bucketId}, MediaStore.Images.Media.DATE_TAKEN + " DESC");
            if (cursor != null) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    String dateTaken = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
                    long itemTime = Long.parseLong(dateTaken);
                    if (!isEmptyFile(cursor, dataColumn)) {
                        // The seventh non-empty file ends the scan, so each bucket contributes at
                        // most 6 paths.
                        if (pickedList.size() < 6) {
                            pickedList.add(cursor.getString(dataColumn));
                        } else {
                            break;
                        }
                    }
                }
                cursor.close();
            }
            return pickedList;
        } catch (Exception e) {

        }
        return pickedList;
    }

    /**
     * Caps the builder's output: more than 10 paths become the first 10, 4 to 10 are returned as
     * they are, and null, empty or up to 3 paths give null.
     */
    private List<String> limitSelection(List<String> predefinedPaths) {
        if (predefinedPaths != null && predefinedPaths.size() > 10) {
            return predefinedPaths.subList(0, 10);
        } else if (predefinedPaths != null && predefinedPaths.size() < 3)
            return null;
        else if (predefinedPaths != null && predefinedPaths.size() > 3)
            return predefinedPaths;
        return null;

    }

    /**
     * Default source: records one BucketItem per distinct bucket display name, then
     * collectCameraPaths keeps only the photos taken today in the camera buckets.
     */
    private List<String> loadImagePaths() {
        buckets = new ArrayList<BucketItem>();
        String[] projection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.DATE_TAKEN};

        // Sorting by DATE_TAKEN descending means the first row seen for each bucket name is its
        // newest photo, and that row's bucket id is the one kept.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC ");
        Set<String> bucketNames = new HashSet<String>();
        if (cursor != null) {
            for (int i = 0; i < cursor.getCount(); i++) {
                BucketItem bucket = new BucketItem();
                cursor.moveToPosition(i);
                int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                bucket.setSelected(false);
                int bucketNameColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

                int bucketIdColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                int dateColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
                String bucketName = cursor.getString(bucketNameColumn);
                bucket.setBucketName(bucketName);
                bucket.setImagePath(cursor.getString(dataColumn));
                bucket.bucketId = cursor.getString(bucketIdColumn);
                // HashSet.add returns false for a name it already holds, so two folders with the
                // same display name collapse into one bucket.
                if (bucketNames.add(bucketName)) {
                    buckets.add(bucket);
                }
            }
            cursor.close();
        }
        // The sort only changes the order in which matching buckets add their photos to the
        // result.
        if (buckets.size() > 0) {
            Collections.sort(buckets, new Comparator<BucketItem>() {
                @Override
                public int compare(BucketItem lhs, BucketItem rhs) {
                    if (lhs != null && lhs.getBucketName() != null && rhs != null && rhs.getBucketName() != null)
                        return lhs.getBucketName().compareToIgnoreCase(rhs.getBucketName());

                    return 0;
                }
            });
        }
        List<String> pathsList = collectCameraPaths();
        return pathsList;
    }

    /**
     * Name is a 14-digit local timestamp followed by the current epoch milliseconds and ".png", so
     * two saves in the same second still differ.
     */
    public static String createOutputFileName() {
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String imageFileName = timeStamp + System.currentTimeMillis() + ".png";
        return imageFileName;
    }


    /**
     * Redraws all canvas items first, so the returned bitmap includes the latest placement and
     * rotation.
     */
    private Bitmap renderBitmap() {
        collageCanvas.redraw();
        return collageCanvas.getBitmap();
    }

    /**
     * Returns a uniformly random element; an empty array makes Random.nextInt(0) throw
     * IllegalArgumentException.
     */
    public static int pickRandom(int[] data) {
        int x = new Random().nextInt(data.length);
        return data[x];
    }

    /**
     * Used when at least two days have passed since the last run: it builds the same bucket list
     * as loadImagePaths but gathers up to 6 newest photos per camera bucket regardless of date.
     */
    private List<String> loadImagePathsSorted() {
        buckets = new ArrayList<BucketItem>();
        String[] projection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.DATE_TAKEN};
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC ");
        Set<String> bucketNames = new HashSet<String>();
        if (cursor != null) {
            for (int i = 0; i < cursor.getCount(); i++) {
                BucketItem bucket = new BucketItem();
                cursor.moveToPosition(i);
                int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                bucket.setSelected(false);
                int bucketNameColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

                int bucketIdColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                int dateColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
                String bucketName = cursor.getString(bucketNameColumn);
                bucket.setBucketName(bucketName);
                bucket.setImagePath(cursor.getString(dataColumn));
                bucket.bucketId = cursor.getString(bucketIdColumn);
                if (bucketNames.add(bucketName)) {
                    buckets.add(bucket);
                }
            }
            cursor.close();
        }
        // The comparator puts buckets with null or empty names ahead of named ones and orders
        // named ones case-insensitively.
        if (buckets != null && buckets.size() > 0) {
            Collections.sort(buckets, new Comparator<BucketItem>() {
                @Override
                public int compare(BucketItem lhs, BucketItem rhs) {
                    if (lhs != null && lhs.getBucketName() != null && lhs.getBucketName().length() > 0) {
                        if (rhs != null && rhs.getBucketName() != null && rhs.getBucketName().length() > 0)
                            return lhs.getBucketName().compareToIgnoreCase(rhs.getBucketName());
                        else
                            return 1;
                    }
                    return -1;
                }
            });
        }
        List<String> pathsList = collectSortedPaths();
        return pathsList;
    }

    private List<String> loadImagePathsDefault() {
        List<String> pathsList = loadImagePaths();
        return pathsList;
    }

    /**
     * A fresh canvas is made for every collage; if the texture cannot be allocated the canvas
     * keeps no texture.
     */
    private void initCollageCanvas() {
        collageCanvas = new CollageCanvas(this, screenWidth, screenHeight);
        textureId = pickRandom(SearchCategories.textureIds);
        Bitmap loadedTexture = createTexture(textureId);
        if (loadedTexture != null) {
            collageCanvas.setTexture(loadedTexture);
            collageCanvas.redraw();
        }

    }

    /**
     * Writes the bitmap under external storage plus the thumbnail path resource, then stores the
     * source images, layout and texture for that path through AutoCollageScheduler, where
     * CollageEditingActivity reads them back.
     */
    private void saveBitmap(Bitmap saveBmp) throws FileNotFoundException {
        String outputPath = Environment.getExternalStorageDirectory().toString() + getString(R.string.image_path_thumbnail) + createOutputFileName();
        File outFile = new File(outputPath);
        FileOutputStream fout;
        // A recycled bitmap is skipped without writing anything or recording a path.
        if (!saveBmp.isRecycled()) {
            Bitmap bg = BitmapUtils.prepareBitmap(saveBmp);
            outFile.getParentFile().mkdirs();
            try {
                fout = new FileOutputStream(outFile);
                // PNG is lossless, so the quality value 90 has no effect on the output.
                bg.compress(Bitmap.CompressFormat.PNG, 90, fout);
                fout.flush();
                fout.close();
                // The path is recorded only after the stream closes without error, so savedPaths
                // lists only files that were fully written.
                savedPaths.add(outputPath);
                // selectedImages may include the prepended latest-collage path, and that list is
                // what the editor later receives.
                AutoCollageScheduler.saveCollageImages(AutoCollageGeneratorService.this, outputPath, selectedImages);
                AutoCollageScheduler.saveCollageLayout(this, outputPath, layoutIndex);
                AutoCollageScheduler.saveCollageTexture(this, outputPath, textureId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void renderAndSave() {
        currentBitmap = renderBitmap();
        try {
            saveBitmap(currentBitmap);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs in onPreExecute on the main thread, so the static size is set before doInBackground
     * builds any canvas.
     */
    private void readScreenSize() {
        DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /**
     * File.length() returns 0 both for an empty file and for a file that does not exist, so both
     * are treated as empty.
     */
    private boolean isEmptyFile(Cursor cursor, int dataColumn) {
        return new File(cursor.getString(dataColumn)).length() == 0;
    }

    /**
     * Places selectedImages on collageCanvas at the layout points with random rotation and scale,
     * stopping at the first image that fails to load or when points run out.
     */
    private void placeImages() {
        layoutIndex = LayoutCalculator.pickLayoutIndex(imageCount);
        // If no layout fits imageCount, positions keeps its earlier value; on the first collage it
        // is still null and nothing is placed.
        if (layoutIndex != -1)
            positions = LayoutCalculator.computePositions(screenWidth, screenHeight, imageCount, layoutIndex);

        if (selectedImages != null && positions != null && positions.size() > 0) {
            try {
                Resources res = getResources();
                // The loop runs up to the smaller of the two sizes, so extra images or extra
                // points are ignored.
                for (int i = 0; i < selectedImages.size() && i < positions.size(); i++) {

                    Bitmap bitmap = null;
                    if (i < selectedImages.size())
                        bitmap = BitmapLoader.loadScaledBitmap(this,
                                screenWidth, screenHeight, true, null,
                                selectedImages.get(i));

                    // A failed load ends placement with break; photos already added stay on the
                    // canvas.
                    if (bitmap == null) {
                        int pendingCount = 0;
                        int photoCount = 0;

                        for (int j = 0; j < collageCanvas.getItems().size(); j++) {
                            if (collageCanvas.getItems().get(j) instanceof ImageItem)
                                photoCount++;
                        }
                        pendingCount = photoCount * 0;
                        int x = 0;
                        for (int j = 0; j < collageCanvas.getItems().size(); j++) {
                            if (collageCanvas.getItems().get(j) instanceof ImageItem && x < pendingCount) {
                                collageCanvas.removePhoto((ImageItem) collageCanvas.getItems().get(j));
                                collageCanvas.removeItem(collageCanvas.getItems().get(j));
                                x++;
                            }
                        }
                        System.gc();
                        break;
                    }
                    if (bitmap != null) {
                        BitmapSticker item = new BitmapSticker(bitmap, res);
                        item.setShowBorder(false);
                        // scaleX fits the width into half the screen, and scaleY fits the height
                        // into a third. For a 960x1600 screen and a 960x1280 photo, scaleX is 0.5
                        // and scaleY is 533/1280, about 0.416. 0.5*1280=640 exceeds 533, and
                        // 0.416*960, about 400, exceeds 320, so minScale, about 0.416, is used.
                        float scaleX = (float) (screenWidth / 2) / bitmap.getWidth();
                        float scaleY = (float) (screenHeight / 3) / (float) bitmap.getHeight();
                        float minScale = scaleX < scaleY ? scaleX : scaleY;
                        float scale = scaleX;
                        if (scaleX * bitmap.getHeight() <= screenHeight / 3) {
                            scale = scaleX;
                        } else if (scaleY * bitmap.getWidth() <= screenWidth / 3) {
                            scale = scaleY;
                        } else {
                            scale = minScale;
                        }
                        collageCanvas.addItem(item);
                        // Subtracts half the bitmap's width and height from the layout point
                        // before placing the item.
                        int point[] =
                                new int[]{
                                        positions.get(i).x - bitmap
                                                .getWidth() / 2,
                                        positions.get(i).y - bitmap
                                                .getHeight() / 2
                                };
                        collageCanvas.placeItem(getBaseContext(), true,
                                point);

                        // nextInt(80) gives 0 to 79, and a random sign makes the range -79 to 79.
                        int degree = new Random().nextInt(80);

                        boolean isDegreePositive =
                                new Random().nextBoolean();
                        if (!isDegreePositive) {
                            degree = -degree;
                        }

                        // The angle is passed as degrees divided by 360, so 45 becomes 0.125.
                        ImageItem.Placement renderer = new ImageItem.Placement();
                        renderer.setTransformWithFlags(item.getCenterX(), item.getCenterY(), true, scale, true, scale, scale, true, (float) degree * 1
                                / (float) 360);
                        item.applyState(renderer);
                        collageCanvas.redraw();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }

        // Runs even when nothing was placed, so the canvas is always redrawn before rendering.
        System.gc();
        collageCanvas.redraw();
    }

    /**
     * Called after each save so the next of the three collages starts from an empty item list.
     */
    private void clearCanvas() {
        collageCanvas.clear();
    }

    /**
     * Empties the thumbnail folder at the start of each run, so only this run's collages remain
     * there.
     */
    private void deleteOldThumbnails() {
        String thumbnailDirPath = Environment.getExternalStorageDirectory().toString() + getString(R.string.image_path_thumbnail);
        File outFile = new File(thumbnailDirPath);
        if (outFile.exists()) {
            File[] files = outFile.listFiles();
            for (File f : files) {
                f.delete();
            }
        }
    }

    /**
     * latestFilePath is left unchanged when the cache directory is missing or holds no regular
     * files.
     */
    private void findLatestCollage() {
        List<FileEntry> onlyfiles = new ArrayList<>();
        File source = new File(BitmapCache.getInstance(getApplicationContext()).directoryPath);
        if (source.exists()) {
            File[] files = source.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    FileEntry fe = new FileEntry();
                    fe.setModified(files[i].lastModified());
                    fe.setPath(files[i].getAbsolutePath());
                    onlyfiles.add(fe);
                }
            }
        }
        Collections.sort(onlyfiles, new FileModifiedComparator());
        if (onlyfiles.size() > 0) {
            latestFilePath = onlyfiles.get(0).getPath();
        }
    }


    /**
     * Matches bucket display names "camera", "100andro" and "100media" case-insensitively and
     * joins each one's photos taken today.
     */
    private List<String> collectCameraPaths() {
        List<String> images = new ArrayList<String>();
        if (buckets != null) {
            for (int i = 0; i < buckets.size(); i++) {
                if (buckets.get(i) != null && buckets.get(i).getBucketName() != null)
                    if (buckets.get(i).getBucketName().equalsIgnoreCase("camera") || buckets.get(i)
                            .getBucketName().equalsIgnoreCase("100andro") || buckets.get(i)
                            .getBucketName().equalsIgnoreCase("100media")) {
                        images.addAll(getBucketPathsToday(buckets.get(i).bucketId));
                    }
            }
        }
        return images;
    }

    /**
     * Keeps non-empty photos whose DATE_TAKEN in milliseconds is at or after local midnight today;
     * a null date makes Long.parseLong throw, and the list collected so far is returned.
     */
    private List<String> getBucketPathsToday(String bucketId) {
        List<String> pickedList = new ArrayList<String>();
        try {
            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            long todayStart = today.getTimeInMillis();
            String[] projection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_TAKEN};
            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media.BUCKET_ID + "=?", new String[]{bucketId}, MediaStore.Images.Media.DATE_TAKEN + " DESC");
            if (cursor != null) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    String dateTaken = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
                    long itemTime = Long.parseLong(dateTaken);
                    // For example, a photo taken at 23:50 yesterday has a DATE_TAKEN below the
                    // midnight threshold and is skipped.
                    if (!isEmptyFile(cursor, dataColumn) && todayStart <= itemTime) {
                        pickedList.add(cursor.getString(dataColumn));
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            return pickedList;
        }
        return pickedList;
    }

    /**
     * Same camera-bucket filter as collectCameraPaths, but each bucket contributes through
     * loadBucketImages, with no date limit and at most 6 paths.
     */
    private List<String> collectSortedPaths() {
        List<String> images = new ArrayList<String>();
        if (buckets != null && buckets.size() > 0) {
            for (int i = 0; i < buckets.size(); i++) {
                BucketItem item = buckets.get(i);
                if (item != null && item.getBucketName() != null) {
                    if (item.getBucketName().equalsIgnoreCase("camera") || item.getBucketName().equalsIgnoreCase("100andro") || item.getBucketName().equalsIgnoreCase("100media"))
                        images.addAll(loadBucketImages(item.bucketId));
                }
            }
        }
        return images;
    }

    /**
     * The task starts here rather than in onStartCommand, so it is queued before the foreground
     * notification is posted.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Without write permission no work is started.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            new CollageLoadTask().execute();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // On API 26 and above, a service started in the foreground must call startForeground,
        // which posts notification id 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(1, NotificationHelper.createNotification(getBaseContext()));
        }
        // Without write permission onCreate started no work, so nothing else would stop it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Runs the whole collage pipeline off the main thread and stops the service when it finishes.
     */
    private class CollageLoadTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            readScreenSize();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Old thumbnails are removed before any new file is written, so a run that produces
            // nothing still leaves the folder empty.
            deleteOldThumbnails();
            savedPaths = new ArrayList<String>();

            List<String> predetermined = null;
            // A gap of two or more days since the last successful run switches to the no-date
            // source, so a quiet day still yields photos.
            boolean takeLatest = AutoCollageScheduler.hasDaysPassed(AutoCollageScheduler.getLastCollageTime(getApplicationContext()), 2);
            if (takeLatest)
                predetermined = loadImagePathsSorted();
            else
                predetermined = loadImagePathsDefault();
            findLatestCollage();

            // Needs more than 3 candidates before CollageBuilder runs; limitSelection then needs
            // at least 4 of its results.
            if (predetermined != null && predetermined.size() > 3) {
                collageBuilder = new CollageBuilder(getApplicationContext());
                if (collageBuilder != null) {
                    ArrayList<String> predefinedPaths = collageBuilder.build(predetermined);
                    List<String> selection = limitSelection(predefinedPaths);
                    if (selection != null && selection.size() >= 3) {
                        // Split the selection into chunks; each chunk gives three shuffled collages
                        int from = 0;
                        int size = 0;
                        // A chunk is made while at least 3 paths remain; with 10 paths and no
                        // latest collage the chunks are 0 to 4 and 5 to 9.
                        while (selection.size() >= from + 3) {
                            size = selection.size() - from;
                            // Leaves room for the prepended latest collage, so a chunk never holds
                            // more than 5 images.
                            if (!TextUtils.isEmpty(latestFilePath)) {
                                size = size > 4 ? 4 : size;
                            } else {
                                size = size > 5 ? 5 : size;
                            }
                            int start = from;
                            int end = from + size;
                            // A copy, so the prepended path and the shuffles leave selection as it is.
                            selectedImages = new ArrayList<String>(selection.subList(start, end));

                            if (selectedImages != null) {
                                if (!TextUtils.isEmpty(latestFilePath)) {
                                    selectedImages.add(0, latestFilePath);
                                }

                                // Each chunk produces three collages. After each save the image
                                // order is shuffled, so the same photos take different layout
                                // points.
                                for (int i = 0; i < 3; i++) {
                                    initCollageCanvas();
                                    if (selectedImages != null) {
                                        imageCount = selectedImages.size();
                                        placeImages();
                                        renderAndSave();
                                        clearCanvas();
                                        Collections.shuffle(selectedImages);
                                    }
                                }
                            }
                            // The next chunk begins where this one ended.
                            from = end;
                        }
                    }


                }
            }

            return null;
        }

        /**
         * Runs on the main thread after doInBackground. A notification and a new last-run time are
         * recorded only when at least one collage was saved, so a run with no output leaves the
         * two-day check unchanged.
         */
        @Override
        protected void onPostExecute(String result) {
            if (savedPaths != null && savedPaths.size() > 0) {
                // The notification is given the first saved collage path.
                NotificationTask notificationTask = new NotificationTask(getApplicationContext(), getApplicationContext().getString(R.string.app_name), getString(R.string.msg_notif), null);
                notificationTask.execute(savedPaths.get(0));
                long finishTimeInMills = System.currentTimeMillis();
                AutoCollageScheduler.setLastCollageTime(getApplicationContext(), finishTimeInMills);

            }
            // Stops the service whether or not anything was saved.
            stopSelf();
            super.onPostExecute(result);
        }
    }
    /**
     * BucketItem is a model representing a bucket (folder) of images.
     * It holds the bucket's display name and id.
     */

    public class BucketItem {
        /**
         * Only the name and id are kept; the path and selection setters keep nothing.
         */
        private String bucketName;
        public String bucketId;

        public String getBucketName() {
            return bucketName;
        }

        public void setBucketName(String bucketName) {
            this.bucketName = bucketName;
        }

        public void setImagePath(String string) {

        }

        public void setSelected(boolean b) {

        }
    }


    /**
     * Tiles the drawable resource at the given id across a screen-sized ARGB_8888 bitmap; if
     * allocation runs out of memory it shows a toast and returns null.
     */
    protected Bitmap createTexture(int resId) {
        System.gc();
        Bitmap texture = null;
        Rect portions = new Rect(0, 0, screenWidth, screenHeight);
        // The cast assumes the resource decodes to a BitmapDrawable; other drawable types would
        // throw ClassCastException.
        BitmapDrawable drawable = ((BitmapDrawable) getResources()
                .getDrawable(resId));
        // REPEAT on both axes tiles a small texture across the full bounds instead of stretching
        // it.
        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

        try {
            texture = Bitmap.createBitmap(portions.width(), portions.height(),
                    Bitmap.Config.ARGB_8888);

        } catch (OutOfMemoryError e) {
            // Called from the background task, which has no looper, so the toast goes to the main
            // thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(
                            AutoCollageGeneratorService.this,
                            getString(R.string.msg_while_texture_change),
                            Toast.LENGTH_SHORT).show();
                }
            });
            return null;
        }

        Canvas canvas = new Canvas(texture);
        drawable.setBounds(portions);
        drawable.draw(canvas);
        return texture;
    }
}
