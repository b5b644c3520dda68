/*
 * Wraps a color picker view in an alert dialog, with one panel fixed to the starting color and one
 * that follows the picker. Construction inflates the layout and seeds both panels; each picker
 * change then reaches onColorChanged, which refreshes the new panel and forwards the value to an
 * optional listener.
 */
package app.colorpicker.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import app.colorpicker.res.LayoutIds;
import app.colorpicker.res.ViewIds;

import com.km.colorpickerview.view.ColorPanelView;
import com.km.colorpickerview.view.ColorPickerView;

/***
 * Dialog that lets the user pick a color and shows the old and the new color side by side.
 */
public class ColorPickerDialog extends AlertDialog implements ColorPickerView.OnColorChangedListener {

  private ColorPickerView colorPickerView;
  private ColorPanelView newColorPanel;
  private ColorPanelView oldColorPanel;
  /**
   * May be null, in which case changes only refresh the new panel.
   */
  private ColorPickerView.OnColorChangedListener colorChangedListener;

  public ColorPickerDialog(Context context, int color) {
    this(context, color, null);
    setup(color);
  }

  private void setup(int color) {
    getWindow().setFormat(PixelFormat.RGBA_8888);
    initViews(color);
  }

  private void initViews(int color) {
    final LayoutInflater inflater = (LayoutInflater) getContext()
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    final View view = inflater.inflate(LayoutIds.dialog_color_picker, null);
    setView(view);

    setTitle("Pick a Color");

    final LinearLayout extraLinearLayout =
        view.findViewById(ViewIds.dialog_color_picker_extra_layout_landscape);
    // Landscape is detected only by whether the inflated layout contains the extra container.
    final boolean isLandscapeMode = extraLinearLayout != null;
    colorPickerView = view.findViewById(ViewIds.color_picker_view);
    oldColorPanel = view.findViewById(ViewIds.color_panel_old);
    newColorPanel = view.findViewById(ViewIds.color_panel_new);

    if (!isLandscapeMode) {
      // The panels' row gets side padding equal to the picker's drawing offset, rounded to whole
      // pixels, to line up with the drawn picker.
      LinearLayout parent = (LinearLayout) oldColorPanel.getParent();
      parent.setPadding(
          Math.round(colorPickerView.getDrawingOffset()), 0,
          Math.round(colorPickerView.getDrawingOffset()), 0);
    } else {
      extraLinearLayout.setPadding(0, 0, Math.round(colorPickerView.getDrawingOffset()), 0);
      // Landscape also clears the title set above.
      setTitle(null);
    }
    // Attached before the initial setColor so a notification from that call can reach
    // onColorChanged and fill the new panel.
    colorPickerView.setOnColorChangedListener(this);
    oldColorPanel.setColor(color);
    colorPickerView.setColor(color, true);
  }

  public int getSelectedColor() {
    return colorPickerView.getColor();
  }

  @Override public void onColorChanged(int newColor) {
    newColorPanel.setColor(newColor);
    if (colorChangedListener != null) {
      colorChangedListener.onColorChanged(newColor);
    }
  }

  public ColorPickerDialog(Context context, int color,
      ColorPickerView.OnColorChangedListener colorChangedListener) {
    super(context);

    this.colorChangedListener = colorChangedListener;
    setup(color);
  }
}
