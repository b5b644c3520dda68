/*
 * Builds the panel in code as a vertical LinearLayout: a scrolling row of style names, a row of
 * swatches with a preview of the chosen colour, sliders for size, optional opacity and effect,
 * then OK. Every control writes straight into one BrushBasic holding the settings being edited,
 * and nothing is handed out before OK. OK reports the colour, passes that same brush to the object
 * listener and removes the view; back removes it and reports a cancel instead. show only sets
 * visibility, so the host must add getView() to a parent first.
 */
package com.km.drawonphotolib;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.km.drawonphotolib.brushes.BrushBasic;
import com.km.drawonphotolib.brushstyles.DrawingObjectListener;
import com.km.drawonphotolib.settings.BrushSettings;

/**
 * The brush panel: brush style, colour, size, opacity and effect strength. It builds its own
 * view, which the host adds to its layout before show(). OK hands the colour to the colour
 * listener and a brush carrying the chosen settings to the object listener, then the panel takes
 * its view off the screen.
 */
public class ColorPicker {
    /** Style names in BrushStyles order: a style's value is its place here. */
    private static final String[] STYLES = {"Basic", "Line", "Sketch", "Calligraphy", "Eraser", "Tile",
            "Mosaic", "Soft", "Wave", "Chalk", "Pen", "Marker", "Crayon", "Glow", "Neon", "Spray", "Dotted", "Stamp"};
    private static final int[] COLORS = {Color.BLACK, Color.WHITE, Color.GRAY, Color.RED, 0xFFFF9800, Color.YELLOW,
            Color.GREEN, Color.CYAN, Color.BLUE, 0xFF9C27B0, Color.MAGENTA, 0xFF795548};
    /**
     * Its style value doubles as an index into the style row, so it must stay within STYLES.
     */
    private final BrushBasic brush = new BrushBasic();
    private final LinearLayout view;
    private final OnColorPickerListener colorListener;
    /**
     * Tracks show and dismiss calls only, not whether the view is attached.
     */
    private boolean showing;

    /**
     * @param supportsAlpha whether the opacity slider is offered
     * @param settings      the preset for everything but the colour; null on the first opening
     */
    public ColorPicker(Activity activity, int color, boolean supportsAlpha, OnColorPickerListener colorListener,
                       DrawingObjectListener objectListener, BrushSettings settings) {
        this.colorListener = colorListener;
        // Without a preset the brush keeps BrushBase's defaults: size 10, alpha 255, softness 10,
        // density 20 and its default style.
        if (settings != null) {
            brush.setSize(settings.getSize());
            brush.setAlpha(settings.getAlpha());
            brush.setStyle(settings.getStyle());
            brush.setSoftness(settings.getSoftness());
            brush.setDensity(settings.getDensity());
        }
        // The colour argument always overrides anything in the preset.
        brush.setColor(color);
        view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(Color.WHITE);
        // Clickable, so taps on the panel's empty areas are consumed instead of reaching views
        // beneath it.
        view.setClickable(true);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout styles = new LinearLayout(activity);
        for (int i = 0; i < STYLES.length; i++) {
            TextView name = new TextView(activity);
            name.setText(STYLES[i]);
            name.setPadding(24, 24, 24, 24);
            // Highlights the current style; this needs brush.getStyle() to be a valid index into
            // STYLES.
            name.setBackgroundColor(i == brush.getStyle() ? Color.LTGRAY : Color.TRANSPARENT);
            // A separate local per pass, so each listener captures its own index.
            int style = i;
            name.setOnClickListener(v -> {
                // Un-highlights by using the brush's current style as a child index, which matches
                // only because this row holds exactly the STYLES names in order.
                styles.getChildAt(brush.getStyle()).setBackgroundColor(Color.TRANSPARENT);
                v.setBackgroundColor(Color.LTGRAY);
                brush.setStyle(style);
            });
            styles.addView(name);
        }
        HorizontalScrollView styleScroll = new HorizontalScrollView(activity);
        styleScroll.addView(styles);
        view.addView(styleScroll);

        LinearLayout swatches = new LinearLayout(activity);
        View chosen = new View(activity);
        chosen.setBackgroundColor(color);
        // Weight 2 against 1 for each swatch makes the preview twice as wide; all are 96 px tall.
        swatches.addView(chosen, new LinearLayout.LayoutParams(0, 96, 2));
        for (int c : COLORS) {
            View swatch = new View(activity);
            swatch.setBackgroundColor(c);
            swatch.setOnClickListener(v -> {
                brush.setColor(c);
                chosen.setBackgroundColor(c);
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 96, 1);
            params.setMargins(4, 4, 4, 4);
            swatches.addView(swatch, params);
        }
        view.addView(swatches);

        // Floored at 1 because the slider can reach 0.
        addSlider(activity, "Size", 100, brush.getSize(), value -> brush.setSize(Math.max(1, value)));
        if (supportsAlpha) {
            // Opacity runs 0-255 and is not floored, so 0 gives invisible strokes.
            addSlider(activity, "Opacity", 255, brush.getAlpha(), brush::setAlpha);
        }
        // One slider drives both softness and density, each floored at 1; it starts at the
        // density, so a preset with a different softness shows only its density.
        addSlider(activity, "Effect", 100, brush.getDensity(), value -> {
            brush.setSoftness(Math.max(1, value));
            brush.setDensity(Math.max(1, value));
        });

        Button ok = new Button(activity);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> {
            // Colour first, then the brush, both before dismiss removes the view.
            colorListener.onColorSelected(this, brush.getColor());
            // The listener gets this panel's own BrushBasic, with the style only as a number;
            // choosing a brush class for that style is left to the listener.
            objectListener.onDrawingObjectChanged(brush);
            dismiss();
        });
        view.addView(ok);
    }

    /**
     * Adds a label and a SeekBar from 0 to max under it. The listener is attached after
     * setProgress, so the starting value does not reach the setter.
     */
    private void addSlider(Activity activity, String label, int max, int value, Setter setter) {
        TextView name = new TextView(activity);
        name.setText(label);
        name.setPadding(24, 8, 24, 0);
        view.addView(name);
        SeekBar slider = new SeekBar(activity);
        slider.setMax(max);
        slider.setProgress(value);
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is ignored, so any progress change, by drag or by code, updates the
                // brush.
                setter.set(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        view.addView(slider);
    }

    public View getView() {
        return view;
    }

    public void show() {
        showing = true;
        view.setVisibility(View.VISIBLE);
    }

    public boolean isShowing() {
        return showing;
    }

    /** Hides the panel and takes its view off its parent. */
    public void dismiss() {
        showing = false;
        // Removes the view only when it has a parent; calling again after that just clears the
        // flag.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** Back closes the panel without a choice. */
    public void handleBackPressed() {
        dismiss();
        // Dismissed before onCancel, so the listener finds the view already gone.
        colorListener.onCancel(this);
    }

    private interface Setter {
        void set(int value);
    }

    public interface OnColorPickerListener {
        void onColorSelected(ColorPicker picker, int color);

        void onCancel(ColorPicker picker);
    }
}
