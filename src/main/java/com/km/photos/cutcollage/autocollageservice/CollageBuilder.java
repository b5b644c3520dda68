/*
 * build reads only each file's header and keeps the paths that decode to a real size, then
 * shuffles them. An empty or all-unreadable list gives an empty result.
 */
package com.km.photos.cutcollage.autocollageservice;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

/** Chooses the auto collage's photos: each readable picture once, in a random order. */
public class CollageBuilder {
    private final Context context;

    public CollageBuilder(Context context) {
        this.context = context;
    }

    public ArrayList<String> build(List<String> paths) {
        ArrayList<String> chosen = new ArrayList<>();
        // The LinkedHashSet drops repeated paths, keeping the first of each.
        for (String path : new LinkedHashSet<>(paths)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // A file that cannot be decoded leaves outWidth at −1, so it is left out.
            if (options.outWidth > 0 && options.outHeight > 0) chosen.add(path);
        }
        Collections.shuffle(chosen);
        return chosen;
    }
}
