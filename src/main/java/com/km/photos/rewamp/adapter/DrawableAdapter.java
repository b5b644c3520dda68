/*
 * Shows drawable resources from a TypedArray as cards, one of which can be checked. The selection
 * is an index found by matching resource ids. It is set by the constructor, by taps and by
 * setSelectedResource, and each change refreshes the old and new rows. A tap reports the resource
 * id and the drawable at the tapped index to the listener.
 */
package com.km.photos.rewamp.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;
import com.km.photos.cutcollage.R;
import com.km.photos.cutcollage.layout.ShaderItemBinding;

public class DrawableAdapter extends RecyclerView.Adapter<DrawableAdapter.DrawableViewHolder> {

    private final Context context;
    private final TypedArray drawables;
    private OnDrawableSelectedListener listener;

    /**
     * Index of the checked card, or -1 when no resource id matched.
     */
    private int selectedIndex = -1;
    private int selectedResource;

    public DrawableAdapter(Context context, TypedArray drawables, @DrawableRes int sDrawable) {
        this.context = context;
        this.drawables = drawables;

        this.selectedResource = sDrawable;

        // Finds the first entry whose resource id equals sDrawable. Entries without an id read as
        // -1, and no match leaves selectedIndex at -1.
        if (drawables != null && drawables.length() > 0) {
            for (int i = 0; i < this.drawables.length(); i++) {
                if (this.drawables.getResourceId(i, -1) == sDrawable) {
                    selectedIndex = i;
                    break;
                }
            }
        }
    }

    @NonNull
    @Override
    public DrawableViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ShaderItemBinding binding = ShaderItemBinding.inflate(
                LayoutInflater.from(context), parent, false);
        return new DrawableViewHolder(binding);
    }

    @Override
    public int getItemCount() {
        return drawables != null ? drawables.length() : 0;
    }

    /**
     * Repeat taps on the checked card are ignored. Otherwise the card is checked at once, the old
     * row is rebound to clear it, and the listener gets the id and drawable read from the tapped
     * index.
     */
    private void onItemClicked(DrawableViewHolder holder, View view) {
        if (selectedIndex == holder.getAdapterPosition()) {
            return;
        }

        holder.updateSelection(true);
        int previous = selectedIndex;
        selectedIndex = holder.getAdapterPosition();
        notifyItemChanged(previous);

        if (listener != null) {
            listener.onDrawableSelected(
                    drawables.getResourceId(holder.getAdapterPosition(), -1),
                    drawables.getDrawable(holder.getAdapterPosition()));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull DrawableViewHolder holder, int position) {
        // The checked state comes from selectedIndex on every bind, so recycled holders show the
        // right stroke.
        holder.updateSelection(position == selectedIndex);
        holder.image.setOnClickListener(view -> onItemClicked(holder, view));

        Glide.with(holder.image)
                .load(drawables.getDrawable(holder.getAdapterPosition()))
                .centerCrop()
                .into(holder.image);
    }

    public void setOnDrawableSelectedListener(OnDrawableSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Any id triggers a new search when the array is non-empty. No match sets -1, so only the
     * previous row refreshes and nothing stays checked.
     */
    public void setSelectedResource(@DrawableRes int drawable) {
        int previous = this.selectedIndex;

        if (this.drawables != null && this.drawables.length() > 0) {
            this.selectedIndex = -1;

            for (int i = 0; i < this.drawables.length(); i++) {
                if (this.drawables.getResourceId(i, -1) == drawable) {
                    this.selectedIndex = i;
                    break;
                }
            }
        }

        if (previous != -1) {
            notifyItemChanged(previous);
        }

        if (this.selectedIndex != -1) {
            notifyItemChanged(this.selectedIndex);
        }
    }

    public interface OnDrawableSelectedListener {
        void onDrawableSelected(int resId, Drawable drawable);
    }

    public static class DrawableViewHolder extends RecyclerView.ViewHolder {

        private final MaterialCardView card;
        private final ShapeableImageView image;

        public DrawableViewHolder(@NonNull ShaderItemBinding binding) {
            super(binding.getRoot());

            image = binding.ivShader;
            card = binding.cardView;
        }

        /**
         * A checked card gets a stroke of margin_super_tiny truncated to pixels. An unchecked card
         * gets width 0.
         */
        public void updateSelection(boolean isSelected) {
            card.setChecked(isSelected);
            card.setStrokeWidth(
                    isSelected ? (int) card.getContext().getResources().getDimension(R.dimen.margin_super_tiny) : 0);
        }
    }
}
