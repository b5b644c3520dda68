/*
 * Runs a text-art editor screen: text typed into an EditText is shown on a TextArtLibTextArtView
 * preview, which the bottom tabs restyle live through format sliders (curve, letter spacing,
 * shadow), a font list, solid colors, texture shaders and preset shadow styles. onCreate reads
 * theme and behavior options from Intent extras, wires every panel, then applies the extras. When
 * editing existing art, it copies state from the static savedPreview onto the new preview. The
 * panels share the activity's fields (shadow values, font flags, the current image list); each
 * listener writes them and calls an apply method that sets the preview and invalidates it. On
 * save, saveArt renders the preview into an image file, returns its path and keeps the preview in
 * savedPreview so the next launch can restore it.
 */
package com.km.textartlib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import app.colorpicker.dialog.ColorPickerDialog;
import com.dexati.adclient.AdManager;
import com.km.photos.cutcollage.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

/**
 * Panel listeners read and write the instance fields below. The two static fields outlive the
 * activity and carry the last saved preview and background bitmap into the next launch.
 */
public class TextArtLibActivity extends Activity
{

    /**
     * Every style change in this activity is applied to this view and followed by invalidate() so
     * it redraws. After a save, this same object is stored in savedPreview.
     */
    public TextArtLibTextArtView previewView;
    private EditText editText;
    private SeekBar seekBarTextSize;
    private String inputText;
    private ListView lstFonts;
    /**
     * Holds one flag per entry of fontNames, at the same indices; after setupFontList or a font
     * row click exactly one flag is true, and FontAdapter highlights that row. loadFonts
     * reallocates it, so loadFonts must run before setupFontList.
     */
    private boolean[] fontSelected;

    /**
     * Drawable resource id from INITIAL_BACKGROUND_RES_ID. The default 0 means none, because
     * applyIntentExtras only builds a tiled background when the id is greater than 0.
     */
    int initialBackgroundResId;
    private ImageView photoImageView;
    private LinearLayout layoutTitle;
    private LinearLayout layoutFontSize;
    private InputMethodManager inputMethodManager;
    private boolean isLandscape;

    private Button btnFormat;
    private Button btnFonts;
    private Button btnColor;
    private Button btnShader;
    private GridView gridColor;
    private String[] fontDisplayNames;
    private ArrayList<String> fontNames;
    private GridView shaderGrid;
    private ImageAdapter imageAdapter;
    private Typeface typeface;
    private LinearLayout tabHost;
    /**
     * Comes from the HIDE_CURVE extra. When true, the curve bar, its label and the text box are
     * hidden, no text watcher is added, and the size bar range becomes 0..75 instead of 0..150.
     */
    private boolean hideCurve;
    private Context context;
    private HashMap<String, String> fontPaths;
    /**
     * Comes from HAS_EXISTING_ART. When true, onCreate ends by calling restoreFromPreview, and
     * setupFontList marks the saved font instead of the first one.
     */
    private boolean hasExistingArt;
    private ImageView btnSave, btnBack;
    /**
     * Font path strings from R.array.font_path, paired by index with fontDisplayNames when
     * loadFonts fills fontPaths.
     */
    private String[] fontFilePaths;
    private int savedColor;
    private LinearLayout layoutMain;
    private Button btnStyle;
    private int[] styleIds;
    private String[] styleNames;
    int stylePosition;
    private View formatView;
    private View formatLayout;
    private SeekBar seekBarRadius;
    private SeekBar seekBarDistanceX;
    private SeekBar seekBarDistanceY;
    private SeekBar seekBarSpacing;

    private SeekBar seekBarCurve;
    private ArrayList<Integer> imageIds;
    private ListView listViewStyle;
    private View styleContainerView;
    private View gridContainerView;
    /**
     * The palette row uses colors[i - 1] for view i, so every entry appears there. The color grid
     * uses cell 0 for the picker, so colors[0] never shows as a grid swatch and grid positions
     * 1..8 map straight to colors[1..8].
     */
    private String[] colors = {"#e91d62", "#e91d62", "#9b27b0", "#3e50b4", "#2095f2", "#019587", "#4baf4f", "#fdc006", "#6FEE0F"};
    /**
     * Last solid color picked; both the text color grid and the shadow color picker write it.
     */
    private int currentColor = 0;
    /**
     * Marks the active texture sub tab. The three flags stay mutually exclusive and start on candy
     * because setupTabs loads that set first. A tab click does nothing when its own flag is
     * already set.
     */
    private boolean showCandyTab = true;
    private boolean showHotMetalTab = false;

    private TextView candyTab, hotMetalTab, textTab;
    boolean listItemSelected;

    private boolean showTextTab = false;
    /**
     * Current shadow parameters. Each slider and palette changes one of them, then reapplies all
     * four through applyShadow, so changing one keeps the other three.
     */
    private float shadowDy = 0;
    private float shadowDx = 0;
    private float shadowRadius = 0;
    private int shadowColor = Color.GREEN;
    private float letterSpacing = 0;
    private int curveAngle = 0;

    /**
     * Raw curve slider progress (0..720), kept so saveArt can store it on the preview. The value
     * 360 is the slider's middle and means an angle of 0.
     */
    int curveProgress = 360;
    /**
     * onCreate loads this from R.color.colorPrimary, but applyIntentExtras then replaces it with
     * the PRIMARY_COLOR extra, whose default is 0. A value of 0 makes selected tabs use drawables
     * instead of a color.
     */
    private int primaryColor;

    /**
     * Theme drawables and colors. These defaults apply until applyIntentExtras replaces them from
     * the launching Intent.
     */
    private int upperTabBackground = R.drawable.text_art_lib_upper_tab;
    private int subTabSelectedBackground = R.drawable.text_art_lib_sub_tab_selected_background;
    private int bottomIconBackground = R.drawable.text_art_lib_bg_bottomicons;
    private int solidBackgroundColor = Color.BLACK;
    private int tickmarkIcon = R.drawable.text_art_lib_ic_tickmark;
    private int listNormalBackground = R.drawable.text_art_lib_listview_normal;
    private int listSelectedBackground = R.drawable.text_art_lib_listview_selected;
    private int listNormalColor = Color.parseColor("#4a383d");
    private int listSelectedColor = Color.parseColor("#000000");
    /**
     * Set in applyIntentExtras. Each flag is true when its matching color extra was non-zero, and
     * then setBackgroundColor with that color replaces the matching drawable resource.
     */
    private boolean useColorTabs;
    private boolean useColorButtons;
    private boolean useStyleBgColor;
    private boolean useStyleSelectedBgColor;
    /**
     * Path of the last written image; null on a fresh activity and when saveBitmap fails.
     */
    private String savedImagePath;
    private Intent intent;
    /**
     * Upper bound of the spacing slider, counted in tenths, so 15 allows a letter spacing of up to
     * 1.5.
     */
    int maxSpacing = 15;

    /**
     * Static so it survives finish(). saveArt stores the preview here, and the next launch reads
     * it in loadFonts, setupStyleList, the adapters and restoreFromPreview. It holds the view
     * object of the earlier activity.
     */
    public static TextArtLibTextArtView savedPreview;
    /**
     * Static tiled background. It is built from initialBackgroundResId when one is given;
     * otherwise an earlier launch's bitmap is reused if one is set.
     */
    public static Bitmap backgroundBitmap;

    /**
     * Wires the three texture sub tabs. The texture page is inflated and inserted only while
     * gridContainerView is null, so a second call doesn't add it twice. Each tab click swaps the
     * highlight, reloads imageIds for its set and rebuilds the grid adapter.
     */
    private void setupTabs()
    {
        candyTab = (TextView) findViewById(R.id.candyTab);
        hotMetalTab = (TextView) findViewById(R.id.hotMetalTab);
        textTab = (TextView) findViewById(R.id.textTab);
        if (gridContainerView == null)
        {
            LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, then added to the container at index 0 with match-parent
            // params, so it comes before the container's other children.
            gridContainerView = layoutInflater.inflate(R.layout.lib_page, null);
            shaderGrid = (GridView) gridContainerView.findViewById(R.id.gridShader);
            candyTab.setBackgroundResource(subTabSelectedBackground);
            // loadImages must run before setupImageGrid because the new adapter and its click
            // listener both read the imageIds list that loadImages replaces.
            loadImages(1);
            setupImageGrid();
            formatLayout = findViewById(R.id.container);
            ((ViewGroup) formatLayout).addView(gridContainerView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        candyTab.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The selected tab uses primaryColor when a primary color extra was given, else
                // the sub tab drawable. The other two tabs get the solid color or the bottom icon
                // drawable. Tab number 1 loads the candy set.
                if (!showCandyTab)
                {
                    showCandyTab = true;
                    showHotMetalTab = false;
                    showTextTab = false;
                    if (useColorTabs)
                    {
                        candyTab.setBackgroundColor(primaryColor);
                    }
                    else
                    {
                        candyTab.setBackgroundResource(subTabSelectedBackground);
                    }

                    if (useColorButtons)
                    {
                        hotMetalTab.setBackgroundColor(solidBackgroundColor);
                        textTab.setBackgroundColor(solidBackgroundColor);
                    }
                    else
                    {
                        hotMetalTab.setBackgroundResource(bottomIconBackground);
                        textTab.setBackgroundResource(bottomIconBackground);
                    }

                    loadImages(1);
                    setupImageGrid();
                }
            }
        });


