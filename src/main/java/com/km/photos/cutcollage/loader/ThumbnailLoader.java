/*
 * Loads image files into ImageViews off the main thread and shows a stub drawable meanwhile.
 * `displayImage` records the path each view now wants and serves a memory-cached bitmap if there
 * is one. Otherwise it submits a `BitmapLoader` to a five-thread pool. The worker tries a
 * down-sampled copy from the file cache, then decodes the path itself, caches the result in memory
 * and posts a `BitmapDisplayer` to the handler. The worker and the displayer both compare the
 * view's current path with the task's, so a view reassigned to another path keeps its newer image.
 * `release` stops the pool and empties the memory cache.
 */
package com.km.photos.cutcollage.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import com.km.photos.cutcollage.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThumbnailLoader {
    MemoryCache memoryCache = new MemoryCache();
    /**
     * Weak keys let discarded views drop out. This map is the only record of the latest path per
     * view, and worker threads read it, hence the synchronized wrapper.
     */
    private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<>());
    ExecutorService executor;
    FileCache fileCache;
    private int requiredHeight;
    private int requiredWidth;
    /**
     * A no-argument `Handler` binds to the constructing thread's looper, so `BitmapDisplayer` runs
     * there; construct the loader on the main thread.
     */
    Handler handler = new Handler();
    final int stubId = R.drawable.loader;

    public ThumbnailLoader(Context ctx, int width, int height) {
        this.requiredWidth = width;
        this.requiredHeight = height;
        fileCache = new FileCache(ctx);
        // Idle workers end after a while, so a loader dropped without release keeps no threads.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(5, 5, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        pool.allowCoreThreadTimeOut(true);
        executor = pool;
    }

    private Bitmap decodeSampledFile(File f) {
        try {
            //decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            FileInputStream stream1 = new FileInputStream(f);
            BitmapFactory.decodeStream(stream1, null, o);
            stream1.close();
            int width_tmp = o.outWidth;
            int height_tmp = o.outHeight;

            int destWidth = 70, destHeight = 70;

            // Doubles the sample size while halving both sides keeps each at least 70. A 600x400
            // file halves to 300x200, then 150x100, and then stops because 50 is below 70, giving
            // scale 4. The constructor's sizes play no part here.
            int scale = 1;
            while (true) {
                if (width_tmp / 2 < destWidth || height_tmp / 2 < destHeight) break;
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            //decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;

            FileInputStream stream2 = new FileInputStream(f);
            Bitmap src = BitmapFactory.decodeStream(stream2, null, o2);
            stream2.close();
            return src;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A missing cache file is the usual miss and returns null quietly; other I/O errors are
        // printed and also give null.
        return null;
    }

    private Bitmap loadBitmap(String path) {

        Bitmap cached = decodeSampledFile(fileCache.getFile(path));
        if (cached != null) return cached;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(path, options);
            // check if we can precalculate sample size option
            int imageHeight = options.outHeight;
            int imageWidth = options.outWidth;


            // Sample size is the larger whole-number ratio of image to requested size, capped at
            // 4. For example, 1200x900 against 300x300 gives max(4, 3) = 4, and 3000x900 gives 10,
            // capped to 4. An image within both limits decodes at full size.
            if (imageWidth > requiredWidth || imageHeight > requiredHeight) {
                // set sample size
                int samplesize = Math.max(imageWidth / requiredWidth, imageHeight / requiredHeight);
                options.inSampleSize = samplesize > 4 ? 4 : samplesize;
            }
            options.inJustDecodeBounds = false;

            Bitmap srcBitmap;

            srcBitmap = BitmapFactory.decodeFile(path, options);
            return srcBitmap;
        } catch (Throwable t) {
            t.printStackTrace();
            // Out of memory drops all cached bitmaps to free room; this request still returns
            // null.
            if (t instanceof OutOfMemoryError) {
                memoryCache.clear();
            }
        }
        return null;
    }

    class BitmapLoader implements Runnable {
        ImageToLoad task;

        BitmapLoader(ImageToLoad task) {
            this.task = task;
        }

        @Override
        public void run() {
            try {
                // Checked before the slow decode to skip work for a view already reassigned, and
                // again afterwards, since the view may change while decoding.
                if (isImageViewReused(task))
                    return;
                Bitmap bmp = loadBitmap(task.url);
                memoryCache.put(task.url, bmp);
                if (isImageViewReused(task))
                    return;
                BitmapDisplayer bd = new BitmapDisplayer(bmp, task);
                handler.post(bd);
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    private void queuePhoto(String url, ImageView imageView) {
        ImageToLoad p = new ImageToLoad(url, imageView);
        executor.submit(new BitmapLoader(p));
    }

    public void displayImage(String path, ImageView imageView) {
        imageViews.put(imageView, path);
        Bitmap bitmap = memoryCache.get(path);


        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            queuePhoto(path, imageView);
            imageView.setImageResource(stubId);
        }
    }

    public void load(String path, ImageView imageView) {
        displayImage(path, imageView);
    }

    public void loadThumbnail(String path, ImageView imageView) {
        displayImage(path, imageView);
    }

    /** Stops the workers and drops the cached bitmaps, when the screen that uses it closes. */
    public void release() {
        executor.shutdownNow();
        memoryCache.clear();
    }

    boolean isImageViewReused(ImageToLoad photoToReuse) {
        // A null tag means the view was never registered or has been collected; either way the
        // load is discarded.
        String tag = imageViews.get(photoToReuse.imageView);
        return tag == null || !tag.equals(photoToReuse.url);
    }

    private class ImageToLoad {
        public String url;
        public ImageView imageView;

        public ImageToLoad(String url, ImageView imageView) {
            this.url = url;
            this.imageView = imageView;
        }
    }

    class BitmapDisplayer implements Runnable {
        Bitmap bitmap;
        ImageToLoad task;

        public BitmapDisplayer(Bitmap bitmap, ImageToLoad task) {
            this.bitmap = bitmap;
            this.task = task;
        }

        public void run() {
            // Rechecks on the handler thread because `displayImage` may have reassigned the view
            // after the post; a failed load shows the stub.
            if (isImageViewReused(task))
                return;
            if (bitmap != null)
                task.imageView.setImageBitmap(bitmap);
            else
                task.imageView.setImageResource(stubId);
        }
    }
}
