/*
 * Runs AutoCollageGeneratorService as a started service over a content provider registered for the
 * MediaStore authority. It checks the collage thumbnails the service writes, the images, layout
 * and texture recorded for each, its notification, and the last-collage time. setUp registers the
 * provider, grants storage permission and sets the last collage time to an hour ago. photo()
 * writes a solid-colour 120 by 90 PNG and inserts its row; run() starts the service and waits
 * until it stops itself.
 */
package com.km.photos.cutcollage.autocollageservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.km.photos.cutcollage.R;
import com.km.photos.cutcollage.autocollageservice.worker.NotificationTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lib.image.cache.BitmapCache;
import stubs.StubServerHarness;

/** The generator service run as the alarm starts it, on photos put in the MediaStore. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutoCollageGeneratorServiceTest {
    /**
     * The indexes below follow this order: 0 path, 1 id, 2 bucket name, 3 bucket id, 4 date taken.
     */
    private static final String[] COLUMNS = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.DATE_TAKEN};
    /**
     * Five distinct opaque colours, so a pixel found in a collage can be matched to the photo it
     * came from.
     */
    private static final int[] COLOURS = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFF00, 0xFF00FFFF};
    private final Application app = RuntimeEnvironment.getApplication();
    private File thumbnails;

    /** The MediaStore's images table, as far as the service reads it. */
    public static class Media extends ContentProvider {
        /**
         * Rows live only in this provider instance.
         */
        final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            List<ContentValues> sorted = new ArrayList<>(rows);
            // Rows come back newest DATE_TAKEN first.
            sorted.sort((a, b) -> Long.compare(b.getAsLong(COLUMNS[4]), a.getAsLong(COLUMNS[4])));
            for (ContentValues row : sorted)
                if (selection == null || row.getAsString(COLUMNS[3]).equals(args[0])) {
                    Object[] values = new Object[projection.length];
                    // Only projected columns are copied; a column a row lacks comes back as null.
                    for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
                    cursor.addRow(values);
                }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Ids run 1, 2, 3 in insertion order, and the returned Uri ends with the same number
            // because the list size after the add equals the id.
            values.put(COLUMNS[1], rows.size() + 1);
            rows.add(values);
            return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        // "media" is MediaStore's authority, so queries and inserts on EXTERNAL_CONTENT_URI reach
        // the Media provider.
        Robolectric.setupContentProvider(Media.class, "media");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The folder path is joined by plain string concatenation, so the resource string must
        // supply any separator.
        thumbnails = new File(Environment.getExternalStorageDirectory() + app.getString(R.string.image_path_thumbnail));
        // An hour-old last run lets the first test see the time move to within a minute of now,
        // and the last test see it unchanged.
        AutoCollageScheduler.setLastCollageTime(app, System.currentTimeMillis() - 60 * 60 * 1000);
    }

    private String photo(String bucket, long taken, int colour) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        File file = File.createTempFile("photo", ".png", app.getExternalFilesDir(null));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues values = new ContentValues();
        values.put(COLUMNS[0], file.getPath());
        values.put(COLUMNS[2], bucket);
        // The bucket id is the name's hashCode as a string, so every row of one bucket shares it
        // and matches the query's args[0].
        values.put(COLUMNS[3], String.valueOf(bucket.hashCode()));
        values.put(COLUMNS[4], taken);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file.getPath();
    }

    private AutoCollageGeneratorService run() throws Exception {
        AutoCollageGeneratorService service = Robolectric.buildService(AutoCollageGeneratorService.class,
                new Intent(app, AutoCollageGeneratorService.class)).create().startCommand(0, 1).get();
        StubServerHarness.idleUntil(() -> shadowOf(service).isStoppedBySelf());
        return service;
    }

    @Test
    public void todaysCameraPhotosAndTheNewestCutBecomeCollagesWithTheirNotification() throws Exception {
        long now = System.currentTimeMillis();
        List<String> today = new ArrayList<>();
        // Five Camera photos are taken a second ago; a two-day-old Camera photo and a Screenshots
        // photo must be left out.
        for (int colour : COLOURS) today.add(photo("Camera", now - 1000, colour));
        photo("Camera", now - 2 * 24 * 60 * 60 * 1000L, 0xFF000000);
        photo("Screenshots", now, 0xFFFFFFFF);
        File cut = new File(BitmapCache.getInstance(app).directoryPath, "cut.png");
        cut.getParentFile().mkdirs();
        Bitmap cutBitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        cutBitmap.eraseColor(0xFFFF00FF);
        try (FileOutputStream out = new FileOutputStream(cut)) {
            cutBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        thumbnails.mkdirs();
        // previous.png stands for an earlier collage and must be removed by the run.
        File previous = new File(thumbnails, "previous.png");
        assertTrue(previous.createNewFile());

        run();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The notification may arrive after the service has stopped, so the test waits for it
        // separately.
        StubServerHarness.idleUntil(() -> shadowOf(notifications).getNotification(NotificationTask.NOTIFICATION_ID) != null);

        assertFalse(previous.exists());
        File[] collages = thumbnails.listFiles();
        // Five photos give one chunk of four, so one photo is unused; each of the three collages
        // holds those four plus the cut, five images.
        assertEquals("one chunk of four photos and the cut, three collages", 3, collages.length);
        Set<Integer> seen = new HashSet<>();
        for (File collage : collages) {
            List<String> images = AutoCollageScheduler.getCollageImages(app, collage.getPath());
            assertEquals(5, images.size());
            assertTrue(images.contains(cut.getPath()));
            for (String path : images) assertTrue(path.equals(cut.getPath()) || today.contains(path));
            assertTrue(AutoCollageScheduler.getCollageLayout(app, collage.getPath()) >= 0);
            // The recorded texture must be one of SearchCategories.textureIds.
            assertTrue(Arrays.stream(com.km.photos.cutcollage.freecollage.i.SearchCategories.textureIds)
                    .anyMatch(id -> id == AutoCollageScheduler.getCollageTexture(app, collage.getPath())));
            Bitmap bitmap = BitmapFactory.decodeFile(collage.getPath());
            // Pixels are sampled every 2 px in both directions, and exactly four of the five photo
            // colours must appear.
            for (int x = 0; x < bitmap.getWidth(); x += 2)
                for (int y = 0; y < bitmap.getHeight(); y += 2) seen.add(bitmap.getPixel(x, y));
        }
        assertEquals("the four photos of the chunk are drawn", 4, Arrays.stream(COLOURS).filter(seen::contains).count());
        assertTrue("the cut is drawn", seen.contains(0xFFFF00FF));

        Notification notification = shadowOf(notifications).getNotification(NotificationTask.NOTIFICATION_ID);
        // The notification's tap intent must open GridViewImageThumbnails with an existing
        // collage_path.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(GridViewImageThumbnails.class.getName(), tap.getComponent().getClassName());
        assertTrue(new File(tap.getStringExtra("collage_path")).exists());
        assertTrue(System.currentTimeMillis() - AutoCollageScheduler.getLastCollageTime(app) < 60 * 1000);
    }

    /** Eight photos and the cut: two chunks, each photo in one chunk's three collages, the cut in all six. */
    @Test
    public void eightPhotosFillTwoChunksWithoutRepeats() throws Exception {
        long now = System.currentTimeMillis();
        Set<String> today = new HashSet<>();
        // The colours repeat for i ≥ 5, but each call writes a separate file, so the eight paths
        // are distinct.
        for (int i = 0; i < 8; i++) today.add(photo("Camera", now - 1000, COLOURS[i % COLOURS.length]));
        File cut = new File(BitmapCache.getInstance(app).directoryPath, "cut.png");
        cut.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cut)) {
            Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        run();

        File[] collages = thumbnails.listFiles();
        assertEquals(6, collages.length);
        Set<Set<String>> chunks = new HashSet<>();
        for (File collage : collages) {
            List<String> images = AutoCollageScheduler.getCollageImages(app, collage.getPath());
            assertEquals(5, images.size());
            // remove returns true only if the cut was present, and leaves the four photos of that
            // collage's chunk.
            assertTrue(images.remove(cut.getPath()));
            chunks.add(new HashSet<>(images));
        }
        assertEquals(2, chunks.size());
        Set<String> all = new HashSet<>();
        for (Set<String> chunk : chunks) all.addAll(chunk);
        // Two chunk sets of at most four photos whose union holds all eight must be disjoint, so
        // no photo repeats across chunks.
        assertEquals(today, all);
    }

    @Test
    public void withoutStoragePermissionTheServiceStops() throws Exception {
        // Without storage permission the service must still stop itself, which run() waits for.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(shadowOf(run()).isStoppedBySelf());
    }

    @Test
    public void tooFewPhotosMakeNoCollageAndTheServiceStillStops() throws Exception {
        long now = System.currentTimeMillis();
        // Three photos fill no chunk of four, so no collage, no notification, and no new
        // last-collage time are expected.
        for (int i = 0; i < 3; i++) photo("Camera", now, COLOURS[i]);
        long lastRun = AutoCollageScheduler.getLastCollageTime(app);

        run();

        File[] collages = thumbnails.listFiles();
        // listFiles returns null when the thumbnail folder was never created.
        assertTrue(collages == null || collages.length == 0);
        assertEquals(lastRun, AutoCollageScheduler.getLastCollageTime(app));
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(NotificationTask.NOTIFICATION_ID));
    }
}
