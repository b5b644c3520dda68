/*
 * Shows image paths as a single-choice grid in which the first row starts selected, and reports
 * each newly chosen path to a listener. selectedPosition is the only selection state: a tap marks
 * the tapped card at once and rebinds the previous row to clear it.
 */
package com.km.photos.rewamp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.card.MaterialCardView;
import com.km.photos.cutcollage.R;
import com.km.photos.cutcollage.layout.RecentCutItemBinding;
import com.km.photos.rewamp.SelectImageActivity;

import java.util.List;

public class SelectImageAdapter extends RecyclerView.Adapter<SelectImageAdapter.SelectImageViewHolder> {

    private final List<String> items;
    private final Context context;
    private final SelectImageActivity.OnImagePathSelectedListener listener;
    /**
     * Starts at 0, so the first item looks selected before any tap, although the listener is not
     * told about it.
     */
    private int selectedPosition;

    public SelectImageAdapter(Context context, List<String> items, SelectImageActivity.OnImagePathSelectedListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;

        selectedPosition = 0;
    }

    @NonNull
    @Override
    public SelectImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecentCutItemBinding binding = RecentCutItemBinding.inflate(LayoutInflater.from(context), parent, false);
        return new SelectImageViewHolder(binding);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A tap on the selected row returns early, so the listener fires only when the choice changes.
     */
    private void onItemClicked(SelectImageViewHolder holder, View view) {
        if (selectedPosition == holder.getAdapterPosition()) {
            return;
        }

        int previous = selectedPosition;
        holder.updateSelection(true);
        selectedPosition = holder.getAdapterPosition();
        notifyItemChanged(previous);

        if (listener != null) {
            listener.onPathSelected(items.get(holder.getAdapterPosition()));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull SelectImageViewHolder holder, int position) {
        Glide.with(context)
                .load(items.get(position))
                .centerCrop()
                .into(holder.binding.ivCut);

        // Both calls set the checked state from selectedPosition, so recycled holders lose a stale
        // highlight.
        holder.binding.cardCut.setChecked(selectedPosition == position);
        holder.updateSelection(position == selectedPosition);

        holder.itemView.setOnClickListener(view -> onItemClicked(holder, view));
    }

    static class SelectImageViewHolder extends RecyclerView.ViewHolder {
        private final RecentCutItemBinding binding;

        private final MaterialCardView card;

        public SelectImageViewHolder(@NonNull RecentCutItemBinding binding) {
            super(binding.getRoot());

            this.binding = binding;
            card = binding.cardCut;
        }

        /**
         * A selected card gets a margin_super_tiny stroke in purple_100. An unselected card gets
         * width 0 and color 0.
         */
        public void updateSelection(boolean isSelected) {
            card.setChecked(isSelected);
            card.setStrokeWidth(
                    isSelected ? (int) card.getContext().getResources().getDimension(R.dimen.margin_super_tiny) : 0);
            card.setStrokeColor(
                    isSelected ? card.getContext().getResources().getColor(R.color.purple_100) : 0);
        }
    }
}
