/*
 * Shows the entries of a sorted map as cards. Each label is drawn in the typeface that FontLoader
 * returns for the entry's value. The keys are copied once into an array in sorted order, so a
 * position maps to a key by index. The selected position is found by matching a value. Taps and
 * setSelectedOption move the selection and refresh the affected rows, and a tap reports the key
 * and value to the listener.
 */
package com.km.photos.rewamp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;


import com.google.android.material.card.MaterialCardView;
import com.km.photos.cutcollage.R;
import com.km.photos.cutcollage.freecollage.i.FontLoader;
import com.km.photos.cutcollage.layout.FontItemBinding;

import java.util.TreeMap;

public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.OptionViewHolder> {

    /**
     * Snapshot of the map's keys taken in the constructor; getItemCount and binding use this
     * array, so keys added to the map later are not shown.
     */
    private final String[] keys;
    private final TreeMap<String, String> options;
    private LayoutInflater inflater;
    private OnOptionSelectedListener listener;
    private int selectedIndex = -1;
    private String selectedValue;

    public OptionAdapter(Context context, TreeMap<String, String> original, String selectedValue) {
        this.options = original;
        this.keys = original.keySet().toArray(new String[0]);

        inflater = LayoutInflater.from(context);
        this.selectedValue = selectedValue;

        // keySet walks in the same sorted order as keys, so the counter i equals the array index.
        // Example: {a=x, b=y, c=z} with "y" gives index 1. An empty or null value leaves -1.
        if (!TextUtils.isEmpty(selectedValue) && !options.isEmpty()) {
            int i = 0;
            for (String k : options.keySet()) {
                String value = options.get(k);
                if (value != null && value.equals(selectedValue)) {
                    selectedIndex = i;
                    break;
                }
                i++;
            }
        }
    }

    @NonNull
    @Override
    public OptionAdapter.OptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FontItemBinding binding = FontItemBinding.inflate(inflater, parent, false);
        return new OptionViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull OptionAdapter.OptionViewHolder holder, int position) {
        String key = keys[position];
        holder.setFont(options.get(key));

        holder.setSelectedState(position == selectedIndex);
        // A tap on the checked card is ignored. Otherwise the card is checked at once, the old row
        // is rebound, and the key and value at the tapped index go to the listener.
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedIndex == holder.getAdapterPosition()) {
                    return;
                }

                holder.setSelectedState(true);

                int previous = selectedIndex;
                selectedIndex = holder.getAdapterPosition();
                notifyItemChanged(previous);

                if (listener != null) {
                    listener.onOptionSelected(keys[holder.getAdapterPosition()], options.get(keys[holder.getAdapterPosition()]));
                }
            }
        });
    }

    public void setOnOptionSelectedListener(OnOptionSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * An empty or null value, or an empty map, does nothing and keeps the current selection.
     * Otherwise the first key whose value matches is picked; with no match only the previous row
     * is refreshed.
     */
    public void setSelectedOption(String value) {
        if (!TextUtils.isEmpty(value) && !options.isEmpty()) {
            int previous = selectedIndex;
            selectedIndex = -1;

            int i = 0;
            for (String k : keys) {
                String sValue = options.get(k);
                if (sValue != null && sValue.equals(value)) {
                    selectedIndex = i;
                    break;
                }
                i++;
            }

            if (previous != -1) {
                notifyItemChanged(previous);
            }
            if (selectedIndex != -1) {
                notifyItemChanged(selectedIndex);
            }
        }
    }

    @Override
    public int getItemCount() {
        return keys != null ? keys.length : 0;
    }

    public interface OnOptionSelectedListener {
        void onOptionSelected(String key, String value);
    }

    public static class OptionViewHolder extends RecyclerView.ViewHolder {

        private final TextView label;

        private final MaterialCardView card;

        public OptionViewHolder(@NonNull FontItemBinding binding) {
            super(binding.getRoot());

            label = binding.txtFont;
            card = binding.cardFont;
        }

        public void setFont(String f) {
            label.setTypeface(FontLoader.loadTypeface(label.getContext(), f));
        }

        /**
         * Checked labels are white and others white_25_percent; getColor is given a null theme.
         */
        public void setSelectedState(boolean isSelected) {
            card.setChecked(isSelected);
            label.setTextColor(
                    ResourcesCompat.getColor(
                            itemView.getContext().getResources(),
                            isSelected ? R.color.white : R.color.white_25_percent,
                            null));
        }
    }
}
