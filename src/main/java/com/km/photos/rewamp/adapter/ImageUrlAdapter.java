/*
 * Shows a list of image strings as cards that Glide loads and fits, and passes the tapped string
 * to a listener. setItems swaps the list and rebinds every row.
 */
package com.km.photos.rewamp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.km.photos.cutcollage.layout.CutPhotoItemBinding;

import java.util.List;

public class ImageUrlAdapter extends RecyclerView.Adapter<ImageUrlAdapter.ImageUrlViewHolder> {

    private Context context;
    private List<String> items;
    OnUrlSelectedListener listener;

    public ImageUrlAdapter(Context context, List<String> items, OnUrlSelectedListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ImageUrlViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        CutPhotoItemBinding binding =
                CutPhotoItemBinding.inflate(LayoutInflater.from(context), parent, false);
        return new ImageUrlViewHolder(binding, listener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks the string up by the position it is given. The listener is called with no null check,
     * so it must be set.
     */
    private void onItemClicked(int position, View view) {
        listener.onUrlSelected(items.get(position));
    }

    @Override
    public void onBindViewHolder(@NonNull ImageUrlViewHolder holder, int position) {
        // fitCenter scales the image to fit inside the view without cropping.
        Glide.with(context)
                .load(items.get(position))
                .fitCenter()
                .into(holder.binding.ivCut);

        // The lambda captures the position passed to this bind; it does not read the holder's
        // adapter position at tap time.
        holder.binding.cardCut.setOnClickListener(view -> onItemClicked(position, view));
    }

    /**
     * The list reference is replaced, and notifyDataSetChanged rebinds every row with fresh
     * positions.
     */
    public void setItems(List<String> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public interface OnUrlSelectedListener {
        void onUrlSelected(String url);
    }

    class ImageUrlViewHolder extends RecyclerView.ViewHolder {

        CutPhotoItemBinding binding;

        OnUrlSelectedListener listener;

        public ImageUrlViewHolder(@NonNull CutPhotoItemBinding binding, @NonNull OnUrlSelectedListener listener) {
            super(binding.getRoot());

            this.binding = binding;
            this.listener = listener;
        }
    }
}
