/*
 * Adapts two parallel arrays, titles and drawable ids, to a list: row n shows titles[n] beside
 * images[n] in a flickrrow view, and getItem returns the title.
 */
package com.km.photos.cutcollage.flickr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.photos.cutcollage.R;

/** The popular search words of a frame category, each with its thumbnail, in the flickrrow layout. */
public class CategoryAdapter extends BaseAdapter {
    private final Context context;
    private final String[] titles;
    /**
     * Must be at least as long as titles, because getCount uses only the length of titles.
     */
    private final int[] images;

    public CategoryAdapter(Context context, String[] titles, int[] images) {
        this.context = context;
        this.titles = titles;
        this.images = images;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated only when there is no view to recycle; a recycled row just has its
        // text and image replaced.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.flickrrow, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.text)).setText(titles[position]);
        ((ImageView) convertView.findViewById(R.id.image)).setImageResource(images[position]);
        return convertView;
    }
}
