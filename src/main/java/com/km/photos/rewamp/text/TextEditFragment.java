/*
 * Shared fields hold the text being edited and every control reads and writes them. onViewCreated
 * wires the toolbar, the panel toggle, the text watcher, the adapters, the seek bars and the
 * shadow colour picker, then hands the preview to the activity and asks it, through refreshEditor,
 * to call setState before refreshControls copies the fields onto the controls. Each control change
 * updates its field and calls the matching TextEditListener method at once. The seek bars store
 * offset values, and refreshControls applies the inverse offsets when it moves them back.
 */
package com.km.photos.rewamp.text;

import android.content.res.TypedArray;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.km.photos.cutcollage.R;
import com.km.photos.cutcollage.freecollage.i.FontLoader;
import com.km.photos.cutcollage.layout.ShadowSettingsBinding;
import com.km.photos.cutcollage.layout.TextPropertiesPosterBinding;
import com.km.photos.cutcollage.layout.TransformControlsBinding;
import com.km.photos.rewamp.adapter.ColorAdapter;
import com.km.photos.rewamp.adapter.DrawableAdapter;
import com.km.photos.rewamp.adapter.OptionAdapter;
import com.km.photos.rewamp.adapter.TextStyleAdapter;
import com.km.photos.rewamp.model.TextArtView;
import com.km.photos.rewamp.util.ColorPickerDialog;

import java.io.IOException;
import java.util.TreeMap;

/**
 * The text tool of the background changer. Five panels, picked with the option buttons, edit the
 * current text sticker's content, font, colour or texture, shadow, and curve/opacity/skew. Each
 * change goes at once to the activity through TextEditListener, which applies it to the sticker
 * and to this fragment's preview; Done, or prev/next in edit mode, commits through its
 * applyTextChanges. Arguments: isEditMode, textCount (edit mode only) and option, the panel that
 * opens first (-1 for the text panel).
 */
public class TextEditFragment extends Fragment {
    /**
     * Index i of a button selects panel i of the panels array built in onViewCreated, and the
     * "option" argument indexes this array, so the two orders must stay the same.
     */
    private static final int[] BUTTONS = {R.id.btn_change_text, R.id.btn_font, R.id.btn_shader, R.id.btn_shadow, R.id.btn_text_style};
    private TextPropertiesPosterBinding binding;
    private TextEditListener listener;
    private OptionAdapter fontAdapter;
    private ColorAdapter colorAdapter;
    private DrawableAdapter textureAdapter;
    private TextStyleAdapter styleAdapter;
    private String text, fontName;
    /**
     * colorMode is -1 for a plain colour; otherwise it holds the drawable resource id of the
     * chosen texture.
     */
    private int color = Color.WHITE, colorMode = -1, shadowColor = Color.BLACK, curvingAngle, opacity = 255;
    private float shadowRadius, shadowDx, shadowDy, skewX, skewY;
    /** Set while refreshControls fills the text field, so its watcher does not report it. */
    private boolean refreshing;

