/*
 * Shows collage categories as thumbnail cards with titles and reports the tapped position to a
 * listener. setItems swaps the whole list and rebinds every row.
 */
package com.km.photos.rewamp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.km.photos.cutcollage.layout.RowItemSearchCategoryBinding;
import com.km.photos.cutcollage.model.CollageInfo;

import java.util.ArrayList;

public class CollageListAdapter extends RecyclerView.Adapter<CollageListAdapter.CollageListViewHolder> {

    ArrayList<CollageInfo> items;
    Context context;
    OnCollageListClickListener listener;

    public CollageListAdapter(Context context, ArrayList<CollageInfo> items, OnCollageListClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public CollageListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RowItemSearchCategoryBinding binding = RowItemSearchCategoryBinding.inflate(LayoutInflater.from(context), parent,
                false);
        return new CollageListViewHolder(binding, listener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Reads the holder's adapter position at tap time, so taps stay correct after rows move. The
     * listener is called without a null check, so it must be set.
     */
    private void onItemClicked(CollageListViewHolder holder, View view) {
        listener.onPositionClicked(holder.getAdapterPosition());
    }

    @Override
    public void onBindViewHolder(@NonNull CollageListViewHolder holder, int position) {
        // The title and thumbnail both come from the CollageInfo at this position; Glide loads
        // whatever getThumbnail returns.
        holder.binding.tvCategoryName.setText(items.get(position).getTitle());

        Glide.with(context)
                .load(items.get(position).getThumbnail())
                .into(holder.binding.ivThumb);

        // Only the thumbnail card takes taps, not the whole row.
        holder.binding.cardThumb.setOnClickListener(
                view -> onItemClicked(holder, view));
    }

    /**
     * The list reference is replaced and not copied; notifyDataSetChanged rebinds all rows because
     * no diff is worked out.
     */
    public void setItems(ArrayList<CollageInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public interface OnCollageListClickListener {
        void onPositionClicked(int position);
    }

    /**
     * Holds the row binding that onBindViewHolder fills in.
     */
    class CollageListViewHolder extends RecyclerView.ViewHolder {

        RowItemSearchCategoryBinding binding;

        OnCollageListClickListener listener;

        public CollageListViewHolder(@NonNull RowItemSearchCategoryBinding binding,
                                     @Nullable OnCollageListClickListener listener) {
            super(binding.getRoot());

            this.binding = binding;
            this.listener = listener;
        }
    }
}
