/*
 * Gathers the attribute-array and index constants for the color picker preference and view from
 * the app's generated R class in one place.
 */
package app.colorpicker.res;

public final class StyleableIds {

    /**
     * The array feeds obtainStyledAttributes; each index constant below selects one attribute
     * within it.
     */
    public static final int[] ColorPickerPreference = com.km.aicut.R.styleable.ColorPickerPreference;
    public static final int ColorPickerPreference_showDialogTitle = com.km.aicut.R.styleable.ColorPickerPreference_showDialogTitle;
    public static final int ColorPickerPreference_showSelectedColorInList = com.km.aicut.R.styleable.ColorPickerPreference_showSelectedColorInList;
    public static final int ColorPickerPreference_supportsAlpha = com.km.aicut.R.styleable.ColorPickerPreference_supportsAlpha;

    /**
     * Same pattern for the picker view: border and slider colors plus the alpha channel's
     * visibility and text.
     */
    public static final int[] ColorPickerView = com.km.aicut.R.styleable.ColorPickerView;
    public static final int ColorPickerView_alphaChannelText = com.km.aicut.R.styleable.ColorPickerView_alphaChannelText;
    public static final int ColorPickerView_alphaChannelVisible = com.km.aicut.R.styleable.ColorPickerView_alphaChannelVisible;
    public static final int ColorPickerView_colorPickerBorderColor = com.km.aicut.R.styleable.ColorPickerView_colorPickerBorderColor;
    public static final int ColorPickerView_colorPickerSliderColor = com.km.aicut.R.styleable.ColorPickerView_colorPickerSliderColor;
}
