package app.colorpicker.res;

/**
 * Aliases for view ids declared in the com.km.aicut resources, so colorpicker code looks them up
 * through this one class.
 */
public final class ViewIds {

  public static final int color_panel_new = com.km.aicut.R.id.color_panel_new;
  public static final int color_panel_old = com.km.aicut.R.id.color_panel_old;
  public static final int color_picker_view = com.km.aicut.R.id.color_picker_view;
  public static final int layout1 = com.km.aicut.R.id.layout1;

  public static final int dialog_color_picker_extra_layout_landscape =
      com.km.aicut.R.id.dialog_color_picker_extra_layout_landscape;

  public static final int preference_preview_color_panel =
      com.km.aicut.R.id.preference_preview_color_panel;
}
