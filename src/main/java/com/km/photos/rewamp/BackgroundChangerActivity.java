/*
 * Lets the user place a cut-out photo over a background, then add stickers, free-hand drawing and
 * text, and save and share the result. Once the canvas view has been laid out, its size is
 * recorded and a default background and the cut-out image are loaded into it. The background and
 * sticker pickers return results that are loaded asynchronously and added to the same view. Text
 * editing runs through an editor fragment whose callbacks change the current text sticker's paint
 * and a preview view together. Saving draws the whole view into a bitmap the size of the measured
 * canvas and hands it to a save task that opens the share screen.
 */
package com.km.photos.rewamp;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.SeekBar;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.dexati.adclient.AdManager;
import com.km.drawonphotolib.brushes.BrushBase;
import com.km.drawonphotolib.brushes.BrushBasic;
import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.photos.cutcollage.R;
import com.km.photos.cutcollage.SaveImageTask;
import com.km.photos.cutcollage.ShareActivity;
import com.km.photos.cutcollage.framescollages.ColorPrefs;
import com.km.photos.cutcollage.framescollages.DrawView;
import com.km.photos.cutcollage.framescollages.ItemSelectionHelper;
import com.km.photos.cutcollage.framescollages.TouchTracker.TouchState;
import com.km.photos.cutcollage.freecollage.i.FontLoader;
import com.km.photos.cutcollage.layout.ActivityBackgroundChangerBinding;
import com.km.photos.cutcollage.k.BitmapSticker;
import com.km.photos.cutcollage.k.ImageItem;
import com.km.photos.cutcollage.k.TextSticker;
import com.km.photos.rewamp.model.Sticker;
import com.km.photos.rewamp.model.TextArtView;
import com.km.photos.rewamp.text.TextEditFragment;
import com.km.photos.rewamp.util.ColorPickerDialog;
import com.km.photos.rewamp.util.DataHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Listens both to the text editor fragment and to taps, drags and releases on the canvas view, so
 * most of its state is the selection and text object those callbacks act on.
 */
public class BackgroundChangerActivity extends AppCompatActivity implements TextEditFragment.TextEditListener, DrawView.TapListener {

    private ActivityBackgroundChangerBinding binding;
    /**
     * Path of the cut-out image, taken from the launching intent; without it onCreate finishes at
     * once. It is also passed on to the background picker.
     */
    private String cutPath;
    /**
     * Canvas size measured once in the first layout pass. It stays zero until then, so loading the
     * cut-out and rendering the result both depend on that pass having run.
     */
    private int canvasWidth;
    private int canvasHeight;
    private int selectedIndex = -1;
    /**
     * Starting brush width, used both for the brush and as the initial seek bar position.
     */
    private int brushSize = 15;
    private BrushBase brush;
    /**
     * Reset in onCreate and set only when a background chosen from the picker has loaded; the
     * default background leaves it false.
     */
    private boolean backgroundChanged;
    /**
     * Text sticker the editor callbacks act on. It is set when text is added and when editNextText
     * steps to another text sticker, and showEditTextFragment and every text callback need it
     * non-null.
     */
    private TextSticker currentText;
    /**
     * Non-null only while an editor fragment is showing; onBackPressed hands Back to it first, and
     * hideEditTextFragment clears it.
     */
    private TextEditFragment textEditor;
    private TextArtView textArtView;
    /**
     * Last shadow style and color from onStyleChanged. applyShadowPreset reads shadowColor, so the
     * color must be stored before a preset is applied.
     */
    private int shadowStyle;
    private int shadowColor;

