/*
 * Lets the user toggle two stored on/off preferences and choose a stored color. After every change
 * it redraws the on/off icons and a color swatch from Prefs. Clicks arrive at onClickImageView,
 * which flips the matching preference and then calls refreshCheckboxes, so the screen reads back
 * what was stored rather than tracking its own state.
 */
package com.km.photos.cutcollage;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.dexati.adclient.AdManager;
import com.dexati.adclient.BannerAdHelper;
import com.km.photos.rewamp.util.ColorPickerDialog;

public class SettingScreen extends AppCompatActivity {
    /**
     * Reads both flags and the color from Prefs and sets each icon to btn_on or btn_off. Called on
     * create and after every click.
     */
    private void refreshCheckboxes() {
        if (Prefs.isCutChecked(this)) {
            ((ImageView) findViewById(R.id.imageview_checkbox_mgnify_cut)).setImageResource(R.drawable.btn_on);
        } else {
            ((ImageView) findViewById(R.id.imageview_checkbox_mgnify_cut)).setImageResource(R.drawable.btn_off);
        }
        if (Prefs.isAdvEditChecked(this)) {
            ((ImageView) findViewById(R.id.imageview_checkbox_mgnify_adv_edit)).setImageResource(R.drawable.btn_on);
        } else {
            ((ImageView) findViewById(R.id.imageview_checkbox_mgnify_adv_edit)).setImageResource(R.drawable.btn_off);
        }
        setCurrentColor(Prefs.getColor(getApplicationContext()));
    }

    private void setCurrentColor(int i) {
        ((ImageView) findViewById(R.id.imageview_current_color)).setBackgroundColor(i);
    }

    public void onBackPressed() {
        if (AdManager.isAdAvailable(getApplication())) {
            AdManager.showAd();
        }
        super.onBackPressed();
    }

    /**
     * Dispatches on the clicked view's id. Unknown ids change nothing but still trigger a redraw.
     */
    public void onClickImageView(View view) {
        switch (view.getId()) {
            case R.id.imageview_checkbox_mgnify_adv_edit:
                if (Prefs.isAdvEditChecked(this)) {
                    Prefs.setAdvEditEnabled(this, false);
                } else {
                    Prefs.setAdvEditEnabled(this, true);
                }
                break;
            case R.id.imageview_checkbox_mgnify_cut:
                if (Prefs.isCutChecked(this)) {
                    Prefs.setCutEnabled(this, false);
                } else {
                    Prefs.setCutEnabled(this, true);
                }
                break;
            case R.id.imageview_current_color:
                // The dialog is only opened here. The refresh below therefore still shows the old
                // color until the picker callback stores and paints the new one.
                openColorPicker();
                break;
            default:
                break;
        }
        refreshCheckboxes();
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_setting_screen);
        refreshCheckboxes();
        if (AdManager.isAdAvailable(getApplication())) {
            AdManager.showAd();
        }
        BannerAdHelper.loadBanner((FrameLayout) findViewById(R.id.adViewBottom), this);
    }

    public void openColorPicker() {
        // Seeded with the stored color so the picker opens on the current choice.
        ColorPickerDialog.show(this, Prefs.getColor(this), new ColorPickerDialog.OnColorPickedListener() {
            @Override
            public void onColorPicked(int color) {
                // Saved before repainting, so a later refreshCheckboxes shows the same color.
                Prefs.setColor(SettingScreen.this, color);
                setCurrentColor(color);
            }
        });
    }
}
