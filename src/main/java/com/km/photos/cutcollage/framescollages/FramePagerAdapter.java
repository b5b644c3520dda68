/*
 * Creates an ImageView for each page on demand, loads the file at that page's path into it through
 * Universal Image Loader, and removes it when the pager destroys the page. The view itself is the
 * key that isViewFromObject compares.
 */
package com.km.photos.cutcollage.framescollages;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * One page a frame image file. The pages take no clicks: a tap reaches the ViewPager, whose own
 * listener opens the frame.
 */
public class FramePagerAdapter extends PagerAdapter {
    private final Activity activity;
    private final ArrayList<String> paths;

    public FramePagerAdapter(Activity activity, ArrayList<String> paths) {
        this.activity = activity;
        this.paths = paths;
    }

    /**
     * Only notifies the pager, and getCount then reads the list's current size.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(activity);
        // FIT_CENTER shows the whole frame scaled into the page without cropping.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageLoader.getInstance().displayImage("file://" + paths.get(position), imageView);
        // The adapter must add its own view to the container; returning that view makes it the
        // page's key.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
