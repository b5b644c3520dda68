/*
 * Binds each StickerCategory to a row showing its icon, which Glide loads from
 * SelectStickerActivity.STICKER_BASE_URL joined to the category's icon value, and its name. One
 * row at a time is highlighted, and selectedPosition records which. Binding reads it to set the
 * card's checked state and the name colour. A click moves it, has the old row rebound and reports
 * the new index to the OnCategorySelectedListener given at construction. The list is kept as
 * passed rather than copied, so a caller that changes it must also call a notify method.
 */
package com.km.photos.rewamp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.km.photos.cutcollage.R;
import com.km.photos.rewamp.SelectStickerActivity;
import com.km.photos.cutcollage.layout.RowItemStickerCategoryBinding;
import com.km.photos.rewamp.model.StickerCategory;

import java.util.List;

public class StickerCategoryAdapter extends RecyclerView.Adapter<StickerCategoryAdapter.CategoryHolder> {

    private Context context;
    OnCategorySelectedListener listener;
    private List<StickerCategory> categories;
    /**
     * Index of the highlighted row. It starts at 0, so the first category is drawn as selected
     * before any click, and the listener is not called for that initial state.
     */
    private int selectedPosition;

    public StickerCategoryAdapter(Context context, List<StickerCategory> categories, OnCategorySelectedListener listener) {
        this.context = context;
        this.categories = categories;
        this.listener = listener;
        selectedPosition = 0;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onBindViewHolder(CategoryHolder holder, int position) {
        String iconUrl = SelectStickerActivity.STICKER_BASE_URL + categories.get(position).getIcon();
        // Glide loads the icon asynchronously into the recycled ImageView, and each new request
        // for that view replaces the one left from its previous binding.
        Glide.with(context).load(iconUrl).into(holder.binding.ivThumb);
        holder.binding.tvCategoryName.setText(categories.get(position).getName());
        // Check if this item is the selected one if yes then highlight it
        holder.binding.cardThumb.setChecked(selectedPosition == position);
        // Uses the same test as the checked state, so one notifyItemChanged on a row refreshes
        // both the card and the text colour.
        holder.binding.tvCategoryName.setTextColor(
                context.getResources().getColor(
                        selectedPosition == position ? R.color.purple_200 : R.color.white_25_percent
                )
        );
        // Set again on every bind because holders are recycled. The handler reads the holder's
        // adapter position when the click happens, not the position captured at bind time.
        holder.binding.cardThumb.setOnClickListener(view -> onItemClick(holder, view));
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RowItemStickerCategoryBinding binding = RowItemStickerCategoryBinding.inflate(LayoutInflater.from(context), parent, false);
        return new CategoryHolder(binding, listener);
    }


    /**
     * A click on the selected row returns at once with no callback. Any other row is highlighted
     * directly through its holder, while the previously selected row is only notified and gets
     * unchecked when onBindViewHolder runs again with the updated selectedPosition.
     */
    private void onItemClick(@NonNull CategoryHolder holder, View view) {
        if (selectedPosition == holder.getAdapterPosition()) {
            // If the previously selected item clicked again don't do anything
            return;
        }
        int previousSelectedPosition = selectedPosition;
        selectedPosition = holder.getAdapterPosition();

        // For Current Item Highlighting
        holder.binding.tvCategoryName.setTextColor(
                context.getResources().getColor(R.color.purple_200)
        );
        holder.binding.cardThumb.setChecked(true);
        // For Previous Item de-Highlighting
        notifyItemChanged(previousSelectedPosition);
        // Finally trigger the call back with the selected position
        listener.onCategorySelected(holder.getAdapterPosition());
    }

    public interface OnCategorySelectedListener {
        void onCategorySelected(int position);
    }

    /**
     * Inner holder that keeps the row binding so the adapter can reach the card and text views
     * without looking them up.
     */
    class CategoryHolder extends RecyclerView.ViewHolder {
        RowItemStickerCategoryBinding binding;
        OnCategorySelectedListener listener;

        public CategoryHolder(RowItemStickerCategoryBinding binding, OnCategorySelectedListener listener) {
            super(binding.getRoot());
            this.binding = binding;
            this.listener = listener;
        }
    }

}