    /**
     * One listener serves all seven seek bars and tells them apart by identity.
     */
    private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // setProgress calls from refreshControls arrive with fromUser false, so restoring the
            // controls does not send the values to the activity again.
            if (!fromUser) {
                return;
            }
            ShadowSettingsBinding shadow = binding.toolShadow;
            TransformControlsBinding transform = binding.toolTransformation;
            if (bar == transform.seekbarCurve) {
                // The curve bar is offset by 360: progress 0 gives -360, 360 gives 0 and 720 gives
                // 360.
                curvingAngle = progress - 360;
                listener.onCurvingChanged(curvingAngle);
            } else if (bar == transform.seekbarOpacity) {
                opacity = progress;
                listener.onOpacityChanged(opacity);
            } else if (bar == transform.seekbarSkewX || bar == transform.seekbarSkewY) {
                // Both skew bars are read, so moving either one sends the full pair; progress 100
                // gives 0, 0 gives -1 and 150 gives 0.5.
                skewX = transform.seekbarSkewX.getProgress() / 100f - 1;
                skewY = transform.seekbarSkewY.getProgress() / 100f - 1;
                listener.onSkewChanged(skewX, skewY);
            } else {
                shadowRadius = shadow.seekbarBlur.getProgress();
                shadowDx = shadow.seekbarDistance.getProgress() - 20;
                shadowDy = shadow.seekbarHeight.getProgress() - 20;
                listener.onShadowChanged(shadowRadius, shadowDx, shadowDy, shadowColor);
            }
            showValues();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /** The text the editor starts with; called before the fragment is added. */
    public void setText(String text) {
        this.text = text;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = TextPropertiesPosterBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // The hosting activity must implement TextEditListener, or this cast throws
        // ClassCastException.
        listener = (TextEditListener) requireActivity();
        Bundle args = requireArguments();
        // Prev and next show only in edit mode with more than one text; because of the
        // short-circuit, textCount is read only when isEditMode is set.
        boolean several = args.getBoolean("isEditMode") && args.getInt("textCount") > 1;
        binding.toolbarTextProperties.inflateMenu(R.menu.menu_text_edit);
        binding.toolbarTextProperties.getMenu().findItem(R.id.action_prev).setVisible(several);
        binding.toolbarTextProperties.getMenu().findItem(R.id.action_next).setVisible(several);
        binding.toolbarTextProperties.setNavigationOnClickListener(v -> handleBack());
        binding.toolbarTextProperties.setOnMenuItemClickListener(item -> {
            // Done sends edit false; prev sends edit true with forward false; next sends edit true
            // with forward true.
            commit(item.getItemId() != R.id.action_done, item.getItemId() == R.id.action_next);
            return true;
        });
        View[] panels = {binding.toolTextContent.getRoot(), binding.toolFonts.getRoot(), binding.toolColors.getRoot(),
                binding.toolShadow.getRoot(), binding.toolTransformation.getRoot()};
        // While checked is false the loop condition fails at once, so only the newly checked
        // button changes which panel is visible.
        binding.options.toggleGroupDefaultToolbar.addOnButtonCheckedListener((group, id, checked) -> {
            for (int i = 0; checked && i < panels.length; i++) {
                panels[i].setVisibility(BUTTONS[i] == id ? View.VISIBLE : View.GONE);
            }
        });
        // The listener is added before this check, so checking the button also shows its panel; a
        // missing option or -1 clamps to 0, the text panel, and option 2 opens the colour panel.
        binding.options.toggleGroupDefaultToolbar.check(BUTTONS[Math.max(args.getInt("option", -1), 0)]);
        binding.toolTextContent.inputTextContent.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text set by refreshControls is skipped here, so the activity sees only what the
                // user typed.
                if (!refreshing) {
                    text = s.toString();
                    listener.onTextChanged(text);
                }
            }
        });
        // The adapters must exist before refreshControls runs, because it calls their setters.
        setupAdapters();
        ShadowSettingsBinding shadow = binding.toolShadow;
        TransformControlsBinding transform = binding.toolTransformation;
        for (SeekBar bar : new SeekBar[]{shadow.seekbarBlur, shadow.seekbarDistance, shadow.seekbarHeight,
                transform.seekbarCurve, transform.seekbarOpacity, transform.seekbarSkewX, transform.seekbarSkewY}) {
            bar.setOnSeekBarChangeListener(seekListener);
        }
        // After a colour is picked, refreshControls updates the swatch, the hex code and the
        // shadow presets' colour.
        shadow.ivColorPreview.setOnClickListener(v -> ColorPickerDialog.show(requireActivity(), shadowColor, picked -> {
            shadowColor = picked;
            listener.onShadowChanged(shadowRadius, shadowDx, shadowDy, shadowColor);
            refreshControls();
        }));
        // The activity gets the preview before refreshEditor, so the callbacks that setState fires
        // can reach it; refreshControls then runs on the values setState stored.
        listener.onPreviewCreated(binding.previewTextArtView);
        listener.refreshEditor();
        refreshControls();
    }

    /** Fonts from the fonts asset folder, the text colours and textures, and the shadow presets. */
    private void setupAdapters() {
        // The TreeMap keeps fonts sorted by name without extension: "Roboto.ttf" maps key "Roboto"
        // to value "fonts/Roboto.ttf", and a later file with the same base name replaces the
        // earlier one.
        TreeMap<String, String> fonts = new TreeMap<>();
        try {
            for (String file : requireContext().getAssets().list("fonts")) {
                fonts.put(file.substring(0, file.lastIndexOf('.')), "fonts/" + file);
            }
        } catch (IOException e) {
            // If listing fails, the font panel shows only the fonts read before the failure.
            e.printStackTrace();
        }
        fontAdapter = new OptionAdapter(requireContext(), fonts, fontName);
        fontAdapter.setOnOptionSelectedListener((key, value) -> {
            // fontName keeps the asset path, which is also what setSelectedOption and FontLoader
            // receive.
            fontName = value;
            listener.onTypefaceChanged(FontLoader.loadTypeface(requireContext(), value));
        });
        binding.toolFonts.recycler.setAdapter(fontAdapter);
        binding.toolFonts.toolTabLayout.addTab(binding.toolFonts.toolTabLayout.newTab().setText(R.string.lbl_fonts));
        colorAdapter = new ColorAdapter(requireActivity(), getResources().obtainTypedArray(R.array.text_colors), color);
        colorAdapter.setOnColorSelectedListener((position, picked) -> {
            color = picked;
            // Picking a plain colour resets the texture mode, so the commit sends colorMode -1.
            colorMode = -1;
            listener.onTextColorChanged(color);
        });
        textureAdapter = new DrawableAdapter(requireContext(), getResources().obtainTypedArray(R.array.text_textures), colorMode);
        textureAdapter.setOnDrawableSelectedListener((resId, drawable) -> {
            // The texture's resource id is stored as the colour mode, so setState can rebuild the
            // same shader later.
            colorMode = resId;
            listener.onShaderChanged(textureShader(resId));
        });
        TabLayout tabs = binding.toolColors.toolTabLayout;
        tabs.addTab(tabs.newTab().setText(R.string.lbl_color));
        tabs.addTab(tabs.newTab().setText(R.string.lbl_texture));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 shows colours and tab 1 shows textures, both in the same recycler.
                binding.toolColors.recycler.setAdapter(tab.getPosition() == 0 ? colorAdapter : textureAdapter);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The colour list is shown first to match the first tab, which is selected by default.
        binding.toolColors.recycler.setAdapter(colorAdapter);
        // The style ids are copied out so the TypedArray can be recycled right away.
        TypedArray styles = getResources().obtainTypedArray(R.array.text_shadow_styles);
        int[] styleIds = new int[styles.length()];
        for (int i = 0; i < styleIds.length; i++) {
            styleIds[i] = styles.getResourceId(i, 0);
        }
        styles.recycle();
        styleAdapter = new TextStyleAdapter(requireContext(), styleIds, getResources().getStringArray(R.array.text_shadow_names), shadowColor);
        styleAdapter.setOnStyleSelectedListener((position, styleId) -> {
            // the preset's shadow is kept here too, so that Done commits it
            TypedArray style = requireContext().obtainStyledAttributes(styleId, R.styleable.TextAppearance);
            shadowRadius = style.getFloat(R.styleable.TextAppearance_android_shadowRadius, 0f);
            shadowDx = style.getFloat(R.styleable.TextAppearance_android_shadowDx, 0f);
            shadowDy = style.getFloat(R.styleable.TextAppearance_android_shadowDy, 0f);
            style.recycle();
            // The preset keeps the shadow colour already chosen.
            listener.onStyleChanged(position, shadowColor);
            refreshControls();
        });
        binding.toolShadow.chipGroupTextShadow.setAdapter(styleAdapter);
    }

    private Shader textureShader(int resId) {
        // Each texture must be a BitmapDrawable or this cast fails; MIRROR tiling repeats the
        // bitmap in both directions without visible seams.
        BitmapDrawable drawable = (BitmapDrawable) ContextCompat.getDrawable(requireContext(), resId);
        return new BitmapShader(drawable.getBitmap(), Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
    }

    /**
     * Takes the state of the text being edited and shows it on the preview (through the same
     * callbacks as the controls, so the sticker gets the values it already has).
     */
    public void setState(String text, int color, int colorMode, String fontName, float shadowRadius, float shadowDx,
                         float shadowDy, int shadowColor, int curvingAngle, float skewX, float skewY, int opacity) {
        // The values are stored first, then replayed through the listener, so the preview shows
        // the edited text.
        this.text = text;
        this.color = color;
        this.colorMode = colorMode;
        this.fontName = fontName;
        this.shadowRadius = shadowRadius;
        this.shadowDx = shadowDx;
        this.shadowDy = shadowDy;
        this.shadowColor = shadowColor;
        this.curvingAngle = curvingAngle;
        this.skewX = skewX;
        this.skewY = skewY;
        this.opacity = opacity;
        listener.onTextChanged(text);
        listener.onTypefaceChanged(FontLoader.loadTypeface(requireContext(), fontName));
        listener.onTextColorChanged(color);
        // A shader is sent only for a texture mode; the plain colour is always sent before it.
        if (colorMode != -1) {
            listener.onShaderChanged(textureShader(colorMode));
        }
        listener.onShadowChanged(shadowRadius, shadowDx, shadowDy, shadowColor);
        listener.onCurvingChanged(curvingAngle);
        listener.onSkewChanged(skewX, skewY);
        listener.onOpacityChanged(opacity);
    }

    /** Moves every control to the state held here. */
    public void refreshControls() {
        // The guard covers only setText, since that is the only control here whose listener is not
        // filtered by fromUser.
        refreshing = true;
        binding.toolTextContent.inputTextContent.getEditText().setText(text);
        refreshing = false;
        fontAdapter.setSelectedOption(fontName);
        colorAdapter.setSelectedColor(color);
        textureAdapter.setSelectedResource(colorMode);
        styleAdapter.setShadowColor(shadowColor);
        ShadowSettingsBinding shadow = binding.toolShadow;
        // These are the inverse offsets of seekListener; the casts drop fractions, so dx 2.7
        // becomes progress 22.
        shadow.seekbarBlur.setProgress((int) shadowRadius);
        shadow.seekbarDistance.setProgress((int) shadowDx + 20);
        shadow.seekbarHeight.setProgress((int) shadowDy + 20);
        shadow.ivColorPreview.setImageDrawable(new ColorDrawable(shadowColor));
        // The mask drops alpha, so 0x80FF0000 shows as "#FF0000".
        shadow.etColorCode.setText(String.format("#%06X", 0xFFFFFF & shadowColor));
        TransformControlsBinding transform = binding.toolTransformation;
        // Curve -30 gives progress 330, and skew -0.25 gives progress 75.
        transform.seekbarCurve.setProgress(curvingAngle + 360);
        transform.seekbarOpacity.setProgress(opacity);
        transform.seekbarSkewX.setProgress(Math.round((skewX + 1) * 100));
        transform.seekbarSkewY.setProgress(Math.round((skewY + 1) * 100));
        showValues();
    }

    private void showValues() {
        ShadowSettingsBinding shadow = binding.toolShadow;
        TransformControlsBinding transform = binding.toolTransformation;
        // Shadow labels are read from the bars and transform labels from the fields; after
        // refreshControls both agree.
        shadow.valueBlur.setText(String.valueOf(shadow.seekbarBlur.getProgress()));
        shadow.valueDistance.setText(String.valueOf(shadow.seekbarDistance.getProgress() - 20));
        shadow.valueHeight.setText(String.valueOf(shadow.seekbarHeight.getProgress() - 20));
        transform.valueCurve.setText(String.valueOf(curvingAngle));
        transform.valueOpacity.setText(String.valueOf(opacity));
        // Skew is shown with two decimals in the default locale, such as -0.25.
        transform.valueSkewX.setText(String.format("%.2f", skewX));
        transform.valueSkewY.setText(String.format("%.2f", skewY));
    }

    /** Done (edit false) closes the editor; prev/next (edit true) step to another text. */
    private void commit(boolean edit, boolean forward) {
        // All held fields are sent, whether or not they were changed in this session.
        listener.applyTextChanges(text, color, colorMode, fontName, opacity,
                skewX, skewY, curvingAngle, shadowRadius, shadowDx, shadowDy, shadowColor, edit, forward);
    }

    /** Back closes the editor; the changes shown so far stay on the sticker. */
    public void handleBack() {
        // No values are committed here; the preview callbacks have already applied them to the
        // sticker.
        listener.hideEditTextFragment();
    }

    /** What the activity does with each change made in the editor. */
    public interface TextEditListener {
        void onTextChanged(String text);

        void onShaderChanged(Shader shader);

        void onTypefaceChanged(Typeface typeface);

        void onTextColorChanged(int color);

        void onSkewChanged(float skewX, float skewY);

        void onCurvingChanged(int angle);

        void onShadowChanged(float radius, float dx, float dy, int color);

        void onOpacityChanged(int opacity);

        void onStyleChanged(int style, int shadowColor);

        /** The preview that every change is also shown on while the editor is open. */
        void onPreviewCreated(TextArtView preview);

        /** Sends the edited text's state back through setState. */
        void refreshEditor();

        /** Commits the values; edit false closes the editor, true steps to another text. */
        void applyTextChanges(String text, int color, int colorMode, String fontName, int opacity, float skewX, float skewY,
                              int curvingAngle, float shadowRadius, float shadowDx, float shadowDy, int shadowColor,
                              boolean edit, boolean forward);

        void hideEditTextFragment();
    }
}
