package app.colorpicker.res;

/**
 * Aliases for view ids declared in the app's resources, so colorpicker code looks them up
 * through this one class.
 */
public final class ViewIds {

  public static final int color_panel_new = com.km.photos.cutcollage.R.id.color_panel_new;
  public static final int color_panel_old = com.km.photos.cutcollage.R.id.color_panel_old;
  public static final int color_picker_view = com.km.photos.cutcollage.R.id.color_picker_view;

  public static final int dialog_color_picker_extra_layout_landscape =
      com.km.photos.cutcollage.R.id.dialog_color_picker_extra_layout_landscape;
}
