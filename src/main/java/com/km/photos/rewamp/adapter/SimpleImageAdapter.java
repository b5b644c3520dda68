/*
 * Shows image paths loaded by Glide and passes the tapped path to a listener, with no selection
 * state.
 */
package com.km.photos.rewamp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.km.photos.cutcollage.layout.RecentCutItemBinding;
import com.km.photos.rewamp.SelectImageActivity;

import java.util.List;

public class SimpleImageAdapter extends RecyclerView.Adapter<SimpleImageAdapter.SimpleImageViewHolder> {

    private final Context context;
    private final SelectImageActivity.OnImagePathSelectedListener listener;
    private final List<String> items;

    public SimpleImageAdapter(Context context, List<String> items, SelectImageActivity.OnImagePathSelectedListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public SimpleImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecentCutItemBinding binding =
                RecentCutItemBinding.inflate(LayoutInflater.from(context), parent, false);
        return new SimpleImageViewHolder(binding);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull SimpleImageViewHolder holder, int position) {
        Glide.with(context)
                .load(items.get(position))
                .into(holder.binding.ivCut);

        // The position is read at tap time through getAdapterPosition, so a recycled or moved row
        // reports its current item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener a tap does nothing.
                if (listener != null) {
                    listener.onPathSelected(items.get(holder.getAdapterPosition()));
                }
            }
        });
    }

    static class SimpleImageViewHolder extends RecyclerView.ViewHolder {

        private final RecentCutItemBinding binding;

        public SimpleImageViewHolder(@NonNull RecentCutItemBinding binding) {
            super(binding.getRoot());

            this.binding = binding;
        }
    }
}
