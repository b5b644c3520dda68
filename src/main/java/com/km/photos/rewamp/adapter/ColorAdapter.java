/*
 * Shows a color palette from a TypedArray. Position 0 is a button that opens a color picker, and
 * every other position is a preset swatch. selectedIndex tracks the checked swatch. Taps, the
 * constructor and setSelectedColor change it and refresh the old and new rows, so one card at a
 * time shows a stroke. A swatch tap and a color chosen in the picker both reach the same listener
 * as a position and a color.
 */
package com.km.photos.rewamp.adapter;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.card.MaterialCardView;
import com.km.photos.cutcollage.R;
import com.km.photos.cutcollage.layout.ChooseColorItemBinding;
import com.km.photos.cutcollage.layout.ColorItemBinding;
import com.km.photos.rewamp.util.ColorPickerDialog;

public class ColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_PLACEHOLDER = 0;
    private static final int TYPE_COLOR = 1;
    private final Activity activity;
    private final TypedArray colors;
    private OnColorSelectedListener listener;

    /**
     * Index into colors of the checked swatch, or -1 when none matches.
     */
    private int selectedIndex = -1;

    public ColorAdapter(Activity activity, TypedArray colors, int selectedColor) {
        this.activity = activity;
        this.colors = colors;

        // A selectedColor of 0 skips the search and leaves nothing checked. Otherwise the first
        // entry whose color equals it is picked, for example a match at entry 3 gives
        // selectedIndex 3. Entries without a color read as -1.
        if (selectedColor != 0 && colors != null && colors.length() > 0) {
            for (int i = 0; i < this.colors.length(); i++) {
                if (this.colors.getColor(i, -1) == selectedColor) {
                    selectedIndex = i;
                    break;
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_PLACEHOLDER) {
            ChooseColorItemBinding binding =
                    ChooseColorItemBinding.inflate(LayoutInflater.from(activity), parent, false);

            return new PlaceholderViewHolder(binding);
        }

        ColorItemBinding binding = ColorItemBinding.inflate(LayoutInflater.from(activity), parent, false);

        return new ColorViewHolder(binding);
    }

    // The first item opens the color picker; all others are preset colors.
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_PLACEHOLDER : TYPE_COLOR;
    }

    @Override
    public int getItemCount() {
        // The count includes the picker slot, so the array's entry at index 0 is never shown as a
        // swatch.
        return colors != null ? colors.length() : 0;
    }

    /**
     * Tapping the checked swatch does nothing. Otherwise the tapped card is checked at once, the
     * previous row is rebound so its stroke clears, and the listener gets the position and the
     * color at that same index.
     */
    private void onItemClicked(RecyclerView.ViewHolder holder, ColorViewHolder colorViewHolder, View view) {
        if (selectedIndex == holder.getAdapterPosition()) {
            return;
        }

        colorViewHolder.updateSelection(true);
        int previous = selectedIndex;
        selectedIndex = holder.getAdapterPosition();
        notifyItemChanged(previous);

        if (listener != null) {
            listener.onColorSelected(
                    holder.getAdapterPosition(),
                    colors.getColor(holder.getAdapterPosition(), -1));
        }
    }

    /**
     * A picker color is reported with the placeholder's adapter position, which is 0 while it is
     * the first item.
     */
    private void notifyColorSelected(RecyclerView.ViewHolder holder, int color) {
        if (listener != null) {
            listener.onColorSelected(holder.getAdapterPosition(), color);
        }
    }

    private void onPickerClicked(RecyclerView.ViewHolder holder, View view) {
        // The picker opens at Color.RED. selectedIndex is left alone, so a checked swatch stays
        // checked after a picked color.
        ColorPickerDialog.show(activity, Color.RED,
                selectedColor -> notifyColorSelected(holder, selectedColor));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == TYPE_COLOR) {
            ColorViewHolder colorHolder = (ColorViewHolder) holder;
            // The checked state is recomputed on every bind, so a recycled holder does not keep
            // another row's stroke.
            colorHolder.updateSelection(position == selectedIndex);
            colorHolder.image.setOnClickListener(view -> onItemClicked(holder, colorHolder, view));

            // The drawable shown comes from the same TypedArray index as the color reported on
            // tap.
            Glide.with(colorHolder.image)
                    .load(colors.getDrawable(holder.getAdapterPosition()))
                    .centerCrop()
                    .into(colorHolder.image);
        } else {
            PlaceholderViewHolder placeholderViewHolder = (PlaceholderViewHolder) holder;
            placeholderViewHolder.view.setOnClickListener(view -> onPickerClicked(holder, view));
        }
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * A nonzero color with a non-empty array searches again, and no match clears the selection. A
     * color of 0 keeps the old index and just refreshes it. Both old and new rows refresh, for
     * example going from 2 to 4 refreshes row 2 and then row 4.
     */
    public void setSelectedColor(int selectedColor) {
        int previous = this.selectedIndex;

        if (selectedColor != 0 && colors != null && colors.length() > 0) {
            this.selectedIndex = -1;

            for (int i = 0; i < this.colors.length(); i++) {
                if (this.colors.getColor(i, -1) == selectedColor) {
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

    public interface OnColorSelectedListener {
        void onColorSelected(int position, int color);
    }

    public static class ColorViewHolder extends RecyclerView.ViewHolder {

        private final MaterialCardView card;

        private final ImageView image;

        public ColorViewHolder(@NonNull ColorItemBinding binding) {
            super(binding.getRoot());

            image = binding.ivShader;
            card = binding.cardView;
        }

        /**
         * A checked card gets a stroke of R.dimen.margin_super_tiny, truncated to whole pixels. An
         * unchecked card gets width 0.
         */
        public void updateSelection(boolean isSelected) {
            card.setChecked(isSelected);
            card.setStrokeWidth(
                    isSelected ? (int) card.getContext().getResources().getDimension(R.dimen.margin_super_tiny) : 0);
        }
    }

    public static class PlaceholderViewHolder extends RecyclerView.ViewHolder {

        /**
         * The root view is the tap target that opens the picker.
         */
        private final View view;

        public PlaceholderViewHolder(@NonNull ChooseColorItemBinding binding) {
            super(binding.getRoot());

            view = binding.getRoot();
        }
    }
}
