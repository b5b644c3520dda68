package app.colorpicker.res;

/**
 * Aliases for layout resources in the com.km.aicut package.
 */
public final class LayoutIds {

    public static final int dialog_color_picker = com.km.aicut.R.layout.dialog_color_picker;
    public static final int preference_preview_layout = com.km.aicut.R.layout.preference_preview_layout;
}
