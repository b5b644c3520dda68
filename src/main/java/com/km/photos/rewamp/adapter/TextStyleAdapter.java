package com.km.photos.rewamp.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.StyleRes;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.km.photos.cutcollage.R;
import com.km.photos.cutcollage.layout.ShadowPresetItemBinding;

/**
 * Grid of text style presets, each previewed with its style's shadow offsets and the adapter's
 * shared shadow color. Starts with nothing selected (-1).
 */
public class TextStyleAdapter extends RecyclerView.Adapter<TextStyleAdapter.TextStyleHolder> {

    private OnStyleSelectedListener listener;
    private LayoutInflater inflater;
    // keep track of selected item
    private int selectedPosition = -1;
    private final int[] styleIds;
    private int shadowColor;
    private final String[] names;

    public TextStyleAdapter(
            final Context context,
            final int[] styleIds,
            final String[] names,
            int shadowColor
    ) {
        this.styleIds = styleIds;
        inflater = LayoutInflater.from(context);
        this.names = names;
        this.shadowColor = shadowColor;
    }

    @Override
    public TextStyleHolder onCreateViewHolder(
            final ViewGroup parent,
            final int viewType
    ) {
        ShadowPresetItemBinding shadowPresetItemBinding = ShadowPresetItemBinding.inflate(inflater, parent, false);
        return new TextStyleHolder(shadowPresetItemBinding);
    }

    /**
     * A new shadow color changes every preview, so the whole list is rebound instead of a single
     * item.
     */
    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        notifyDataSetChanged();
    }

    public void setOnStyleSelectedListener(OnStyleSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null style array is treated as an empty list; names must have at least as many entries
        // as styleIds or binding will go out of bounds.
        return styleIds != null ? styleIds.length : 0;
    }

    @Override
    public void onBindViewHolder(final TextStyleHolder holder, int position) {
        holder.applyStyle(styleIds[position], shadowColor);
        holder.textView.setText(names[position]);
        holder.setCardChecked(position == selectedPosition);
        holder.card.setOnClickListener(view -> {
            // Clicking the card that is already selected does nothing. On the first selection prev
            // is -1, which notifyItemChanged gets as a position.
            if (selectedPosition != holder.getAdapterPosition()) {
                // highlight the clicked card
                holder.setCardChecked(true);
                // keep the previous selected position.
                int prev = selectedPosition;
                // update selected position
                selectedPosition = holder.getAdapterPosition();
                // refresh the previously selected item
                notifyItemChanged(prev);
                // Finally call up the listener
                if (listener != null) {
                    // The style id is read from the current adapter position, not the bound one,
                    // so it matches the card the user sees.
                    listener.onStyleSelected(holder.getAdapterPosition(), styleIds[holder.getAdapterPosition()]);
                }
            }
        });
    }

    public interface OnStyleSelectedListener {
        /**
         * Called when a style is selected.
         *
         * @param pos     the position of selected style.
         * @param styleId the id of selected style.
         */
        void onStyleSelected(int pos, int styleId);

    }

    /**
     * A custom view holder for Text styles.
     */
    public static class TextStyleHolder extends RecyclerView.ViewHolder {

        private final TextView textView;

        private final MaterialCardView card;

        /**
         * Constructs a new instance.
         **/
        public TextStyleHolder(ShadowPresetItemBinding shadowPresetItemBinding) {
            super(shadowPresetItemBinding.getRoot());
            textView = shadowPresetItemBinding.txtFont;
            card = shadowPresetItemBinding.cardFont;
        }

        public void setCardChecked(boolean isChecked) {
            card.setChecked(isChecked);
        }

        /**
         * Applies the given style id to this view.
         *
         * @param styleId     the style id to apply.
         * @param shadowColor color of the shadow.
         */
        public void applyStyle(
                @StyleRes final int styleId,
                int shadowColor
        ) {
            final Context context = textView.getContext();
            // Only the shadow values are taken from the style; the passed-in shadowColor always
            // replaces the style's own shadow color.
            final TypedArray styledAttrs =
                    context.obtainStyledAttributes(styleId, R.styleable.TextAppearance);
            // shadow radius, dx and dy of the text appearance
            final float shadowRadius =
                    styledAttrs.getFloat(R.styleable.TextAppearance_android_shadowRadius, 0f);
            final float shadowDx =
                    styledAttrs.getFloat(R.styleable.TextAppearance_android_shadowDx, 0f);
            final float shadowDy =
                    styledAttrs.getFloat(R.styleable.TextAppearance_android_shadowDy, 0f);
            textView.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
            // The TypedArray is recycled after its last read, and it must not be used after this
            // point.
            styledAttrs.recycle();
        }

    }
}
