package app.colorpicker.res;

/**
 * Aliases for the colour picker's layout resources in the app's resources.
 */
public final class LayoutIds {

    public static final int dialog_color_picker = com.km.photos.cutcollage.R.layout.dialog_color_picker;
}
