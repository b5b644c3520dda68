package com.km.photos.cutcollage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.photos.cutcollage.loader.ThumbnailLoader;

import java.util.ArrayList;

/**
 * Grid of saved images over a row layout with a thumbnail (id image) and a label (id text); the
 * thumbnails load through imageHelper, which the screen releases when it closes.
 */
public class GalleryAdapter extends ArrayAdapter<ImageItem> {
    public ThumbnailLoader imageHelper;
    private final int layoutId;

    public GalleryAdapter(Context context, int layoutId, ArrayList<ImageItem> items) {
        super(context, layoutId, items);
        this.layoutId = layoutId;
        imageHelper = new ThumbnailLoader(context, 150, 150);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        }
        ImageItem item = getItem(position);
        ((TextView) convertView.findViewById(R.id.text)).setText(item.getLabel());
        imageHelper.displayImage(item.getPath(), (ImageView) convertView.findViewById(R.id.image));
        return convertView;
    }
}