    /**
     * Handles the sticker picker's result. Each returned sticker is loaded separately, so with
     * several stickers they are added in whatever order their loads finish.
     */
    private final ActivityResultLauncher<Intent> stickerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Only an OK result carrying the "data" extra is used; any other result is
                    // ignored.
                    if (result.getResultCode() == RESULT_OK && result.getData().hasExtra("data")) {
                        ArrayList<Sticker> stickers = (ArrayList<Sticker>) result.getData().getSerializableExtra("data");
                        if (stickers != null && !stickers.isEmpty()) {
                            for (int i = 0; i < stickers.size(); i++) {
                                Glide.with(BackgroundChangerActivity.this)
                                        .load(SelectStickerActivity.STICKER_BASE_URL + stickers.get(i).getUrl())
                                        .listener(new RequestListener<Drawable>() {
                                            @Override
                                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                if (e != null) {
                                                    e.printStackTrace();
                                                }
                                                // Returning false lets Glide carry on with its
                                                // normal failure handling on the target.
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                // Only bitmap-backed drawables become stickers.
                                                // Returning true marks the resource as handled, so
                                                // Glide does not also deliver it to the target.
                                                if (resource instanceof BitmapDrawable) {
                                                    Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                                                    BitmapSticker sticker = new BitmapSticker(bitmap, getResources());
                                                    sticker.setBorderWidth((int) getResources().getDimension(R.dimen.margin_super_tiny));
                                                    sticker.setBorderColor(ResourcesCompat.getColor(getResources(), R.color.purple_100, null));
                                                    sticker.setTopIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_close_light_24, null));
                                                    sticker.setBottomIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_flip_h, null));
                                                    // Picked stickers can be deleted, unlike the cut-out
                                                    // photo; onItemDrag checks this flag before offering
                                                    // deletion.
                                                    sticker.setDeletable(true);
                                                    binding.stickerView.addObject(sticker);
                                                    int[] position = new int[2];
                                                    // Centred horizontally and placed at a third of the
                                                    // height, with integer division throughout: on a
                                                    // 1080x1600 view a 300x300 bitmap starts at (390,
                                                    // 433), since 1600/3 is 533 and 300/3 is 100.
                                                    position[0] = binding.stickerView.getWidth() / 2 - (bitmap.getWidth() / 2);
                                                    position[1] = binding.stickerView.getHeight() / 3 - (bitmap.getHeight() / 3);
                                                    binding.stickerView.applyColors(BackgroundChangerActivity.this, true, position);
                                                    binding.stickerView.invalidate();
                                                    return true;
                                                }
                                                return false;
                                            }
                                        }).preload();
                            }
                        }
                    }
                }
            });

    /**
     * Loads the background path returned by the background picker; results that are not OK or lack
     * the "bgPath" extra are ignored.
     */
    private final ActivityResultLauncher<Intent> backgroundLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == RESULT_OK && result.getData().hasExtra("bgPath")) {
                        String path = result.getData().getStringExtra("bgPath");
                        loadBackgroundFromPath(path);
                    }
                }
            });

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityBackgroundChangerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        backgroundChanged = false;
        Intent intent = getIntent();
        // The screen cannot work without the cut-out path, so the activity finishes when that
        // extra is missing.
        if (intent != null && intent.hasExtra("cutPath")) {
            cutPath = intent.getStringExtra("cutPath");
            binding.toolbarBgChanger.setNavigationOnClickListener(this::onNavigationClick);
            setSupportActionBar(binding.toolbarBgChanger);
            binding.stickerView.setOnTapListener(this);
            // Sizes are zero until the view is laid out, so the measuring and both loads wait for
            // the first global layout.
            binding.stickerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removing the listener first makes this run only once; otherwise every later
                    // layout would reload the background and add another copy of the cut-out.
                    binding.stickerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    canvasWidth = binding.stickerView.getWidth();
                    canvasHeight = binding.stickerView.getHeight();
                    // Both loads are asynchronous, so the background and the cut-out may arrive in
                    // either order. The background goes through fitBitmap and the cut-out is added
                    // as a sticker.
                    loadDefaultBackground();
                    loadCutPathBitmap();
                }
            });
            setupListeners();
            // An ad is shown on entry only if one is already loaded; nothing waits for one.
            if (AdManager.isAdReady(getApplication())) {
                AdManager.showAd(BackgroundChangerActivity.this);
            }
        } else {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_effects, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The same menu item serves as Apply while the draw toolbar is visible and as Save
        // otherwise. Calling invalidateOptionsMenu after toggling the toolbar makes this method
        // run again to relabel it.
        MenuItem item = menu.findItem(R.id.action_purchase);
        if (item != null) {
            item.setTitle(binding.toolbarDraw.getRoot().isShown() ? R.string.lbl_apply : R.string.save);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Matches the title set in onPrepareOptionsMenu. In draw mode it leaves free-hand drawing
        // and hides the toolbar; otherwise it renders the canvas and starts saving and sharing.
        if (item.getItemId() == R.id.action_purchase) {
            if (binding.toolbarDraw.getRoot().isShown()) {
                binding.stickerView.setFreHandDrawMode(false);
                binding.toolbarDraw.getRoot().setVisibility(View.GONE);
                invalidateOptionsMenu();
            } else {
                Bitmap bitmap = renderToBitmap();
                shareBitmap(bitmap);
            }
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    /**
     * Back is handled in layers. An open text editor gets it first, then the draw toolbar is
     * closed, and only when neither is showing is an ad shown if ready and the activity finished
     * by the superclass.
     */
    @Override
    public void onBackPressed() {
        if (textEditor != null) {
            textEditor.handleBack();
        } else if (binding.toolbarDraw.getRoot().isShown()) {
            binding.stickerView.setFreHandDrawMode(false);
            binding.toolbarDraw.getRoot().setVisibility(View.GONE);
            invalidateOptionsMenu();
        } else {
            if (AdManager.isAdReady(getApplication())) {
                AdManager.showAd(BackgroundChangerActivity.this);
            }
            super.onBackPressed();
        }
    }

    private void setupListeners() {
        binding.optionBackground.setOnClickListener(this::openBackgroundPicker);
        binding.optionDraw.setOnClickListener(this::onFreeHandClick);
        binding.optionSticker.setOnClickListener(this::onStickerClick);
        binding.toolbarDraw.ivUndo.setOnClickListener(this::onUndoClick);
        binding.toolbarDraw.ivRedo.setOnClickListener(this::onRedoClick);
        // The brush starts with the saved draw color, full alpha, the starting size and the normal
        // style, and is handed to the canvas view as its drawing object.
        brush = new BrushBasic();
        brush.setColor(ColorPrefs.getColor(this));
        brush.setAlpha(255);
        brush.setSize(brushSize);
        brush.setStyle(BrushStyles.NORMAL);
        binding.stickerView.setDrawingObject(brush);
        // The seek bar is set before its listener is attached, so this initial progress does not
        // reach setBrushSize.
        binding.toolbarDraw.sliderBrushSize.setProgress(brushSize);
        binding.toolbarDraw.sliderBrushSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the canvas view's brush size changes; the brushSize field keeps its
                // starting value.
                binding.stickerView.setBrushSize(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        binding.toolbarDraw.btnPickColor.setOnClickListener(this::onColorClick);
        binding.optionText.setOnClickListener(this::onAddTextClick);
    }

    private void onAddTextClick(View view) {
        addDefaultText();
    }

    private void onColorClick(View view) {
        openColorPicker();
    }

    /**
     * Undo and redo first put the canvas view into free-hand mode, as onFreeHandClick does, then
     * step its history.
     */
    private void onRedoClick(View view) {
        binding.stickerView.setFreHandDrawMode(true);
        binding.stickerView.redo();
    }

    private void onUndoClick(View view) {
        binding.stickerView.setFreHandDrawMode(true);
        binding.stickerView.undo();
    }

    private void onStickerClick(View view) {
        stickerLauncher.launch(new Intent(this, SelectStickerActivity.class));
    }

    /**
     * Shows the draw toolbar; invalidateOptionsMenu makes the menu item relabel itself to Apply.
     */
    private void onFreeHandClick(View view) {
        binding.stickerView.setFreHandDrawMode(true);
        binding.stickerView.setFreHandDrawMode(true);
        binding.toolbarDraw.getRoot().setVisibility(View.VISIBLE);
        invalidateOptionsMenu();
    }

    private void onNavigationClick(View view) {
        onBackPressed();
    }

    /**
     * The cut-out sticker (the one that can't be deleted) is handed to DataHolder's shared instance
     * before the picker opens, and the cut-out path goes along as an extra.
     */
    private void openBackgroundPicker(View view) {
        handOverCutSticker();
        backgroundLauncher.launch(new Intent(this, SelectBackgroundPackActivity.class).putExtra("cutPath", cutPath));
    }

    /**
     * The placeholder text is added first because showEditTextFragment reads currentText. Edit
     * mode is off and -1 is passed as the option.
     */
    private void addDefaultText() {
        addTextObject(getString(R.string.text_dummy));
        showEditTextFragment(false, -1);
    }

    private void handOverCutSticker() {
        for (Object obj : binding.stickerView.getImages()) {
            if (obj instanceof BitmapSticker && !((BitmapSticker) obj).isDeletable()) {
                DataHolder.getInstance().setData(obj);
            }
        }
    }

    /**
     * Builds a text sticker centred on the canvas view, with a script font, white fill, centre
     * alignment and purple stroke, adds it and makes it the current text.
     */
    private void addTextObject(String s) {
        Typeface tf = FontLoader.loadTypeface(this, "fonts/AlexBrush-Regular.ttf");
        Rect textRect = new Rect();
        TextPaint paint = new TextPaint();
        paint.setTypeface(tf);
        paint.setColor(getResources().getColor(R.color.white));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getResources().getDimension(R.dimen.text_size_add_text) * 1.0f);
        paint.getTextBounds(s, 0, s.length(), textRect);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Width comes from the tight text bounds, while height spans the full font metrics from
        // top to bottom. Ascenders and descenders therefore fit even when the sample text has
        // none.
        int textWidth = textRect.width();
        int textHeight = (int) (fm.bottom - fm.top);
        Log.e(s, "w:" + textWidth + "h:" + textHeight);
        int leftCentered = textWidth / 2;
        float[] startRef = new float[2];
        startRef[0] = binding.stickerView.getWidth() / 2.0f;
        startRef[1] = binding.stickerView.getHeight() / 2.0f;
        int[] pos = new int[2];
        // fm.top is negative, so pos[1] sits above the view's vertical centre. With a 1080x1600
        // view, text 200 wide and fm.top of -50, pos is (440, 750).
        pos[0] = (int) (startRef[0] - leftCentered);
        pos[1] = (int) (startRef[1] + fm.top);
        RectF rectF = new RectF(pos[0], pos[1], pos[0] + textWidth, pos[1] + startRef[1]);
        Matrix infoMat = new Matrix();
        infoMat.postScale(1.0f, 1.0f);
        infoMat.mapRect(rectF);
        startRef[0] *= 1.0f;
        startRef[1] *= 1.0f;
        int refLeft = (int) (startRef[0] - leftCentered);
        int refTop = (int) (startRef[1] + fm.top);
        // the reference point becomes relative to the text's top left corner
        startRef[0] -= refLeft;
        // Continuing that example, the reference point ends at (100, 50): half the text width
        // across and -fm.top down.
        startRef[1] -= refTop;
        currentText = new TextSticker(textWidth, textHeight, getResources(), paint);
        currentText.setFontName("fonts/AlexBrush-Regular.ttf");
        currentText.setText(s);
        currentText.setStrokeColor(ContextCompat.getColor(this, R.color.purple_100));
        currentText.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_close_light_24, null));
        currentText.layout(getResources(), pos, startRef, 0.0f);
        binding.stickerView.addObject(currentText);
    }

    /**
     * Moves currentText to another text sticker on the canvas and loads it into the editor. When
     * currentText is not on the canvas or is the only object, nothing changes.
     */
    private void editNextText(boolean forward) {
        List obs = binding.stickerView.getImages();
        int idx = obs.indexOf(currentText);
        if (idx != -1 && obs.size() > 1) {
            // forward true walks toward lower indices and false toward higher ones, wrapping around
            // the list.
            int nextIdx = forward ? idx - 1 : idx + 1;
            // At most size - 1 steps are taken, so each other object is checked once and
            // currentText itself is never revisited. If none of them is a text sticker, the method
            // returns without any change.
            for (int i = 0; i < obs.size() - 1; i++) {
                // Adding size keeps the index non-negative: nextIdx starts no lower than -1 and
                // drops by at most size - 2. With 4 objects and currentText at 0, walking down
                // visits 3, 2 and 1.
                Object o = obs.get((obs.size() + nextIdx) % obs.size());
                if (o instanceof TextSticker) {
                    currentText = (TextSticker) o;
                    pushTextToEditor();
                    return;
                } else {
                    if (forward) {
                        nextIdx--;
                    } else {
                        nextIdx++;
                    }
                }
            }
        }

    }

    /**
     * Toggles the new current text's selection, clears all the others and redraws. It then sends
     * the text's properties to the open editor and has it refresh its controls, so textEditor must
     * be non-null.
     */
    private void pushTextToEditor() {
        selectOnly(currentText);
        binding.stickerView.invalidate();
        textEditor.setState(
                currentText.getText(),
                currentText.getTextPaint().getColor(),
                currentText.getTextureResId(), currentText.getFontName(),
                currentText.getShadowRadius(),
                currentText.getShadowDx(),
                currentText.getShadowDy(),
                currentText.getShadowColor(),
                currentText.getCurveAngle(),
                currentText.getSkewX(),
                currentText.getSkewY(),
                currentText.getAlpha());
        textEditor.refreshControls();
    }

    /**
     * Toggles the selection of the given object and clears it on every other text sticker, bitmap
     * sticker or image item; objects of other types are left alone. Passing null clears every
     * selection, since equals on a non-null object returns false for null.
     */
    private void selectOnly(Object o) {
        for (Object obj : binding.stickerView.getImages()) {
            if (obj instanceof TextSticker) {
                if (obj.equals(o)) {
                    TextSticker object = (TextSticker) o;
                    object.setSelected(!object.isSelected());
                } else {
                    ((TextSticker) obj).setSelected(false);
                }
            } else if (obj instanceof BitmapSticker) {
                if (obj.equals(o)) {
                    BitmapSticker object = (BitmapSticker) o;
                    object.setShowBorder(!object.getShowBorder());
                } else {
                    ((BitmapSticker) obj).setShowBorder(false);
                }
            } else if (obj instanceof ImageItem) {
                if (obj.equals(o)) {
                    ImageItem object = (ImageItem) o;
                    object.setShowBorder(!object.getShowBorder());
                } else {
                    ((ImageItem) obj).setShowBorder(false);
                }
            }
        }
    }

    /**
     * Clears every selection so the saved image is drawn with nothing selected, then draws the
     * canvas view into an ARGB bitmap of the size measured at first layout. Bitmap.createBitmap
     * throws if that size is still zero.
     */
    private Bitmap renderToBitmap() {
        selectOnly(null);
        Bitmap bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        binding.stickerView.draw(canvas);
        return bitmap;
    }

    /**
     * Loads a background picked by the user and fits it to the canvas view; only a successful
     * bitmap load marks the background as changed.
     */
    private void loadBackgroundFromPath(String path) {
        Glide.with(this)
                .load(path)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (e != null) {
                            e.printStackTrace();
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (resource instanceof BitmapDrawable) {
                            Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                            binding.stickerView.fitBitmap(bitmap);
                            backgroundChanged = true;
                            return true;
                        }
                        return false;
                    }
                }).preload();
    }

    /**
     * Loads the cut-out image at a requested size of 80% of the canvas in each dimension, so on a
     * 1080x1600 canvas the request is 864x1280. The result is then added as a sticker that cannot
     * be deleted.
     */
    private void loadCutPathBitmap() {
        Glide.with(this)
                .load(cutPath)
                .override((int) (canvasWidth * 0.8f), (int) (canvasHeight * 0.8f))
                .fitCenter()
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (e != null) {
                            e.printStackTrace();
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (resource instanceof BitmapDrawable) {
                            Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                            BitmapSticker sticker = new BitmapSticker(bitmap, getResources());
                            sticker.setBorderWidth((int) getResources().getDimension(R.dimen.margin_super_tiny));
                            sticker.setBorderColor(ResourcesCompat.getColor(getResources(), R.color.purple_100, null));
                            sticker.setBottomIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_flip_h, null));
                            // No delete icon is set and the sticker is marked not deletable;
                            // onItemDrag checks this before offering deletion.
                            sticker.setDeletable(false);
                            binding.stickerView.addObject(sticker);
                            int[] position = new int[2];
                            // Centred on the measured canvas size: an 864x864 bitmap on a
                            // 1080x1600 canvas starts at (108, 368).
                            position[0] = canvasWidth / 2 - (bitmap.getWidth() / 2);
                            position[1] = canvasHeight / 2 - (bitmap.getHeight() / 2);
                            binding.stickerView.applyColors(BackgroundChangerActivity.this, true, position);
                            binding.stickerView.invalidate();
                            return true;
                        }
                        return false;
                    }
                }).preload();
    }

    /**
     * Loads the bundled default background into the canvas view; unlike a picked background, it
     * does not set backgroundChanged.
     */
    private void loadDefaultBackground() {
        Glide.with(this)
                .load(R.drawable.bg_nature_6)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (e != null) {
                            e.printStackTrace();
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (resource instanceof BitmapDrawable) {
                            Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                            binding.stickerView.fitBitmap(bitmap);
                            return true;
                        }
                        return false;
                    }
                }).preload();
    }

    /**
     * Creates a new editor fragment on each call, seeds it with the current text, and adds it to
     * the edit-text container; currentText must already be set.
     */
    private void showEditTextFragment(boolean editView, int option) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Bundle bundle;
        textEditor = new TextEditFragment();
        textEditor.setText(currentText.getText());
        bundle = new Bundle();
        bundle.putBoolean("isEditMode", editView);
        // The count of text stickers is sent only in edit mode, counted over every object on the
        // canvas.
        if (editView) {
            int countText = 0;
            for (Object o : binding.stickerView.getImages()) {
                if (o instanceof TextSticker) {
                    countText++;
                }
            }
            bundle.putInt("textCount", countText);
        }
        bundle.putInt("option", option);
        textEditor.setArguments(bundle);
        transaction.add(R.id.fragment_container_edit_text, textEditor);
        transaction.commit();
    }

    /**
     * Removes the editor and clears textEditor, so Back goes to the draw toolbar or the activity
     * again.
     */
    public void hideEditTextFragment() {
        getSupportFragmentManager().beginTransaction().remove(textEditor).commit();
        binding.stickerView.invalidate();
        textEditor = null;
    }

    /**
     * Saves in the background. Once saved, the share screen gets the content URI, image URL and
     * creation file path, and this activity finishes, so Back from the share screen does not come
     * back here.
     */
    private void shareBitmap(Bitmap bitmap) {
        new SaveImageTask(this, bitmap, new SaveImageTask.OnImageSavedListener() {
            @Override
            public void onImageSaved(Uri uri, String imageUrl, String creationFilePath) {
                Intent intent = new Intent(BackgroundChangerActivity.this, ShareActivity.class);
                intent.putExtra("imageUrl", imageUrl);
                intent.putExtra("creationFilePath", creationFilePath);
                intent.setData(uri);
                startActivity(intent);
                finish();
            }
        }).execute(new Void[0]);
    }

    /**
     * Re-measures currentText for new text and re-centres it on the canvas view. It is removed
     * from the list getImages returns now, and addObject is called again only when the next global
     * layout pass runs.
     */
    private void rebuildTextObject(String text) {
        binding.stickerView.getImages().remove(currentText);
        Rect textRect = new Rect();
        currentText.getTextPaint().getTextBounds(text, 0, text.length(), textRect);
        currentText.setNeedsCentering(true);
        final Paint.FontMetrics fm = currentText.getTextPaint().getFontMetrics();
        final int textWidth = textRect.width();
        final int textHeight = (int) (fm.bottom - fm.top);
        Log.e(text, "w:" + textWidth + "h:" + textHeight);
        final int offset;
        // The offset moves the reference point to the paint's alignment anchor: for text 300 wide
        // it is 150 for centre, 300 for right and 0 for left.
        if (currentText.getTextPaint().getTextAlign() == Paint.Align.CENTER) {
            offset = textWidth / 2;
        } else if (currentText.getTextPaint().getTextAlign() == Paint.Align.RIGHT) {
            offset = textWidth;
        } else {
            offset = 0;
        }
        currentText.setSize(textWidth, textHeight);
        binding.stickerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself, so later layouts do not add the text again.
                binding.stickerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                float[] startRef = new float[2];
                startRef[0] = binding.stickerView.getWidth() / 2.0f;
                startRef[1] = binding.stickerView.getHeight() / 2.0f;
                int[] pos = {(int) (startRef[0] - offset), (int) (startRef[1] + fm.top)};
                float scaleW = 1.0f;
                float scaleH = 1.0f;
                RectF rectF = new RectF(pos[0], pos[1], pos[0] + textWidth, pos[1] + startRef[1]);
                Matrix infoMat = new Matrix();
                infoMat.postScale(scaleW, scaleH);
                infoMat.mapRect(rectF);
                startRef[0] *= scaleW;
                startRef[1] *= scaleH;
                int refLeft = (int) (startRef[0] - offset);
                int refTop = (int) (startRef[1] + fm.top);
                // As in addTextObject, the reference point becomes relative to the text's top-left
                // corner.
                startRef[0] -= refLeft;
                startRef[1] -= refTop;
                currentText.layout(getResources(), pos, startRef, 0.0f);
                binding.stickerView.addObject(currentText);
                binding.stickerView.invalidate();
            }
        });
    }

    @Override
    public void onItemTap(Object touchedObject, TouchState tapState) {
        selectOnly(touchedObject);
    }

    @Override
    public void onItemDrag(Object draggedObject, final TouchState dragState) {
        // the cut-out photo itself cannot be deleted
        if (draggedObject != null
                && (!(draggedObject instanceof BitmapSticker) || ((BitmapSticker) draggedObject).isDeletable())) {
            confirmDelete(draggedObject, null);
        }
    }

    /**
     * Asks for confirmation. The object is removed only when the delete button is pressed; cancel
     * leaves it in place.
     */
    private void confirmDelete(Object obj, TouchState dragState) {
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.title_dialog)
                .setPositiveButton(R.string.txt_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        binding.stickerView.removeObject(obj);
                    }
                })
                .setNegativeButton(R.string.text_cancel, null)
                .show();
    }

    @Override
    public void onItemRelease(Object draggedObject) {
        binding.stickerView.deleteObject(draggedObject);
    }

    @Override
    public void onItemSelected(Object obj) {
        ItemSelectionHelper.onItemSelected(this, obj);
    }

    @Override
    public void onItemMoved(Object obj) {
        if (obj instanceof BitmapSticker) {
            ((BitmapSticker) obj).flipHorizontally();
            binding.stickerView.invalidate();
        }
    }

    /**
     * The editor callbacks below keep currentText's paint and the textArtView preview in step and
     * redraw both, so they rely on both being set during an editor session.
     */
    @Override
    public void onTextChanged(String text) {
        textArtView.setText(text);
        textArtView.invalidate();
        binding.stickerView.invalidate();
    }

    @Override
    public void onShaderChanged(Shader shader) {
        currentText.getTextPaint().setShader(shader);
        textArtView.getPaint().setShader(shader);
        textArtView.invalidate();
        binding.stickerView.invalidate();
    }

    @Override
    public void onTypefaceChanged(Typeface typeface) {
        currentText.getTextPaint().setTypeface(typeface);
        textArtView.setTypeface(typeface);
        textArtView.getPaint().setTypeface(typeface);
        textArtView.invalidate();
        binding.stickerView.invalidate();
    }

    @Override
    public void onTextColorChanged(int color) {
        // A shader on a paint takes over from its plain color, so the shader is cleared on both
        // paints before the color is set.
        currentText.getTextPaint().setShader(null);
        currentText.getTextPaint().setColor(color);
        textArtView.getPaint().setShader(null);
        textArtView.setTextColor(color);
        textArtView.getPaint().setColor(color);
        textArtView.invalidate();
        binding.stickerView.invalidate();
    }

    /**
     * Skew reaches only the preview here; currentText gets it when applyTextChanges commits.
     */
    @Override
    public void onSkewChanged(float skewX, float skewY) {
        textArtView.setSkew(skewX, skewY);
        textArtView.invalidate();
        binding.stickerView.invalidate();
    }

    @Override
    public void onCurvingChanged(int angle) {
        currentText.setCurveAngle(angle);
        textArtView.setCurvingAngle(angle);
        textArtView.invalidate();
        binding.stickerView.invalidate();
    }

    @Override
    public void onShadowChanged(float radius, float dx, float dy, int color) {
        // The shadow is set on both paints, and its radius and offsets are also stored on
        // currentText so pushTextToEditor and refreshEditor can read them back.
        currentText.getTextPaint().setShadowLayer(radius, dx, dy, color);
        textArtView.setShadowLayer(radius, dx, dy, color);
        textArtView.getPaint().setShadowLayer(radius, dx, dy, color);
        textArtView.invalidate();
        currentText.getTextPaint().setShadowLayer(radius, dx, dy, color);
        currentText.setShadowRadius(radius);
        currentText.setShadowDx(dx);
        currentText.setShadowDy(dy);
        currentText.setShadowColor(color);
        binding.stickerView.invalidate();
    }

    @Override
    public void onOpacityChanged(int opacity) {
        // Opacity is stored on the sticker and applied as paint alpha; Paint.setAlpha takes values
        // from 0 to 255.
        currentText.setAlpha(opacity);
        currentText.getTextPaint().setAlpha(opacity);
        textArtView.getPaint().setAlpha(opacity);
        textArtView.invalidate();
        binding.stickerView.invalidate();
    }

    @Override
    public void onStyleChanged(int style, int color) {
        // The color is stored before the preset runs, since every preset draws its shadow in
        // shadowColor.
        shadowColor = color;
        shadowStyle = style;
        applyShadowStyle(shadowStyle);
        textArtView.invalidate();
        binding.stickerView.invalidate();
    }

    @Override
    public void onPreviewCreated(TextArtView preview) {
        textArtView = preview;
    }

    protected void applyShadowStyle(int style) {
        applyShadowPreset(style);
    }

    /**
     * Re-sends currentText's properties to the editor, but only while an editor exists, passes
     * both of its state checks and a current text is set.
     */
    public void refreshEditor() {
        if (textEditor != null && textEditor.isAdded() && !textEditor.isDetached()) {
            if (currentText != null) {
                textEditor.setState(
                        currentText.getText(),
                        currentText.getTextPaint().getColor(),
                        currentText.getTextureResId(),
                        currentText.getFontName(),
                        currentText.getShadowRadius(),
                        currentText.getShadowDx(),
                        currentText.getShadowDy(),
                        currentText.getShadowColor(),
                        currentText.getCurveAngle(),
                        currentText.getSkewX(),
                        currentText.getSkewY(),
                        currentText.getAlpha());
            }
        }
    }

    /**
     * Commits the editor's values to currentText, then closes the editor or, when edit is true,
     * moves to another text sticker in the direction given by forward.
     */
    public void applyTextChanges(String text, int color, int colorMode, String fontName, int opacity, float skewX, float skewY, int curvingAngle, float shadowRadius, float shadowDx, float shadowDy, int shadowColor, boolean edit, boolean forward) {
        // sameBounds stays true while nothing that changes the text's bounds was edited
        boolean sameBounds = Objects.equals(currentText.getText(), text);
        sameBounds = sameBounds && currentText.getCurveAngle() == curvingAngle;
        sameBounds = sameBounds && currentText.getSkewX() == skewX;
        sameBounds = sameBounds && currentText.getSkewY() == skewY;
        sameBounds = sameBounds && Objects.equals(currentText.getFontName(), fontName);
        // unchanged starts from sameBounds and stays true only while every appearance value also
        // matches the sticker. When it ends true, nothing is written to the sticker.
        boolean unchanged = sameBounds;
        if (sameBounds) {
            unchanged = unchanged && (currentText.getAlpha() == opacity);
            unchanged = unchanged && (currentText.getShadowRadius() == shadowRadius);
            unchanged = unchanged && (currentText.getShadowColor() == shadowColor);
            unchanged = unchanged && (currentText.getShadowDx() == shadowDx);
            unchanged = unchanged && (currentText.getShadowDy() == shadowDy);
            unchanged = unchanged && (currentText.getTextureResId() == colorMode);
            unchanged = unchanged && (currentText.getTextPaint().getColor() == color);
        }
        if (unchanged) {
            if (!edit) {
                hideEditTextFragment();
            } else {
                editNextText(forward);
            }
        } else {
            currentText.setText(text);
            currentText.setCurveAngle(curvingAngle);
            currentText.setSkewX(skewX);
            currentText.setSkewY(skewY);
            currentText.setAlpha(opacity);
            currentText.setShadowRadius(shadowRadius);
            currentText.setShadowDx(shadowDx);
            currentText.setShadowDy(shadowDy);
            currentText.setSelected(false);
            currentText.setShadowColor(shadowColor);
            currentText.setFill(this, colorMode, color);
            currentText.setFont(FontLoader.loadTypeface(this, fontName), fontName);
            // When the bounds are unchanged a redraw is enough. Otherwise the text is re-measured
            // and re-placed, which finishes asynchronously on the next layout pass.
            if (sameBounds) {
                binding.stickerView.invalidate();
            } else {
                rebuildTextObject(text);
            }
            if (!edit) {
                hideEditTextFragment();
            } else {
                // forward true steps toward lower indices.
                editNextText(forward);
            }
        }
    }

    /**
     * Maps a style index to a shadow radius and offsets, applied to currentText's paint and to the
     * preview. Style 1 casts the shadow up and right (dx 3, dy -3). Styles 2, 3 and 6 are centred
     * glows of radius 10, 15 and 20, and 4 and 5 are offset shadows.
     */
    private void applyShadowPreset(int idx) {
        switch (idx) {
            // Index 0 and any value outside 1 to 6 land here, giving a small shadow 3 right and 3
            // down.
            default: {
                currentText.getTextPaint().setShadowLayer(1.5f, 3.0f, 3.0f, shadowColor);
                textArtView.setShadowLayer(1.5f, 3.0f, 3.0f, shadowColor);
                textArtView.getPaint().setShadowLayer(1.5f, 3.0f, 3.0f, shadowColor);
                break;
            }
            case 1: {
                currentText.getTextPaint().setShadowLayer(1.5f, 3.0f, -3.0f, shadowColor);
                textArtView.setShadowLayer(1.5f, 3.0f, -3.0f, shadowColor);
                textArtView.getPaint().setShadowLayer(1.5f, 3.0f, -3.0f, shadowColor);
                break;
            }
            case 2: {
                currentText.getTextPaint().setShadowLayer(10.0f, 0.0f, 0.0f, shadowColor);
                textArtView.setShadowLayer(10.0f, 0.0f, 0.0f, shadowColor);
                textArtView.getPaint().setShadowLayer(10.0f, 0.0f, 0.0f, shadowColor);
                break;
            }
            case 3: {
                currentText.getTextPaint().setShadowLayer(15.0f, 0.0f, 0.0f, shadowColor);
                textArtView.setShadowLayer(15.0f, 0.0f, 0.0f, shadowColor);
                textArtView.getPaint().setShadowLayer(15.0f, 0.0f, 0.0f, shadowColor);
                break;
            }
            case 4: {
                currentText.getTextPaint().setShadowLayer(4.0f, 1.0f, 1.0f, shadowColor);
                textArtView.setShadowLayer(4.0f, 1.0f, 1.0f, shadowColor);
                textArtView.getPaint().setShadowLayer(4.0f, 1.0f, 1.0f, shadowColor);
                break;
            }
            case 5: {
                currentText.getTextPaint().setShadowLayer(7.0f, 5.0f, 9.0f, shadowColor);
                textArtView.setShadowLayer(7.0f, 5.0f, 9.0f, shadowColor);
                textArtView.getPaint().setShadowLayer(7.0f, 5.0f, 9.0f, shadowColor);
                break;
            }
            case 6: {
                currentText.getTextPaint().setShadowLayer(20.0f, 0.0f, 0.0f, shadowColor);
                textArtView.setShadowLayer(20.0f, 0.0f, 0.0f, shadowColor);
                textArtView.getPaint().setShadowLayer(20.0f, 0.0f, 0.0f, shadowColor);
                break;
            }
        }
    }

    /**
     * Opens the color picker on the saved draw color. A picked color is saved for later sessions
     * and applied to the canvas view's drawing color.
     */
    public void openColorPicker() {
        ColorPickerDialog.show(this, ColorPrefs.getColor(this), new ColorPickerDialog.OnColorPickedListener() {
            @Override
            public void onColorPicked(int color) {
                ColorPrefs.saveColor(BackgroundChangerActivity.this, color);
                binding.stickerView.setDrawColor(color);
            }
        });
    }
}
