/*
 * Shows a list of strings as rows and reports the tapped position to a listener.
 */
package com.km.photos.rewamp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.km.photos.cutcollage.layout.BackgroundCategoryItemBinding;

import java.util.List;

public class TextListAdapter extends RecyclerView.Adapter<TextListAdapter.TextViewHolder> {

    Context context;
    List<String> items;
    OnTextPositionClickListener listener;

    public TextListAdapter(Context context, List<String> items, OnTextPositionClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BackgroundCategoryItemBinding binding =
                BackgroundCategoryItemBinding.inflate(LayoutInflater.from(context), parent, false);

        return new TextViewHolder(binding, listener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Reads the adapter position at tap time. The listener is called without a null check, so it
     * must be set.
     */
    private void onItemClicked(TextViewHolder holder, View view) {
        listener.onTextPositionClicked(holder.getAdapterPosition());
    }

    @Override
    public void onBindViewHolder(TextViewHolder holder, int position) {
        holder.binding.category.setText(items.get(position));
        // The whole row container takes taps; the listener is set again on each bind.
        holder.binding.rowContainer.setOnClickListener(view -> onItemClicked(holder, view));
    }

    public interface OnTextPositionClickListener {
        void onTextPositionClicked(int position);
    }

    /**
     * Holds the row binding that onBindViewHolder fills with text.
     */
    class TextViewHolder extends RecyclerView.ViewHolder {

        BackgroundCategoryItemBinding binding;

        OnTextPositionClickListener listener;

        public TextViewHolder(@NonNull BackgroundCategoryItemBinding binding, OnTextPositionClickListener listener) {
            super(binding.getRoot());

            this.binding = binding;
            this.listener = listener;
        }
    }
}
