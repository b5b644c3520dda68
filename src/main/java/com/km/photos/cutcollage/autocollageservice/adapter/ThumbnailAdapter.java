/*
 * Binds each path string to a row layout, which must contain an image with id imageThumbnail;
 * Glide fills that image from the file.
 */
package com.km.photos.cutcollage.autocollageservice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.km.photos.cutcollage.R;

import java.io.File;
import java.util.ArrayList;

/** The auto collages' grid: one picture file a cell. */
public class ThumbnailAdapter extends ArrayAdapter<String> {
    private final int rowLayout;

    public ThumbnailAdapter(Context context, int rowLayout, ArrayList<String> paths) {
        super(context, rowLayout, paths);
        this.rowLayout = rowLayout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list offers one and inflates only for new rows.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
        ImageView image = row.findViewById(R.id.imageThumbnail);
        // Glide loads off the main thread and, for a reused row, replaces whatever load the image
        // view had before; centerCrop fills the cell.
        Glide.with(getContext()).load(new File(getItem(position))).centerCrop().into(image);
        return row;
    }
}