        hotMetalTab.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!showHotMetalTab)
                {
                    showCandyTab = false;
                    showHotMetalTab = true;
                    showTextTab = false;
                    if (useColorTabs)
                    {
                        hotMetalTab.setBackgroundColor(primaryColor);
                    }
                    else
                    {
                        hotMetalTab.setBackgroundResource(subTabSelectedBackground);
                    }
                    if (useColorButtons)
                    {
                        candyTab.setBackgroundColor(solidBackgroundColor);
                        textTab.setBackgroundColor(solidBackgroundColor);
                    }
                    else
                    {
                        candyTab.setBackgroundResource(bottomIconBackground);
                        textTab.setBackgroundResource(bottomIconBackground);
                    }
                    // Tab number 2 selects the hot metal image array in loadImages.
                    loadImages(2);
                    setupImageGrid();
                }
            }
        });


        textTab.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!showTextTab)
                {
                    showCandyTab = false;
                    showHotMetalTab = false;
                    showTextTab = true;
                    if (useColorTabs)
                    {
                        textTab.setBackgroundColor(primaryColor);
                    }
                    else
                    {
                        textTab.setBackgroundResource(subTabSelectedBackground);
                    }
                    if (useColorButtons)
                    {
                        candyTab.setBackgroundColor(solidBackgroundColor);
                        hotMetalTab.setBackgroundColor(solidBackgroundColor);
                    }
                    else
                    {
                        candyTab.setBackgroundResource(bottomIconBackground);
                        hotMetalTab.setBackgroundResource(bottomIconBackground);
                    }
                    // Tab number 3 selects the text image array in loadImages.
                    loadImages(3);
                    setupImageGrid();
                }
            }
        });
    }

    /**
     * Builds the shadow color row: one picker cell followed by one swatch per entry of colors.
     * Each view is sized from R.dimen.color_view_size with a 5 px margin. Existing views are
     * removed first so a repeated call doesn't duplicate the row.
     */
    private void setupColorPalette()
    {
        int size = (int) getResources().getDimension(R.dimen.color_view_size);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout_color);
        if (linearLayout != null)
        {
            linearLayout.removeAllViewsInLayout();
        }
        for (int i = 0; i < colors.length + 1; i++)
        {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(5, 5, 5, 5);
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(params);
            if (i == 0)
            {
                imageView.setImageResource(R.drawable.text_art_lib_selector_color_pallete);
            }
            else
            {
                imageView.setBackgroundColor(Color.parseColor(colors[i - 1]));
            }
            // The view id doubles as the index. Id 0 opens the custom shadow color picker, and id
            // n picks colors[n - 1], so id 3 gives colors[2]. These swatches change only the
            // shadow color, never the text color.
            imageView.setId(i);
            imageView.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    int id = v.getId();
                    if (id == 0)
                    {
                        showShadowColorPicker();
                    }
                    else
                    {
                        shadowColor = Color.parseColor(colors[id - 1]);
                        applyShadow(shadowRadius, shadowDx, shadowDy, shadowColor);
                    }
                }
            });

            linearLayout.addView(imageView);
        }
    }

    /**
     * Builds the sorted, filtered list of font names with their paths, starting from
     * TextArtFontLoader.loadFontPaths(). For an English default locale, the resource arrays are added
     * on top by pairing font_names[i] with font_path[i]. The path array must therefore be at least
     * as long as the name array, and a duplicate name replaces the earlier path.
     */
    private void loadFonts()
    {
        fontNames = new ArrayList<>();
        fontPaths = new HashMap<>();
        fontPaths = TextArtFontLoader.loadFontPaths();
        Locale lang = Locale.getDefault();
        if (lang.getLanguage().equals("en"))
        {
            fontDisplayNames = context.getResources().getStringArray(R.array.font_names);
            fontFilePaths = context.getResources().getStringArray(R.array.font_path);
            for (int i = 0; i < fontDisplayNames.length; i++)
                fontPaths.put(fontDisplayNames[i], fontFilePaths[i]);
        }

        for (String name : fontPaths.keySet())
        {
            String path = fontPaths.get(name);
            // Five named fonts and any name with an empty path are skipped, so every name kept in
            // fontNames has a non-empty path in fontPaths.
            if (!name.equalsIgnoreCase("3Dumb") && !name.equalsIgnoreCase("AndroidClock-Large Regular") && !name.equalsIgnoreCase("MIUI EX Bold") && !name.equalsIgnoreCase("MIUI EX Light") &&
                    !name.equalsIgnoreCase("MIUI EX Normal") && !TextUtils.isEmpty(path))
            {
                fontNames.add(name);
            }
        }
        // Uses natural String order, which is case-sensitive, so names starting with an uppercase
        // letter sort before those starting lowercase.
        Collections.sort(fontNames);
        int i = 0;
        // Translates the saved font into a position in the new sorted list by matching its path,
        // ignoring case. If two names share that path, the later one wins. The path can't be null
        // here because of the filter above.
        if (savedPreview != null)
        {
            for (String name : fontNames)
            {
                String path = fontPaths.get(name);
                if (path.equalsIgnoreCase(savedPreview.getInitialFontName()))
                {
                    savedPreview.setSelectedFontPosition(i);
                }
                i++;
            }

        }
        else
        {
            if (previewView != null)
            {
                previewView.setSelectedFontPosition(0);
            }
        }

        // Sized after the list is final so its indices line up with fontNames; all flags start
        // false.
        fontSelected = new boolean[fontNames.size()];

    }

    /**
     * Replaces imageIds with the drawable ids of one texture set. Any number other than 2 or 3
     * gives the candy set.
     */
    private void loadImages(int tabType)
    {
        imageIds = new ArrayList<>();
        TypedArray images;

        switch (tabType)
        {
            case 1: // Candy
                images = getResources().obtainTypedArray(R.array.image_ids_candy);
                break;
            case 2: // Hot Metal
                images = getResources().obtainTypedArray(R.array.image_ids_hot_metal);
                break;
            case 3: // Text
                images = getResources().obtainTypedArray(R.array.image_ids_text);
                break;
            default:
                images = getResources().obtainTypedArray(R.array.image_ids_candy);
        }

        for (int i = 0; i < images.length(); i++)
        {
            // An entry that is not a resource falls back to R.drawable.candy1.
            imageIds.add(images.getResourceId(i, R.drawable.candy1));
        }
        // Sorting orders the textures by their numeric resource ids, not by their order in the
        // array resource.
        Collections.sort(imageIds);
        // The TypedArray must be recycled after use, which happens only once all ids are copied
        // out.
        images.recycle();
    }

    /**
     * Writes the bitmap into a TextArt folder inside the app's external Pictures directory and
     * records its path in savedImagePath. An empty .nomedia file in the folder tells the media
     * scanner to skip it; if creating it fails, the error is only logged.
     */
    private void saveBitmap(Bitmap newBitmap)
    {
        String root = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                + File.separator + "dexati";
        File myDir = new File(root + "/TextArt/");
        myDir.mkdirs();
        try
        {
            new File(myDir, ".nomedia").createNewFile();
        }
        catch (IOException e1)
        {
            e1.printStackTrace();
        }
        long time = System.currentTimeMillis();

        // The millisecond timestamp gives each save its own name, for example MyArt_1000.jpg at
        // time 1000. An existing file with the same name is deleted first.
        String name = "MyArt_" + time + ".jpg";

        File file = new File(myDir, name);

        if (file.exists())
        {
            file.delete();
        }
        try
        {
            FileOutputStream fos = new FileOutputStream(file);
            // Writes PNG data. PNG is lossless, so the quality value 90 has no effect on the
            // output.
            boolean written = newBitmap.compress(CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();
            if (!written)
            {
                throw new IOException(getString(R.string.txt_unable_to_save_fr_check_disk));
            }
            savedImagePath = file.getPath();
        }
        catch (Exception e)
        {
            // On failure, a failed compress included, the exception message appears as a toast
            // and savedImagePath is cleared.
            savedImagePath = null;
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Copies text, curve, color, shadow, spacing, size, shader and typeface from savedPreview onto
     * the new preview, then moves the sliders to match. setupSeekBars must have run first, since
     * this sets their progress.
     */
    private void restoreFromPreview()
    {
        if (savedPreview != null && previewView != null)
        {
            editText.setText(savedPreview.getText());
            previewView.setText(savedPreview.getText());

            applyCurve(savedPreview.getCurvingAngle());
            int color = savedPreview.getCurrentTextColor();
            previewView.getPaint().setColor(color);
            previewView.setTextColor(color);
            // TextView's shadow getters exist from API 16. shadowColor is assigned before the
            // slider calls because setProgress fires their listeners, which rebuild the shadow
            // from the fields. After all three calls the shadow uses the truncated whole-number
            // values, so a saved radius of 2.5 ends up as 2.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
                applyShadow(savedPreview.getShadowRadius(), savedPreview.getShadowDx(), savedPreview.getShadowDy(), savedPreview.getmShadowColor());
                shadowColor = savedPreview.getmShadowColor();
                seekBarRadius.setProgress((int) savedPreview.getShadowRadius());
                seekBarDistanceX.setProgress((int) savedPreview.getShadowDx());
                seekBarDistanceY.setProgress((int) savedPreview.getShadowDy());
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                // Rounding example: a saved spacing of 0.35 gives progress round(3.5) = 4, and the
                // slider listener then sets letterSpacing to 0.4.
                applyLetterSpacing(savedPreview.getLetterSpacing());
                // The spacing bar works in tenths
                seekBarSpacing.setProgress(Math.round(savedPreview.getLetterSpacing() * 10));
            }

            previewView.setTextSize(savedPreview.getTextSizeSeekBarValue());
            // Carries over a texture shader if the saved paint had one. A null shader leaves the
            // solid color set above in effect.
            previewView.getPaint().setShader(savedPreview.getPaint().getShader());
            previewView.setTypeface(savedPreview.getTypeface());
            previewView.invalidate();
            // When this changes the slider value, it fires the size listener, which sets the size
            // again and records it on the preview.
            seekBarTextSize.setProgress(savedPreview.getTextSizeSeekBarValue());
            // The curve slider moves only for a non-zero angle. Otherwise it stays at 360 from
            // setupSeekBars, which is also angle 0.
            if (savedPreview.getCurvingAngle() != 0)
            {
                seekBarCurve.setProgress(savedPreview.getCurveseekbarvalue());
            }
        }
    }

    /**
     * Applies the launching Intent's theme options to the buttons, tabs, text box, title, size
     * bar, sliders and backgrounds. It must run after setupTabs and setupSeekBars because it
     * touches the sub tabs and every slider. Each background has a color extra and a drawable
     * extra, and a color, when given, wins over a drawable.
     */
    private void applyIntentExtras()
    {
        upperTabBackground = intent.getIntExtra(IntentExtras.UPPER_TAB_BACKGROUND, -1);
        primaryColor = intent.getIntExtra(IntentExtras.PRIMARY_COLOR, 0);
        // A primary color of 0 counts as absent, so a fully transparent color can't be chosen. In
        // that case the upper tab drawable falls back to the library default unless one was
        // passed.
        if (primaryColor == 0)
        {
            useColorTabs = false;
            if (upperTabBackground == -1)
            {
                upperTabBackground = R.drawable.text_art_lib_upper_tab;
            }
        }
        else
        {
            useColorTabs = true;
        }
        // Same rule for unselected buttons: a solid color of 0 means bottomIconBackground is used
        // instead.
        bottomIconBackground = intent.getIntExtra(IntentExtras.BOTTOM_ICON_BACKGROUND, -1);
        solidBackgroundColor = intent.getIntExtra(IntentExtras.SOLID_BACKGROUND_COLOR, 0);
        if (solidBackgroundColor == 0)
        {
            useColorButtons = false;
            if (bottomIconBackground == -1)
            {
                bottomIconBackground = R.drawable.text_art_lib_bg_bottomicons;
            }
        }
        else
        {
            useColorButtons = true;
        }
        subTabSelectedBackground = intent.getIntExtra(
                IntentExtras.SUB_TAB_SELECTED_BACKGROUND,
                R.drawable.text_art_lib_sub_tab_selected_background);
        btnBack.setImageResource(intent.getIntExtra(IntentExtras.BACK_BUTTON_ICON,
                R.drawable.text_art_lib_selector_back));
        btnSave.setImageResource(
                intent.getIntExtra(IntentExtras.SAVE_BUTTON_ICON, R.drawable.text_art_lib_buttondone));
        tickmarkIcon = intent.getIntExtra(
                IntentExtras.TICKMARK_ICON, R.drawable.text_art_lib_ic_tickmark);
        listNormalBackground = intent.getIntExtra(
                IntentExtras.LIST_NORMAL_BACKGROUND, R.drawable.text_art_lib_listview_normal);
        // List row colors follow the same rule. The row background extras have library defaults,
        // so they are -1 only when a caller passes -1.
        listNormalColor = intent.getIntExtra(IntentExtras.LIST_NORMAL_COLOR, 0);
        if (listNormalColor == 0)
        {
            useStyleBgColor = false;
            if (listNormalBackground == -1)
            {
                listNormalBackground = R.drawable.text_art_lib_listview_normal;
            }
        }
        else
        {
            useStyleBgColor = true;
        }
        listSelectedBackground = intent.getIntExtra(
                IntentExtras.LIST_SELECTED_BACKGROUND,
                R.drawable.text_art_lib_listview_selected);
        listSelectedColor = intent.getIntExtra(IntentExtras.LIST_SELECTED_COLOR, 0);
        if (listSelectedColor == 0)
        {
            useStyleSelectedBgColor = false;
            if (listSelectedBackground == -1)
            {
                listSelectedBackground = R.drawable.text_art_lib_listview_selected;
            }
        }
        else
        {
            useStyleSelectedBgColor = true;
        }
        // These three backgrounds use -1 as the absent marker. Color.WHITE is also -1 as an int,
        // so passing white as the color reads as absent and the drawable branch is taken.
        int inputTextBackgroundColor = intent.getIntExtra(IntentExtras.INPUT_TEXT_BACKGROUND_COLOR, -1);
        int inputTextBackground = intent.getIntExtra(IntentExtras.INPUT_TEXT_BACKGROUND, -1);
        if (inputTextBackgroundColor == -1)
        {
            if (inputTextBackground == -1)
            {
                editText.setBackgroundResource(R.drawable.text_art_lib_inputtextfield);
            }
            else
            {
                editText.setBackgroundResource(inputTextBackground);
            }
        }
        else
        {
            editText.setBackgroundColor(inputTextBackgroundColor);
        }
        int titleBackgroundColor = intent.getIntExtra(
                IntentExtras.TITLE_BACKGROUND_COLOR, -1);
        int titleBackground = intent.getIntExtra(IntentExtras.TITLE_BACKGROUND, -1);
        if (titleBackgroundColor == -1)
        {
            if (titleBackground == -1)
            {
                layoutTitle.setBackgroundResource(R.drawable.text_art_lib_bg_bottomicons);
            }
            else
            {
                layoutTitle.setBackgroundResource(titleBackground);
            }
        }
        else
        {
            layoutTitle.setBackgroundColor(titleBackgroundColor);
        }
        int fontSizeBackgroundColor = intent.getIntExtra(
                IntentExtras.FONT_SIZE_BACKGROUND_COLOR, -1);
        int fontSizeBackground = intent.getIntExtra(
                IntentExtras.FONT_SIZE_BACKGROUND, -1);
        if (fontSizeBackgroundColor == -1)
        {
            if (fontSizeBackground == -1)
            {
                layoutFontSize.setBackgroundResource(R.drawable.text_art_lib_bg_fontsize_txtart);
            }
            else
            {
                layoutFontSize.setBackgroundResource(fontSizeBackground);
            }
        }
        else
        {
            layoutFontSize.setBackgroundColor(fontSizeBackgroundColor);
        }

        // Background priority is a resource id from this launch, then the static bitmap from an
        // earlier launch, then a plain color (black by default). A new bitmap replaces the static
        // one, and if createBackgroundBitmap runs out of memory, backgroundBitmap becomes null.
        if (initialBackgroundResId > 0)
        {
            backgroundBitmap = createBackgroundBitmap(initialBackgroundResId);
            photoImageView.setImageBitmap(backgroundBitmap);
        }
        else if (backgroundBitmap != null)
        {
            photoImageView.setImageBitmap(backgroundBitmap);
        }
        else
        {
            int previewBackgroundColor = intent.getIntExtra(
                    IntentExtras.PREVIEW_BACKGROUND_COLOR, Color.parseColor("#000000"));
            photoImageView.setBackgroundColor(previewBackgroundColor);
        }
        // Replaces the preference color applied in onCreate; defaults to white.
        int textColor = intent.getIntExtra(
                IntentExtras.TEXT_COLOR, Color.parseColor("#ffffff"));
        previewView.setTextColor(textColor);

        // Restores the starting state: Format shows as selected and the other four buttons show as
        // unselected.
        if (useColorTabs)
        {
            btnFormat.setBackgroundColor(primaryColor);
        }
        else
        {
            btnFormat.setBackgroundResource(upperTabBackground);
        }

        if (useColorButtons)
        {
            btnShader.setBackgroundColor(solidBackgroundColor);
            btnColor.setBackgroundColor(solidBackgroundColor);
            btnStyle.setBackgroundColor(solidBackgroundColor);
            btnFonts.setBackgroundColor(solidBackgroundColor);
        }
        else
        {
            btnShader.setBackgroundResource(bottomIconBackground);
            btnColor.setBackgroundResource(bottomIconBackground);
            btnStyle.setBackgroundResource(bottomIconBackground);
            btnFonts.setBackgroundResource(bottomIconBackground);
        }

        // Candy is the sub tab shown first, so it gets the selected look.
        if (useColorTabs)
        {
            candyTab.setBackgroundColor(primaryColor);
        }
        else
        {
            candyTab.setBackgroundResource(subTabSelectedBackground);
        }

        if (useColorButtons)
        {
            hotMetalTab.setBackgroundColor(solidBackgroundColor);
            textTab.setBackgroundColor(solidBackgroundColor);
        }
        else
        {
            hotMetalTab.setBackgroundResource(bottomIconBackground);
            textTab.setBackgroundResource(bottomIconBackground);
        }

        int seekBarThumb = intent.getIntExtra(IntentExtras.SEEKBAR_THUMB, R.drawable.text_art_lib_thumb);
        int seekBarProgress = intent.getIntExtra(IntentExtras.SEEKBAR_PROGRESS, R.drawable.text_art_lib_progress);

        // Each slider gets its own getDrawable call, so no slider shares a Drawable instance with
        // another.
        seekBarTextSize.setThumb(this.getResources().getDrawable(seekBarThumb));
        seekBarCurve.setThumb(this.getResources().getDrawable(seekBarThumb));
        seekBarSpacing.setThumb(this.getResources().getDrawable(seekBarThumb));
        seekBarRadius.setThumb(this.getResources().getDrawable(seekBarThumb));
        seekBarDistanceX.setThumb(this.getResources().getDrawable(seekBarThumb));
        seekBarDistanceY.setThumb(this.getResources().getDrawable(seekBarThumb));
        seekBarTextSize.setProgressDrawable(this.getResources().getDrawable(seekBarProgress));
        seekBarCurve.setProgressDrawable(this.getResources().getDrawable(seekBarProgress));
        seekBarSpacing.setProgressDrawable(this.getResources().getDrawable(seekBarProgress));
        seekBarRadius.setProgressDrawable(this.getResources().getDrawable(seekBarProgress));
        seekBarDistanceX.setProgressDrawable(this.getResources().getDrawable(seekBarProgress));
        seekBarDistanceY.setProgressDrawable(this.getResources().getDrawable(seekBarProgress));
        // A value of 0 or below leaves the layout's own background.
        int mainBackground = intent.getIntExtra(IntentExtras.MAIN_BACKGROUND, 0);
        if (mainBackground > 0)
        {
            layoutMain.setBackgroundResource(mainBackground);
        }

    }

    /**
     * Applies one of seven fixed shadow layers in shadowColor, chosen by style list position in
     * the order of styleIds in setupStyleList; position 3, for example, gives radius 15 with no
     * offset. shadowRadius, shadowDx and shadowDy stay unchanged, so moving a shadow slider
     * afterwards replaces the preset with slider values. Positions outside 0..6 get the same layer
     * as 0.
     */
    private void applyShadowPreset(int stylePosition)
    {
        switch (stylePosition)
        {
            case 0:
                previewView.setShadowLayer(1.5f, 3.0f, 3.0f, shadowColor);
                break;
            case 1:
                previewView.setShadowLayer(1.5f, 3.0f, -3.0f, shadowColor);
                break;
            case 2:
                previewView.setShadowLayer(10.0f, 0.0f, 0.0f, shadowColor);
                break;
            case 3:
                previewView.setShadowLayer(15.0f, 0.0f, 0.0f, shadowColor);
                break;
            case 4:
                previewView.setShadowLayer(2.0f, 0.0f, 0.0f, shadowColor);
                break;
            case 5:
                previewView.setShadowLayer(7.0f, 5.0f, 9.0f, shadowColor);
                break;
            case 6:
                previewView.setShadowLayer(20.0f, 0.0f, 0.0f, shadowColor);
                break;
            default:
                previewView.setShadowLayer(1.5f, 3.0f, 3.0f, shadowColor);
                break;
        }
        previewView.invalidate();
    }

    /**
     * Keeps inputText and the preview in step with each edit. onCreate adds this only when
     * hideCurve is false.
     */
    private void addTextWatcher()
    {
        editText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Reads the whole current text from the field rather than the changed span, so the
                // preview always gets the full text.
                String temp = editText.getText().toString();
                if (temp != null)
                {
                    inputText = temp;
                }
                updatePreview();

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
    }

    /**
     * Pushes inputText into the preview and redraws. A null inputText, for example with no
     * INPUT_TEXT extra, shows empty text.
     */
    private void updatePreview()
    {
        previewView.setText(inputText);
        previewView.invalidate();
    }

    /**
     * Fills a Point with the display size. On platforms where Display.getSize doesn't exist, the
     * call throws NoSuchMethodError and the older getWidth and getHeight are used instead.
     */
    @Deprecated
    @SuppressLint("NewApi")
    private static Point getDisplaySize(final Display display)
    {
        final Point point = new Point();
        try
        {
            display.getSize(point);
        }
        catch (java.lang.NoSuchMethodError ignore)
        { // Older device
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }

    /**
     * Cell 0 opens the text color picker; any other cell makes its swatch the solid text color.
     */
    private void setupColorGrid()
    {
        ColorAdapter colorAdapter = new ColorAdapter(this);
        gridColor.setAdapter(colorAdapter);

        gridColor.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id)
            {
                if (position == 0)
                {
                    showTextColorPicker();
                }
                else
                {
                    currentColor = Color.parseColor(colors[position]);
                    // Clearing the shader is required: while a shader is set, the paint draws with
                    // it and its solid color has no visible effect.
                    previewView.getPaint().setShader(null);
                    previewView.getPaint().setColor(currentColor);
                    previewView.setTextColor(currentColor);
                    previewView.invalidate();
                }
            }
        });
    }


    /**
     * Marks the starting font and attaches the list adapter. It needs loadFonts to have run and at
     * least one font in the list, since index 0 or the saved position is written into
     * fontSelected. For existing art it uses the position loadFonts matched.
     */
    private void setupFontList()
    {
        if (hasExistingArt && savedPreview != null && previewView != null)
        {
            fontSelected[savedPreview.getSelectedFontPosition()] = true;
        }
        else
        {
            fontSelected[0] = true;
        }
        FontAdapter fontAdapter = new FontAdapter(context, R.layout.lib_spinner_row,
                fontNames, true, fontPaths);
        lstFonts.setAdapter(fontAdapter);
    }

    /**
     * Attaches a new adapter over the current imageIds and sets the texture click handler. It is
     * called again after every sub tab switch.
     */
    private void setupImageGrid()
    {

        imageAdapter = new ImageAdapter(this, imageIds);
        shaderGrid.setAdapter(imageAdapter);

        shaderGrid.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id)
            {
                // Decodes the full texture on each click and wraps it in a BitmapShader that
                // mirrors both ways, so text larger than the texture still gets a continuous fill.
                // The shader replaces the solid color fill until a color is picked again.
                Bitmap texture = BitmapFactory.decodeResource(getResources(), imageIds.get(position));
                BitmapShader bitmapShader = new BitmapShader(texture, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
                previewView.getPaint().setShader(bitmapShader);
                previewView.invalidate();
            }
        });

    }

    /**
     * Wires the five bottom buttons. Each one shows its own panel, hides the others, turns its
     * label white with the selected background, resets the other four, and hides the soft
     * keyboard. The handlers read formatView only on click, which works because onCreate assigns
     * it before any click can happen.
     */
    private void setupMenuButtons()
    {
        btnColor.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {

                // The Color panel shows only gridColor.
                shaderGrid.setVisibility(View.GONE);
                gridColor.setVisibility(View.VISIBLE);
                formatView.setVisibility(View.GONE);
                listViewStyle.setVisibility(View.GONE);
                styleContainerView.setVisibility(View.GONE);
                lstFonts.setVisibility(View.GONE);
                tabHost.setVisibility(View.GONE);

                btnFormat.setTextColor(Color.GRAY);
                btnFonts.setTextColor(Color.GRAY);
                btnShader.setTextColor(Color.GRAY);
                btnColor.setTextColor(Color.WHITE);
                btnStyle.setTextColor(Color.GRAY);

                if (useColorTabs)
                {
                    btnColor.setBackgroundColor(primaryColor);
                }
                else
                {
                    btnColor.setBackgroundResource(upperTabBackground);
                }

                if (useColorButtons)
                {
                    btnFormat.setBackgroundColor(solidBackgroundColor);
                    btnStyle.setBackgroundColor(solidBackgroundColor);
                    btnFonts.setBackgroundColor(solidBackgroundColor);
                    btnShader.setBackgroundColor(solidBackgroundColor);
                }
                else
                {
                    btnFormat.setBackgroundResource(bottomIconBackground);
                    btnStyle.setBackgroundResource(bottomIconBackground);
                    btnFonts.setBackgroundResource(bottomIconBackground);
                    btnShader.setBackgroundResource(bottomIconBackground);
                }

                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        btnFonts.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                shaderGrid.setVisibility(View.GONE);
                gridColor.setVisibility(View.GONE);
                listViewStyle.setVisibility(View.GONE);
                formatView.setVisibility(View.GONE);
                styleContainerView.setVisibility(View.GONE);
                lstFonts.setVisibility(View.VISIBLE);
                tabHost.setVisibility(View.GONE);

                btnFonts.setTextColor(Color.WHITE);
                btnFormat.setTextColor(Color.GRAY);
                btnShader.setTextColor(Color.GRAY);
                btnColor.setTextColor(Color.GRAY);
                btnStyle.setTextColor(Color.GRAY);

                if (useColorTabs)
                {
                    btnFonts.setBackgroundColor(primaryColor);
                }
                else
                {
                    btnFonts.setBackgroundResource(upperTabBackground);
                }

                if (useColorButtons)
                {
                    btnColor.setBackgroundColor(solidBackgroundColor);
                    btnStyle.setBackgroundColor(solidBackgroundColor);
                    btnFormat.setBackgroundColor(solidBackgroundColor);
                    btnShader.setBackgroundColor(solidBackgroundColor);
                }
                else
                {
                    btnColor.setBackgroundResource(bottomIconBackground);
                    btnStyle.setBackgroundResource(bottomIconBackground);
                    btnFormat.setBackgroundResource(bottomIconBackground);
                    btnShader.setBackgroundResource(bottomIconBackground);
                }

                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        btnShader.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                shaderGrid.setVisibility(View.VISIBLE);
                gridColor.setVisibility(View.GONE);
                lstFonts.setVisibility(View.GONE);
                // Only the texture panel shows tabHost, the row of sub tabs above the texture
                // grid.
                tabHost.setVisibility(View.VISIBLE);
                listViewStyle.setVisibility(View.GONE);
                formatView.setVisibility(View.GONE);
                styleContainerView.setVisibility(View.GONE);

                btnFonts.setTextColor(Color.GRAY);
                btnShader.setTextColor(Color.WHITE);
                btnFormat.setTextColor(Color.GRAY);
                btnColor.setTextColor(Color.GRAY);
                btnStyle.setTextColor(Color.GRAY);

                if (useColorTabs)
                {
                    btnShader.setBackgroundColor(primaryColor);
                }
                else
                {
                    btnShader.setBackgroundResource(upperTabBackground);
                }

                if (useColorButtons)
                {
                    btnColor.setBackgroundColor(solidBackgroundColor);
                    btnStyle.setBackgroundColor(solidBackgroundColor);
                    btnFormat.setBackgroundColor(solidBackgroundColor);
                    btnFonts.setBackgroundColor(solidBackgroundColor);
                }
                else
                {
                    btnColor.setBackgroundResource(bottomIconBackground);
                    btnStyle.setBackgroundResource(bottomIconBackground);
                    btnFormat.setBackgroundResource(bottomIconBackground);
                    btnFonts.setBackgroundResource(bottomIconBackground);
                }

                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        btnStyle.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                shaderGrid.setVisibility(View.GONE);
                gridColor.setVisibility(View.GONE);
                // The Style panel needs both the list and its container visible.
                listViewStyle.setVisibility(View.VISIBLE);
                styleContainerView.setVisibility(View.VISIBLE);
                lstFonts.setVisibility(View.GONE);
                tabHost.setVisibility(View.GONE);
                formatView.setVisibility(View.GONE);

                btnFonts.setTextColor(Color.GRAY);
                btnFormat.setTextColor(Color.GRAY);
                btnShader.setTextColor(Color.GRAY);
                btnColor.setTextColor(Color.GRAY);
                btnStyle.setTextColor(Color.WHITE);

                if (useColorTabs)
                {
                    btnStyle.setBackgroundColor(primaryColor);
                }
                else
                {
                    btnStyle.setBackgroundResource(upperTabBackground);
                }

                if (useColorButtons)
                {
                    btnColor.setBackgroundColor(solidBackgroundColor);
                    btnShader.setBackgroundColor(solidBackgroundColor);
                    btnFormat.setBackgroundColor(solidBackgroundColor);
                    btnFonts.setBackgroundColor(solidBackgroundColor);
                }
                else
                {
                    btnColor.setBackgroundResource(bottomIconBackground);
                    btnShader.setBackgroundResource(bottomIconBackground);
                    btnFormat.setBackgroundResource(bottomIconBackground);
                    btnFonts.setBackgroundResource(bottomIconBackground);
                }

                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        btnFormat.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // Format shows formatView, which holds the curve, spacing and shadow sliders.
                formatView.setVisibility(View.VISIBLE);
                shaderGrid.setVisibility(View.GONE);
                gridColor.setVisibility(View.GONE);
                listViewStyle.setVisibility(View.GONE);
                styleContainerView.setVisibility(View.GONE);
                lstFonts.setVisibility(View.GONE);
                tabHost.setVisibility(View.GONE);

                btnFonts.setTextColor(Color.GRAY);
                btnFormat.setTextColor(Color.WHITE);
                btnShader.setTextColor(Color.GRAY);
                btnColor.setTextColor(Color.GRAY);
                btnStyle.setTextColor(Color.GRAY);

                if (useColorTabs)
                {
                    btnFormat.setBackgroundColor(primaryColor);
                }
                else
                {
                    btnFormat.setBackgroundResource(upperTabBackground);
                }

                if (useColorButtons)
                {
                    btnColor.setBackgroundColor(solidBackgroundColor);
                    btnShader.setBackgroundColor(solidBackgroundColor);
                    btnStyle.setBackgroundColor(solidBackgroundColor);
                    btnFonts.setBackgroundColor(solidBackgroundColor);
                }
                else
                {
                    btnColor.setBackgroundResource(bottomIconBackground);
                    btnShader.setBackgroundResource(bottomIconBackground);
                    btnStyle.setBackgroundResource(bottomIconBackground);
                    btnFonts.setBackgroundResource(bottomIconBackground);
                }

                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
    }

    /**
     * Finds the format sliders inside formatView, so formatView must be assigned first, and sets
     * their ranges and listeners. Each listener stores its value in a field and reapplies it to
     * the preview.
     */
    private void setupSeekBars()
    {
        // Curve
        seekBarCurve = (SeekBar) formatView.findViewById(R.id.seekbar_curve);
        // 720 steps centred on 360 give 360 steps each way, and the start value 360 means a
        // straight line.
        seekBarCurve.setMax(720);
        seekBarCurve.setProgress(360);
        if (hideCurve)
        {
            seekBarCurve.setVisibility(View.GONE);
            findViewById(R.id.curve).setVisibility(View.GONE);
        }

        seekBarCurve.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
        {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser)
            {
                // Example: progress 450 gives an angle of 90, and progress 0 gives -360.
                curveProgress = progress;
                // Progress 0..720 maps to an angle of -360..360
                curveAngle = progress - 360;
                applyCurve(curveAngle);
            }
        });

        // Spacing
        seekBarSpacing = (SeekBar) formatView.findViewById(R.id.seekbar_spacing);
        // TextView letter spacing needs API 21, so on older platforms the spacing title and slider
        // are hidden instead.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // 15 steps of 0.1 each.
            seekBarSpacing.setMax(maxSpacing);
            seekBarSpacing.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
            {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar)
                {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar)
                {
                    // Syncs the slider to the stored spacing when a drag starts; a spacing of 0.4
                    // becomes progress 4.
                    seekBarSpacing.setProgress(Math.round(letterSpacing * 10));
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser)
                {
                    // Example: progress 7 gives a spacing of 0.7.
                    letterSpacing = progress / 10.0f;
                    applyLetterSpacing(letterSpacing);
                }
            });
        }
        else
        {
            formatView.findViewById(R.id.textView_spacing_title).setVisibility(View.GONE);
            formatView.findViewById(R.id.seekbar_spacing).setVisibility(View.GONE);
        }

        // Shadow Radius
        seekBarRadius = (SeekBar) formatView.findViewById(R.id.seekbar_radius);
        // Radius and both offsets range from 0 to 25 px, so the offsets can only move the shadow
        // right and down.
        seekBarRadius.setMax(25);
        seekBarDistanceX = (SeekBar) formatView.findViewById(R.id.seekbar_distance_x);
        seekBarDistanceX.setMax(25);
        seekBarDistanceY = (SeekBar) formatView.findViewById(R.id.seekbar_distance_y);
        seekBarDistanceY.setMax(25);

        seekBarRadius.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
        {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser)
            {
                shadowRadius = progress;
                applyShadow(shadowRadius, shadowDx, shadowDy, shadowColor);
            }
        });

        // Distance X
        seekBarDistanceX.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
        {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser)
            {
                shadowDx = progress;
                applyShadow(shadowRadius, shadowDx, shadowDy, shadowColor);
            }
        });

        // Distance Y
        seekBarDistanceY.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
        {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser)
            {
                shadowDy = progress;
                applyShadow(shadowRadius, shadowDx, shadowDy, shadowColor);
            }
        });
    }

    /**
     * styleIds and styleNames are parallel arrays in the same order as the cases of
     * applyShadowPreset. Position n therefore shows styleNames[n] in style styleIds[n] and applies
     * preset n.
     */
    private void setupStyleList()
    {
        styleIds = new int[]{R.style.soft_shadow, R.style.soft_shadow_below,
                R.style.glowing_text1, R.style.glowing_text2,
                R.style.spooky_text1, R.style.spooky_text2, R.style.outer_shadow};

        styleNames = new String[]{getString(R.string.soft_shadow), getString(R.string.soft_shadow_below),
                getString(R.string.glowing_text_1), getString(R.string.glowing_text_2),
                getString(R.string.spooky_text_1), getString(R.string.spooky_text_2),
                getString(R.string.outer_shadow)};

        StyleAdapter styleAdapter = new StyleAdapter(this);
        listViewStyle.setAdapter(styleAdapter);
        // Scrolls to the saved style's row, once the list has its adapter; the label listener in
        // StyleAdapter handles choosing a style.
        if (savedPreview != null)
        {
            listViewStyle.setSelection(savedPreview.getSelectedStylePosition());
        }

        listViewStyle.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id)
            {
            }
        });
    }

    /**
     * Opens a picker seeded with the color ColorPrefs has stored. On OK it saves the choice,
     * clears any texture shader and makes the choice the solid text color; Cancel does nothing.
     */
    public void showTextColorPicker()
    {

        final ColorPickerDialog dialog = new ColorPickerDialog(this, ColorPrefs.getSavedColor(this));
        dialog.setTitle(getString(R.string.pick_a_color));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialogInterface, int which)
            {
                int color = dialog.getSelectedColor();
                ColorPrefs.saveColor(context, color);
                previewView.getPaint().setShader(null);
                previewView.getPaint().setColor(color);
                previewView.invalidate();
                previewView.setTextColor(color);
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialogInterface, int which)
            {

            }
        });
        dialog.show();

    }

    /**
     * Same dialog for the shadow: it starts from the saved shadow color. OK saves the choice,
     * makes it shadowColor and reapplies the shadow with the current slider values. It also clears
     * any texture shader on the text.
     */
    public void showShadowColorPicker()
    {
        final ColorPickerDialog dialog = new ColorPickerDialog(this, ColorPrefs.getSavedShadowColor(context));
        dialog.setTitle(getString(R.string.pick_a_color));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialogInterface, int which)
            {
                currentColor = dialog.getSelectedColor();
                ColorPrefs.saveShadowColor(context, currentColor);
                previewView.getPaint().setShader(null);
                shadowColor = currentColor;
                applyShadow(shadowRadius, shadowDx, shadowDy, shadowColor);
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialogInterface, int which)
            {

            }
        });
        dialog.show();
    }

    /**
     * Sets the preview's curving angle (-360..360 from the slider) and redraws; 0 means straight
     * text.
     */
    public void applyCurve(int angle)
    {
        previewView.setCurvingAngle(angle);
        previewView.invalidate();
    }

    /**
     * Grid adapter over colors: cell 0 shows the picker icon and the others a swatch. getView
     * makes a new ImageView on every call, so convertView is never reused.
     */
    private class ColorAdapter extends BaseAdapter
    {

        public ColorAdapter(Context c)
        {

        }

        @Override
        public int getCount()
        {
            return colors.length;
        }

        @Override
        public Object getItem(int position)
        {
            return colors[position];
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ImageView imageView;
            // Cell size in px comes from the screen size: 80 in landscape when width < 800 and
            // height < 480, 100 in portrait when width < 480 and height < 800, else 185. A 320 x
            // 480 portrait screen, for example, gets 100 px cells.
            int sw = getResources().getDisplayMetrics().widthPixels;
            int sh = getResources().getDisplayMetrics().heightPixels;
            if (isLandscape)
            {
                if (sw < 800 && sh < 480)
                {
                    imageView = new ImageView(TextArtLibActivity.this);
                    imageView.setLayoutParams(new GridView.LayoutParams(80, 80));
                }
                else
                {
                    imageView = new ImageView(TextArtLibActivity.this);
                    imageView.setLayoutParams(new GridView.LayoutParams(185, 185));
                }
            }
            else
            {
                if (sw < 480 && sh < 800)
                {
                    imageView = new ImageView(TextArtLibActivity.this);
                    imageView.setLayoutParams(new GridView.LayoutParams(100, 100));
                }
                else
                {
                    imageView = new ImageView(TextArtLibActivity.this);
                    imageView.setLayoutParams(new GridView.LayoutParams(185, 185));

                }
            }
            imageView.setPadding(5, 5, 5, 5);
            if (position == 0)
            {
                imageView.setImageResource(R.drawable.text_art_lib_selector_color_pallete);
            }
            else
            {
                int color = Color.parseColor(colors[position]);
                imageView.setBackgroundColor(color);
            }
            return imageView;
        }

    }

    /**
     * Grid adapter over a list of drawable ids. It holds the list given at construction, so a new
     * adapter is needed whenever loadImages replaces imageIds. Recycled views keep their size and
     * only get a new image.
     */
    public class ImageAdapter extends BaseAdapter
    {
        private ArrayList<Integer> imageIds;
        private Activity activity;

        public ImageAdapter(Context c, ArrayList<Integer> imageIds)
        {
            activity = (Activity) c;
            this.imageIds = imageIds;
        }

        public int getCount()
        {
            return imageIds.size();
        }

        public Object getItem(int position)
        {
            return imageIds.get(position);
        }

        public long getItemId(int position)
        {
            return 0;
        }

        // create a new ImageView for each item referenced by the Adapter
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ImageView imageView;
            if (convertView == null)
            {
                imageView = new ImageView(activity);
                // Same cell size rule as ColorAdapter.
                int sw = getResources().getDisplayMetrics().widthPixels;
                int sh = getResources().getDisplayMetrics().heightPixels;
                if (isLandscape)
                {
                    if (sw < 800 && sh < 480)
                    {
                        imageView.setLayoutParams(new GridView.LayoutParams(80, 80));
                    }
                    else
                    {
                        imageView.setLayoutParams(new GridView.LayoutParams(185, 185));
                    }
                }
                else
                {
                    if (sw < 480 && sh < 800)
                    {
                        imageView.setLayoutParams(new GridView.LayoutParams(100, 100));
                    }
                    else
                    {
                        imageView.setLayoutParams(new GridView.LayoutParams(185, 185));

                    }
                }
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setPadding(5, 5, 5, 5);
            }
            else
            {
                imageView = (ImageView) convertView;
            }
            imageView.setImageResource(imageIds.get(position));
            return imageView;
        }
    }

    /**
     * Shows an ad if one is ready, then finishes either way.
     */
    public void onBackPress(View v)
    {
        if (AdManager.isReady(getApplication()))
            AdManager.show();
        finish();
    }

    /**
     * When an ad is ready it is shown and the activity stays open; the default back handling runs
     * only when no ad is ready.
     */
    @Override
    public void onBackPressed()
    {
        if (AdManager.isReady(getApplication()))
            AdManager.show();
        else
            super.onBackPressed();
    }

    /**
     * Finishes the activity. When the LIST_ITEM_SELECTED extra was true, it first sets result code
     * 0 (RESULT_CANCELED) with an IS_LIST_ITEM_SELECTED extra.
     */
    public void onClickBack(View view)
    {
        if (listItemSelected)
        {
            Intent intent = new Intent();
            intent.putExtra("IS_LIST_ITEM_SELECTED", listItemSelected);
            setResult(RESULT_CANCELED, intent);
            finish();
        }
        else
        {
            finish();
        }
    }

    /**
     * List adapter for the style presets, one row per entry of styleIds. A row looks selected only
     * when it matches savedPreview's stored style position, so with no savedPreview no row is
     * marked.
     */
    public class StyleAdapter extends BaseAdapter
    {
        LayoutInflater inflater;
        StyleViewHolder holder;

        public StyleAdapter(Context c)
        {
            inflater = (LayoutInflater) c
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public View buildView(final int position, View convertView,
                              ViewGroup parent)
        {
            // A fresh holder is made on each call but is replaced by the row's tag when
            // convertView is reused.
            holder = new StyleViewHolder();

            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.lib_spinner_row, null);
                holder.label = (TextView) convertView
                        .findViewById(R.id.textViewFont);
                holder.checkBox = (CheckBox) convertView
                        .findViewById(R.id.fontcheckbox);
                convertView.setTag(holder);
            }
            else
            {
                holder = (StyleViewHolder) convertView.getTag();
            }

            holder.checkBox.setButtonDrawable(getResources().getDrawable(tickmarkIcon));
            holder.label.setTag(Integer.valueOf(position));
            holder.label.setTag(Integer.valueOf(position));

            if (savedPreview != null && position == savedPreview.getSelectedStylePosition())
            {
                if (useStyleSelectedBgColor)
                {
                    convertView.setBackgroundColor(listSelectedColor);
                }
                else
                {
                    convertView.setBackgroundResource(listSelectedBackground);
                }
                holder.label.setTextColor(Color.WHITE);
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(true);
            }
            else
            {
                if (useStyleBgColor)
                {
                    convertView.setBackgroundColor(listNormalColor);
                }
                else
                {
                    convertView.setBackgroundResource(listNormalBackground);
                }
                holder.label.setTextColor(Color.WHITE);
                holder.checkBox.setVisibility(View.GONE);
                holder.checkBox.setChecked(false);
            }

            holder.label.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // A click clears any texture, applies preset number position, records it on
                    // savedPreview when one exists, and refreshes the list so the checkmark moves.
                    previewView.getPaint().setShader(null);
                    stylePosition = position;
                    applyShadowPreset(stylePosition);
                    if (savedPreview != null)
                    {
                        savedPreview.setSelectedStylePosition(position);
                    }
                    notifyDataSetChanged();
                }
            });
            // The style resource is applied first, and the label color is then forced back to
            // white so every row keeps white text.
            holder.label.setTextAppearance(TextArtLibActivity.this, styleIds[position]);
            holder.label.setTextColor(Color.WHITE);
            holder.label.setText(styleNames[position]);
            return convertView;
        }

        @Override
        public int getCount()
        {
            return styleIds.length;
        }

        @Override
        public Object getItem(int position)
        {
            return styleIds[position];
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            return buildView(position, convertView, parent);
        }
    }

    /**
     * Order matters here: views are found first, fonts load before the font list, setupTabs runs
     * before applyIntentExtras, formatView is set before setupSeekBars, and restoreFromPreview
     * runs last so restored values override the defaults.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        intent = getIntent();
        // IS_LANDSCAPE locks the orientation and also decides the adapters' cell sizes.
        isLandscape = intent.getBooleanExtra(IntentExtras.IS_LANDSCAPE, false);
        if (isLandscape)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.lib_activity_text_art);
        context = this;
        // inputText is set up to three times: the dummy text, then the INPUT_TEXT extra (null when
        // absent), then the text box content if it is not empty.
        inputText = getString(R.string.text_dummy);

        primaryColor = getResources().getColor(R.color.colorPrimary);
        editText = (EditText) findViewById(R.id.editText);
        inputText = getIntent().getStringExtra(IntentExtras.INPUT_TEXT);
        hideCurve = getIntent().getBooleanExtra(IntentExtras.HIDE_CURVE, false);

        if (hideCurve)
        {
            editText.setVisibility(View.GONE);
        }
        else
        {
            editText.setVisibility(View.VISIBLE);
            String temp = editText.getText().toString();
            if (temp != null && temp.length() > 0)
            {
                inputText = temp;
            }
        }

        if (intent != null)
        {
            initialBackgroundResId = intent.getIntExtra(
                    IntentExtras.INITIAL_BACKGROUND_RES_ID, 0);
            hasExistingArt = intent.getBooleanExtra(
                    IntentExtras.HAS_EXISTING_ART, false);
            if (!hideCurve)
            {
                addTextWatcher();
            }
            listItemSelected = intent.getBooleanExtra(IntentExtras.LIST_ITEM_SELECTED, false);
        }

        inputMethodManager = (InputMethodManager) getBaseContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        previewView = (TextArtLibTextArtView) findViewById(R.id.txtPreview);
        if (hideCurve)
        {
            // With hideCurve the text box is hidden and no watcher exists, so the preview is
            // filled straight from inputText.
            updatePreview();
        }
        photoImageView = (ImageView) findViewById(R.id.imageview_photo);
        layoutTitle = (LinearLayout) findViewById(R.id.layout_title);
        layoutFontSize = (LinearLayout) findViewById(R.id.text_art_lib_layout_font_size);
        layoutMain = (LinearLayout) findViewById(R.id.text_art_layout_main);
        btnBack = (ImageView) findViewById(R.id.lib_btn_back);
        btnSave = (ImageView) findViewById(R.id.lib_btn_save);

        btnFonts = (Button) findViewById(R.id.btnFonts);
        btnFormat = (Button) findViewById(R.id.btnFormat);
        btnShader = (Button) findViewById(R.id.btnShader);
        btnColor = (Button) findViewById(R.id.btnColor);
        lstFonts = (ListView) findViewById(R.id.lstFonts);
        tabHost = (LinearLayout) findViewById(R.id.tabhost);
        gridColor = (GridView) findViewById(R.id.gridview_color);
        gridColor.setCacheColorHint(Color.TRANSPARENT);
        // A bundled script font is the starting typeface until a font row is clicked or
        // restoreFromPreview sets the saved one.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/AlexBrush-Regular.ttf");
        previewView.setTypeface(typeface);
        // load saved color
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // The text color stored under color_2 (white by default) is applied here, but
        // applyIntentExtras later replaces it with the TEXT_COLOR extra.
        savedColor = settings.getInt("color_2", Color.WHITE);
        previewView.setTextColor(savedColor);

        listViewStyle = (ListView) findViewById(R.id.listView_style);
        styleContainerView = findViewById(R.id.linearLayout_style);
        btnStyle = (Button) findViewById(R.id.btnStyle);

        setupMenuButtons();
        loadFonts();
        setupFontList();

        btnFormat.setTextColor(Color.WHITE);
        btnFonts.setTextColor(Color.GRAY);
        btnShader.setTextColor(Color.GRAY);
        btnColor.setTextColor(Color.GRAY);
        btnStyle.setTextColor(Color.GRAY);
        // These use the default drawable; applyIntentExtras later restyles them from the extras.
        btnFonts.setBackgroundResource(bottomIconBackground);
        btnShader.setBackgroundResource(bottomIconBackground);
        btnColor.setBackgroundResource(bottomIconBackground);
        btnStyle.setBackgroundResource(bottomIconBackground);
        // TextSize
        seekBarTextSize = (SeekBar) findViewById(R.id.seekBartxtsize);

        // The preview records the same starting value of 50, so a save without touching the slider
        // still stores a size.
        seekBarTextSize.setMax(150);
        seekBarTextSize.setProgress(50);
        previewView.setTextSizeSeekBarValue(50);
        seekBarTextSize.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
        {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser)
            {

                previewView.setTextSize(progress);
                previewView.setTextSizeSeekBarValue(progress);
                previewView.invalidate();

            }
        });
        // The range is set again after the listener is attached. With hideCurve, the change from
        // 50 to 25 fires the listener and sets text size 25; otherwise progress stays at 50 and no
        // callback fires.
        if (hideCurve)
        {
            seekBarTextSize.setMax(75);
            seekBarTextSize.setProgress(25);
        }
        else
        {
            seekBarTextSize.setMax(150);
            seekBarTextSize.setProgress(50);
        }

        setupTabs();
        setupColorGrid();
        setupStyleList();
        setupColorPalette();
        formatView = findViewById(R.id.layout_format);
        setupSeekBars();
        // Putting the dummy text in the box fires the watcher when one was added, so inputText
        // becomes that text too. With hideCurve there is no watcher, and inputText keeps the
        // INPUT_TEXT value.
        this.editText.setText(getString(R.string.text_dummy));
        updatePreview();
        applyIntentExtras();

        // Puts the cursor after the last character.
        editText.setSelection(editText.getText().length());

        // Runs after all setup so the restored values replace the defaults set above.
        if (hasExistingArt)
        {
            restoreFromPreview();
        }

        if (AdManager.isReady(getApplication()))
            AdManager.show();

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    // Apply Shadow to Selected Text
    public void applyShadow(float radius, float dx, float dy, int color)
    {
        // All shadow changes from sliders and palettes end here; values are in pixels, and a
        // radius of 0 removes the shadow layer.
        previewView.setShadowLayer(radius, dx, dy, color);
        previewView.invalidate();
    }

    // Apply Letter Spacing to Selected Text
    public void applyLetterSpacing(float spacing)
    {
        // Same API 21 check as the spacing slider; on older platforms only the redraw happens.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            previewView.setLetterSpacing(spacing);
        }
        previewView.invalidate();
    }

    /**
     * Tiles a drawable across a display-sized ARGB_8888 bitmap; a 1080 x 1920 display needs 1080 *
     * 1920 * 4 = 8,294,400 bytes. On OutOfMemoryError a toast is shown and null is returned. The
     * resource must be a bitmap drawable because it is cast to BitmapDrawable.
     */
    protected Bitmap createBackgroundBitmap(int bgResId)
    {
        final Display defaultDisplay = ((WindowManager) getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay();
        final Point size = getDisplaySize(defaultDisplay);
        int width = size.x;
        int height = size.y;
        Rect rect = new Rect(0, 0, width, height);
        BitmapDrawable backgroundDrawable = (BitmapDrawable) getResources().getDrawable(bgResId);
        // REPEAT tiling makes draw fill the whole bounds with copies of the image instead of
        // stretching one copy.
        backgroundDrawable.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
        Bitmap bitmap = null;
        try
        {
            bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        }
        catch (OutOfMemoryError ex)
        {
            Toast.makeText(context, getString(R.string.msg_low_memory_on_TextArtActivity), Toast.LENGTH_SHORT).show();
            return null;
        }
        Canvas canvas = new Canvas(bitmap);
        backgroundDrawable.setBounds(rect);
        backgroundDrawable.draw(canvas);
        return bitmap;
    }

    static class StyleViewHolder
    {
        TextView label;
        CheckBox checkBox;
    }

    static class FontViewHolder
    {
        TextView label;
        CheckBox checkBox;
    }

    /**
     * Saves only text that is non-empty after trimming; otherwise a toast asks for text and the
     * activity stays open, as it does when the file cannot be written (saveBitmap's toast tells
     * why). On success it finishes with result -1 (RESULT_OK) and the file path under the
     * textimgurl extra.
     */
    public void saveArt(View view)
    {
        if (previewView.getText() != null && previewView.getText().toString().trim().length() > 0)
        {
            Bitmap newBmp;
            // The preview is drawn at its current size into a new bitmap, which is then cut to the
            // measured width and height before being written.
            Bitmap bmp = Bitmap.createBitmap(previewView.getWidth(),
                    previewView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            previewView.draw(canvas);
            newBmp = Bitmap.createBitmap(bmp, 0, 0,
                    previewView.getMeasuredWidth(),
                    previewView.getMeasuredHeight());
            saveBitmap(newBmp);
            if (savedImagePath == null)
            {
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("textimgurl", savedImagePath);

            // Carries the font and style choices from the old saved preview over to this one. This
            // preview then becomes savedPreview, along with the curve progress and shadow color
            // that restoreFromPreview reads back.
            if (savedPreview != null)
            {
                previewView.setSelectedFontPosition(savedPreview.getSelectedFontPosition());
                previewView.setSelectedStylePosition(savedPreview.getSelectedStylePosition());

            }
            if (savedPreview != null)
            {
                savedPreview = null;
            }
            previewView.setCurveseekbarvalue(curveProgress);
            savedPreview = previewView;
            savedPreview.setmShadowColor(shadowColor);

            setResult(RESULT_OK, intent);
            finish();
        }
        else
        {
            Toast.makeText(this, getString(R.string.msg_enter_some_txt), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Font list adapter: a row is highlighted when its fontSelected flag is set. With showPreview
     * true, each row's label is drawn in its own font, loaded from assets on every bind.
     */
    public class FontAdapter extends ArrayAdapter<String>
    {
        private ArrayList<String> fontNames;
        private Activity activity;
        LayoutInflater inflater;
        FontViewHolder fontViewHolder;
        boolean showPreview;

        public FontAdapter(Context ctx,
                           int txtViewResourceId, ArrayList<String> fontNames, boolean showPreview, HashMap<String, String> fontPaths)
        {
            super(ctx, txtViewResourceId, fontNames);
            activity = (Activity) ctx;
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.fontNames = fontNames;
            this.showPreview = showPreview;
        }

        public View buildView(final int position, View convertView,
                              ViewGroup parent)
        {

            fontViewHolder = new FontViewHolder();
            final String fontName = fontNames.get(position);
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.lib_spinner_row, null);
                fontViewHolder.label = (TextView) convertView
                        .findViewById(R.id.textViewFont);
                fontViewHolder.checkBox = (CheckBox) convertView
                        .findViewById(R.id.fontcheckbox);
                convertView.setTag(fontViewHolder);
            }
            else
            {
                fontViewHolder = (FontViewHolder) convertView.getTag();
            }

            fontViewHolder.label.setTag(Integer.valueOf(position));
            fontViewHolder.checkBox.setTag(Integer.valueOf(position));
            fontViewHolder.checkBox.setButtonDrawable(getResources().getDrawable(tickmarkIcon));

            if (fontSelected[position])
            {
                if (useStyleSelectedBgColor)
                {
                    convertView.setBackgroundColor(listSelectedColor);
                }
                else
                {
                    convertView.setBackgroundResource(listSelectedBackground);
                }
                fontViewHolder.label.setTextColor(Color.WHITE);
                fontViewHolder.checkBox.setVisibility(View.VISIBLE);
            }
            else
            {
                if (useStyleBgColor)
                {
                    convertView.setBackgroundColor(listNormalColor);
                }
                else
                {
                    convertView.setBackgroundResource(listNormalBackground);
                }
                fontViewHolder.label.setTextColor(Color.WHITE);
                fontViewHolder.checkBox.setVisibility(View.GONE);
            }

            fontViewHolder.checkBox.setChecked(fontSelected[position]);
            fontViewHolder.label.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Looks up the path by name and falls back to the 2Dumb entry when the name
                    // has none. The preview changes only when TextArtFontLoader.loadTypeface returns a
                    // typeface, but the highlighted row moves either way.
                    String fontPath = fontPaths.get(fontName);
                    if (fontPath == null)
                    {
                        fontPath = fontPaths.get("2Dumb");
                    }
                    Typeface t = TextArtFontLoader.loadTypeface(context, fontPath);
                    if (t != null)
                    {
                        previewView.setTypeface(t);
                        previewView.setSelectedFontPosition(position);

                        if (savedPreview != null)
                        {
                            savedPreview.setSelectedFontPosition(position);
                        }

                    }

                    // Leaves exactly one flag set, the one at position.
                    for (int i = 0; i < fontSelected.length; i++)
                    {
                        if (i == position)
                        {
                            fontSelected[i] = true;
                        }
                        else
                        {
                            fontSelected[i] = false;
                        }
                    }

                    FontAdapter.this.notifyDataSetChanged();
                }
            });

            if (showPreview)
            {
                String fontPath = fontPaths.get(fontName);
                Typeface typeface = null;
                try
                {
                    // If the asset can't be loaded, the RuntimeException is swallowed and typeface
                    // stays null, which gives the label the default typeface.
                    typeface = Typeface.createFromAsset(getAssets(), fontPath);
                }
                catch (RuntimeException e)
                {
                }
                fontViewHolder.label.setTypeface(typeface);
                fontViewHolder.label.setText(fontName.trim());
            }
            return convertView;
        }

        /**
         * Dropdown rows and normal rows are built by the same buildView.
         */
        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent)
        {
            return buildView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            return buildView(position, convertView, parent);
        }
    }
}
