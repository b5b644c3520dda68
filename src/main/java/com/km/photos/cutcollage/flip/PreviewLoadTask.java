/*
 * Shows the activity's progress dialog and builds a mirrored copy of FlippedBitmapHolder.bitmap on
 * a worker thread with a negative-scale matrix. Back on the main thread it closes the dialog and,
 * when a copy was made, stores it in BitmapCache.effectBitmap and the holder and gives it to the
 * erase view. Because the result replaces the holder's bitmap, the next task mirrors the already
 * flipped image.
 */
package com.km.photos.cutcollage.flip;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;

import com.km.photos.cutcollage.EditActivity;
import com.km.photos.cutcollage.EraseView;

import lib.image.cache.BitmapCache;

/**
 * Mirrors FlippedBitmapHolder.bitmap across the given edge off the main thread, keeps the result
 * as the editor's effect image and in the holder, and shows it in the erase view.
 */
public class PreviewLoadTask extends AsyncTask<Void, Void, Bitmap> {
    private final EraseView eraseView;
    private final EditActivity activity;
    private final EdgeSide side;

    public PreviewLoadTask(EraseView eraseView, EditActivity activity, EdgeSide side) {
        this.eraseView = eraseView;
        this.activity = activity;
        this.side = side;
    }

    @Override
    protected void onPreExecute() {
        activity.progressDialog.show();
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        Bitmap source = FlippedBitmapHolder.bitmap;
        // A missing or recycled source yields null, so the dialog closes and nothing else changes.
        if (source == null || source.isRecycled()) {
            return null;
        }
        Matrix matrix = new Matrix();
        if (side == EdgeSide.LEFT) {
            // Scaling x by -1 mirrors left to right; createBitmap moves the result back into view,
            // so a 400x300 source gives a 400x300 mirror.
            matrix.preScale(-1, 1);
        } else {
            matrix.preScale(1, -1);
        }
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    @Override
    protected void onPostExecute(Bitmap flipped) {
        // The dialog is dismissed before the null check, so it also closes when no image was made.
        activity.progressDialog.dismiss();
        if (flipped != null) {
            BitmapCache.effectBitmap = flipped;
            FlippedBitmapHolder.bitmap = flipped;
            eraseView.setEffectBitmap(flipped);
        }
    }
}
