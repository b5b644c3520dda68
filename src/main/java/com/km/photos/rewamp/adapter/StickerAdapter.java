/*
 * Multi-select grid of stickers, each loaded from a fixed base address plus the sticker's url.
 * selectedItems holds the chosen stickers in tap order and is shared by reference through
 * getSelectedItems. setItems swaps the list and empties the selection.
 */
package com.km.photos.rewamp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.km.photos.rewamp.SelectStickerActivity;
import com.km.photos.cutcollage.layout.ItemStickerBinding;
import com.km.photos.rewamp.model.Sticker;

import java.util.ArrayList;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {

    private final Context context;

    /**
     * Membership uses contains and indexOf, so two Sticker objects count as the same when equals
     * says so.
     */
    private final ArrayList<Sticker> selectedItems;
    private ArrayList<Sticker> items;

    public StickerAdapter(Context context, ArrayList<Sticker> items) {
        this.context = context;
        this.items = items;

        selectedItems = new ArrayList<>();
    }

    public void setItems(ArrayList<Sticker> items) {
        this.items = items;
        // The same list object is emptied, so a caller that kept it from getSelectedItems sees it
        // become empty as well.
        selectedItems.clear();

        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemStickerBinding binding =
                ItemStickerBinding.inflate(LayoutInflater.from(context), parent, false);
        return new StickerViewHolder(binding);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns the live list and not a copy; later taps change what the caller holds.
     */
    public ArrayList<Sticker> getSelectedItems() {
        return selectedItems;
    }

    @Override
    public void onBindViewHolder(@NonNull StickerViewHolder holder, int position) {
        String url = SelectStickerActivity.STICKER_BASE_URL + items.get(position).getUrl();

        Glide.with(context)
                .load(url)
                .into(holder.binding.ivThumb);

        // The checked state is rebuilt from membership on every bind, so recycled cards match the
        // selection.
        holder.binding.cardView.setChecked(selectedItems.contains(items.get(position)));
        holder.binding.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Sticker sticker = items.get(holder.getAdapterPosition());

                // A tap toggles the sticker: it is added when absent and removed when present, and
                // the card's checked state is updated directly, with no rebind.
                int index = selectedItems.indexOf(sticker);
                if (index == -1) {
                    selectedItems.add(sticker);
                    holder.binding.cardView.setChecked(true);
                } else {
                    selectedItems.remove(index);
                    holder.binding.cardView.setChecked(false);
                }
            }
        });
    }

    class StickerViewHolder extends RecyclerView.ViewHolder {

        ItemStickerBinding binding;

        public StickerViewHolder(@NonNull ItemStickerBinding binding) {
            super(binding.getRoot());

            this.binding = binding;
        }
    }
}
