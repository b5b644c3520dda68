/*
 * Shows a list of CollageInfo photos. It inflates the row layout passed in and fills that row's
 * text with the title and its image, through Universal Image Loader, with the thumbnail uri.
 */
package com.km.photos.cutcollage.flickr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.photos.cutcollage.R;
import com.km.photos.cutcollage.model.CollageInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/** The found photos: each one's thumbnail (id image) and title (id text) in the row layout given. */
public class PhotoGridAdapter extends ArrayAdapter<CollageInfo> {
    /**
     * Kept because getView inflates rows itself instead of using ArrayAdapter's default binding;
     * the layout must contain views with the ids text and image.
     */
    private final int layoutId;

    public PhotoGridAdapter(Context context, int layoutId, ArrayList<CollageInfo> photos) {
        super(context, layoutId, photos);
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        }
        CollageInfo photo = getItem(position);
        ((TextView) convertView.findViewById(R.id.text)).setText(photo.getTitle());
        // The loader fetches the thumbnail asynchronously, so the row is returned before the image
        // arrives.
        ImageLoader.getInstance().displayImage(photo.getThumbnail(), (ImageView) convertView.findViewById(R.id.image));
        return convertView;
    }
}
