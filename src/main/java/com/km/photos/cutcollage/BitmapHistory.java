package com.km.photos.cutcollage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Undo and redo states of the erase view, kept as PNG files in the cache folder so that only the
 * showing state stays in memory. Each undo or redo decodes a fresh bitmap.
 */
public class BitmapHistory {
    private final File folder;
    private int count;
    private int current = -1;

    public BitmapHistory(Context context) {
        folder = new File(context.getCacheDir(), "erase_history");
        clear(context);
    }

    /** Records a new state after the current one; the states that redo could reach are dropped. */
    public void push(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        folder.mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(stateFile(current + 1));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            current++;
            count = current + 1;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            com.km.aicut.utils.AppUtils.closeQuietly(out);
        }
    }

    public boolean canUndo() {
        return current > 0;
    }

    public boolean canRedo() {
        return current < count - 1;
    }

    public Bitmap undo() {
        return canUndo() ? load(--current) : null;
    }

    public Bitmap redo() {
        return canRedo() ? load(++current) : null;
    }

    public void clear(Context context) {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        count = 0;
        current = -1;
    }

    private Bitmap load(int index) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        return BitmapFactory.decodeFile(stateFile(index).getPath(), options);
    }

    private File stateFile(int index) {
        return new File(folder, index + ".png");
    }
}
