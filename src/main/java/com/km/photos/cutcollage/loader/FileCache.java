package com.km.photos.cutcollage.loader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileCache {

    private File cacheDir;

    public FileCache(Context context) {
        //Find the dir to save cached images
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            cacheDir = new File(Environment.getExternalStorageDirectory(), "LazyList");
        else
            cacheDir = context.getCacheDir();
        // The directory is created only here. getFile does not recreate it. If the shared folder
        // can't be made, the app's private cache is used instead.
        if (!cacheDir.exists() && !cacheDir.mkdirs())
            cacheDir = context.getCacheDir();
    }

    /**
     * The name is path.hashCode(), so two paths with equal hashes share one file. path must be
     * non-null.
     */
    public File getFile(String path) {
        //Images are identified by the hashcode of their path.
        String filename = String.valueOf(path.hashCode());
        return new File(cacheDir, filename);
    }
}
