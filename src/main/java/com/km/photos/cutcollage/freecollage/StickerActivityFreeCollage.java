/*
 * The free collage screen. It starts as each caller asks: with no extras (an empty canvas on the
 * first texture), with "cutPath" (that cut-out as a sticker), with "titleKey" and "iscollage" (the
 * same empty collage under the given title) or with "arrayImage", "index" and "texture" (those
 * photos laid out on that texture). Photos, cut-outs, stickers and text are added to its
 * StickerViewFreeCollage, the texture can be changed, the brushes draw over everything, and Save
 * renders the view, writes it and opens the share screen.
 */
package com.km.photos.cutcollage.freecollage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.km.drawonphotolib.brushes.BrushBase;
import com.km.drawonphotolib.brushes.BrushBasic;
import com.km.photos.cutcollage.R;
import com.km.photos.cutcollage.SaveImageTask;
import com.km.photos.cutcollage.ShareActivity;
import com.km.photos.cutcollage.framescollages.ColorPrefs;
import com.km.photos.cutcollage.framescollages.TouchTracker.TouchState;
import com.km.photos.cutcollage.freecollage.i.FontLoader;
import com.km.photos.cutcollage.freecollage.i.SearchCategories;
import com.km.photos.cutcollage.k.BitmapSticker;
import com.km.photos.cutcollage.k.ImageItem;
import com.km.photos.cutcollage.k.TextSticker;
import com.km.photos.rewamp.ManageCutPhotosActivity;
import com.km.photos.rewamp.SelectStickerActivity;
import com.km.photos.rewamp.model.Sticker;
import com.km.photos.rewamp.model.TextArtView;
import com.km.photos.rewamp.text.TextEditFragment;
import com.km.photos.rewamp.util.ColorPickerDialog;

import java.util.ArrayList;

import app.storage.collage.PickImageContract;

public class StickerActivityFreeCollage extends AppCompatActivity implements StickerViewFreeCollage.StickerTapListener,
        TextEditFragment.TextEditListener {

    private static final String FONT = "fonts/AlexBrush-Regular.ttf";
    /** Shadow radius, dx and dy of the text editor's style presets. */
    private static final float[][] SHADOW_STYLES = {{1.5f, 3, 3}, {1.5f, 3, -3}, {10, 0, 0}, {15, 0, 0}, {4, 1, 1}, {7, 5, 9}, {20, 0, 0}};

    private StickerViewFreeCollage stickerView;
    private View drawBar;
    private final BrushBase brush = new BrushBasic();
    private int textureId;
    /** The text the editor works on, the open editor (null when closed) and its preview. */
    private TextSticker text;
    private TextEditFragment textEditor;
    private TextArtView preview;

    private final ActivityResultLauncher<String> photoLauncher = registerForActivityResult(new PickImageContract(),
            uri -> {
                if (uri != null) addPicture(uri, false, null);
            });

    private final ActivityResultLauncher<Intent> cutLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                    addPicture(result.getData().getStringExtra("selectedCutPhotoPath"), true, null);
                }
            });

    private final ActivityResultLauncher<Intent> stickerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                    ArrayList<Sticker> stickers = (ArrayList<Sticker>) result.getData().getSerializableExtra("data");
                    for (Sticker sticker : stickers) {
                        addPicture(SelectStickerActivity.STICKER_BASE_URL + sticker.getUrl(), true, null);
                    }
                }
            });

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_collage);
        Toolbar toolbar = findViewById(R.id.toolbar);
        String title = getIntent().getStringExtra("titleKey");
        toolbar.setTitle(title != null ? title : getString(R.string.title_create_collage));
        setSupportActionBar(toolbar);
        stickerView = findViewById(R.id.stickerView);
        drawBar = findViewById(R.id.drawBar);
        stickerView.setOnTapListener(this);
        brush.setColor(ColorPrefs.getColor(this));
        brush.setSize(15);
        stickerView.setDrawingObject(brush);
        Spinner styles = findViewById(R.id.brushStyle);
        styles.setAdapter(ArrayAdapter.createFromResource(this, R.array.fc_brush_styles, android.R.layout.simple_spinner_dropdown_item));
        styles.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // the list names the BrushStyles values in order
                brush.setStyle(position);
                stickerView.setDrawingObject(brush);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        ((SeekBar) findViewById(R.id.brushSize)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                brush.setSize(progress);
                stickerView.setBrushSize(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        textureId = getIntent().getIntExtra("texture", SearchCategories.textureIds[0]);
        // Sizes are zero until the first layout, so the texture and the start items wait for it.
        stickerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                stickerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                setTexture(textureId);
                String cutPath = getIntent().getStringExtra("cutPath");
                if (cutPath != null) addPicture(cutPath, true, null);
                ArrayList<String> paths = getIntent().getStringArrayListExtra("arrayImage");
                if (paths != null) layoutPhotos(paths, getIntent().getIntExtra("index", -1));
            }
        });
    }

    /**
     * Index -1 leaves each photo to ImageItem's own placement; any other layout puts the photos in
     * the cells of a grid of about square shape, each cropped to its cell.
     */
    private void layoutPhotos(ArrayList<String> paths, int index) {
        int cols = (int) Math.ceil(Math.sqrt(paths.size()));
        int rows = (paths.size() + cols - 1) / cols;
        float w = stickerView.getWidth() / (float) cols, h = stickerView.getHeight() / (float) rows;
        for (int i = 0; i < paths.size(); i++) {
            RectF cell = new RectF(i % cols * w, i / cols * h, (i % cols + 1) * w, (i / cols + 1) * h);
            addPicture(paths.get(i), false, index < 0 ? null : cell);
        }
    }

    /**
     * Loads a picture and adds it: a sticker centred, a photo cropped to its cell or, without a
     * cell, at ImageItem's own placement. Outside a cell it is loaded at most 4/5 of the canvas.
     */
    private void addPicture(Object model, boolean sticker, @Nullable RectF cell) {
        RequestBuilder<Bitmap> request = Glide.with(this).asBitmap().load(model);
        (cell != null ? request.override((int) cell.width(), (int) cell.height()).centerCrop()
                : request.override(stickerView.getWidth() * 4 / 5, stickerView.getHeight() * 4 / 5).downsample(DownsampleStrategy.CENTER_INSIDE))
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                        Drawable delete = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_close_light_24, null);
                        Drawable flip = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_flip_h, null);
                        if (sticker) {
                            BitmapSticker item = new BitmapSticker(bitmap, getResources());
                            item.setTopIcon(delete);
                            item.setBottomIcon(flip);
                            stickerView.addObject(item);
                            stickerView.placeItem(StickerActivityFreeCollage.this, true, new int[]{
                                    (stickerView.getWidth() - bitmap.getWidth()) / 2, (stickerView.getHeight() - bitmap.getHeight()) / 2});
                        } else {
                            ImageItem item = new ImageItem(bitmap, getResources());
                            item.setTopIcon(delete);
                            item.setBottomIcon(flip);
                            item.setClipEnabled(cell != null);
                            stickerView.addObject(item);
                            stickerView.applyRectToLast(StickerActivityFreeCollage.this, cell);
                        }
                        stickerView.invalidate();
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }

    /** Tiles the texture over a bitmap of the canvas size, as the view draws it stretched. */
    private void setTexture(int resId) {
        textureId = resId;
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(BitmapFactory.decodeResource(getResources(), resId), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        Bitmap bitmap = Bitmap.createBitmap(stickerView.getWidth(), stickerView.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawPaint(paint);
        stickerView.setTexture(bitmap);
        stickerView.invalidate();
    }

    public void onAddPhoto(View view) {
        photoLauncher.launch(getString(R.string.title_create_collage));
    }

    public void onAddCut(View view) {
        cutLauncher.launch(new Intent(this, ManageCutPhotosActivity.class).putExtra("isCallFromSetting", false));
    }

    public void onAddSticker(View view) {
        stickerLauncher.launch(new Intent(this, SelectStickerActivity.class));
    }

    /** Steps to the next texture of the list. */
    public void onTextureClick(View view) {
        int[] ids = SearchCategories.textureIds;
        int i = 0;
        while (i < ids.length && ids[i] != textureId) i++;
        setTexture(ids[(i + 1) % ids.length]);
    }

    /** Turns drawing on or off; while it is on, touches draw and items stay still. */
    public void onDrawClick(View view) {
        boolean on = drawBar.getVisibility() != View.VISIBLE;
        drawBar.setVisibility(on ? View.VISIBLE : View.GONE);
        stickerView.setFreHandDrawMode(on);
    }

    public void onColorClick(View view) {
        ColorPickerDialog.show(this, brush.getColor(), color -> {
            ColorPrefs.saveColor(this, color);
            brush.setColor(color);
            stickerView.setDrawColor(color);
        });
    }

    public void onUndoClick(View view) {
        stickerView.undo();
    }

    public void onRedoClick(View view) {
        stickerView.redo();
    }

    /** Renders the canvas without selection borders; SaveImageTask writes it and the share screen opens. */
    public void onSaveClick(View view) {
        if (!stickerView.hasEditableObjects()) {
            Toast.makeText(this, R.string.fc_add_first, Toast.LENGTH_SHORT).show();
            return;
        }
        select(null);
        Bitmap bitmap = Bitmap.createBitmap(stickerView.getWidth(), stickerView.getHeight(), Bitmap.Config.ARGB_8888);
        stickerView.draw(new Canvas(bitmap));
        new SaveImageTask(this, bitmap, (uri, imageUrl, creationFilePath) -> {
            startActivity(new Intent(this, ShareActivity.class).putExtra("imageUrl", imageUrl)
                    .putExtra("creationFilePath", creationFilePath).setData(uri));
            finish();
        }).execute();
    }

    /** Selects o alone (its border and icons show), or clears every selection for null. */
    private void select(Object o) {
        for (Object obj : stickerView.getImages()) {
            boolean on = obj == o;
            if (obj instanceof TextSticker) ((TextSticker) obj).setSelected(on);
            else if (obj instanceof BitmapSticker) ((BitmapSticker) obj).setShowBorder(on);
            else ((ImageItem) obj).setShowBorder(on);
        }
        stickerView.invalidate();
    }

    /** The delete icon; removeObject leaves the bitmap to Glide, which still holds it. */
    @Override
    public void onObjectTap(Object object) {
        stickerView.removeObject(object);
    }

    /** The flip icon. */
    @Override
    public void onObjectDoubleTap(Object object) {
        if (object instanceof BitmapSticker) ((BitmapSticker) object).flipHorizontally();
        else if (object instanceof ImageItem) ((ImageItem) object).flipHorizontally();
        stickerView.invalidate();
    }

    @Override
    public void onObjectLongPress(Object object) {
        select(object);
    }

    /** A press held on a text opens it in the editor; on any other item it selects it. */
    @Override
    public void onObjectDrag(Object object, TouchState data) {
        if (object instanceof TextSticker) {
            text = (TextSticker) object;
            editText();
        } else {
            select(object);
        }
    }

    /** A tap selects the item under it, or clears the selection on empty canvas. */
    @Override
    public void onObjectDragEnd(Object object, TouchState data) {
        select(object);
    }

    public void onAddText(View view) {
        TextPaint paint = new TextPaint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(getResources().getDimension(R.dimen.text_size_add_text));
        text = new TextSticker(1, 1, getResources(), paint);
        text.setText(getString(R.string.text_dummy));
        text.setFont(FontLoader.loadTypeface(this, FONT), FONT);
        text.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_close_light_24, null));
        placeText(stickerView.getWidth() / 2f, stickerView.getHeight() / 2f);
        stickerView.addObject(text);
        editText();
    }

    /** Sizes the text's box to its paint and centres it on (x, y). */
    private void placeText(float x, float y) {
        Paint.FontMetrics fm = text.getTextPaint().getFontMetrics();
        int w = (int) text.getTextPaint().measureText(text.getText()), h = (int) (fm.bottom - fm.top);
        text.setSize(w, h);
        text.setNeedsCentering(true);
        text.layout(getResources(), new int[]{(int) x - w / 2, (int) y - h / 2}, new float[]{0, -fm.top}, text.getRotation());
        stickerView.invalidate();
    }

    private void editText() {
        select(text);
        textEditor = new TextEditFragment();
        textEditor.setText(text.getText());
        Bundle args = new Bundle();
        args.putInt("option", -1);
        textEditor.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_edit_text, textEditor).commit();
    }

    @Override
    public void onBackPressed() {
        if (textEditor != null) textEditor.handleBack();
        else super.onBackPressed();
    }

    /* The editor's changes go to the text and to the editor's preview at once. */
    @Override
    public void onTextChanged(String s) {
        preview.setText(s);
    }

    @Override
    public void onShaderChanged(Shader shader) {
        text.getTextPaint().setShader(shader);
        preview.getPaint().setShader(shader);
        redraw();
    }

    @Override
    public void onTypefaceChanged(Typeface typeface) {
        text.getTextPaint().setTypeface(typeface);
        preview.setTypeface(typeface);
        redraw();
    }

    @Override
    public void onTextColorChanged(int color) {
        text.getTextPaint().setShader(null);
        text.getTextPaint().setColor(color);
        preview.getPaint().setShader(null);
        preview.setTextColor(color);
        redraw();
    }

    @Override
    public void onSkewChanged(float skewX, float skewY) {
        preview.setSkew(skewX, skewY);
        redraw();
    }

    @Override
    public void onCurvingChanged(int angle) {
        text.setCurveAngle(angle);
        preview.setCurvingAngle(angle);
        redraw();
    }

    @Override
    public void onShadowChanged(float radius, float dx, float dy, int color) {
        text.getTextPaint().setShadowLayer(radius, dx, dy, color);
        text.setShadowRadius(radius);
        text.setShadowDx(dx);
        text.setShadowDy(dy);
        text.setShadowColor(color);
        preview.setShadowLayer(radius, dx, dy, color);
        redraw();
    }

    @Override
    public void onOpacityChanged(int opacity) {
        text.setAlpha(opacity);
        text.getTextPaint().setAlpha(opacity);
        preview.getPaint().setAlpha(opacity);
        redraw();
    }

    /** Style 0 and any unknown style take the first preset. */
    @Override
    public void onStyleChanged(int style, int shadowColor) {
        float[] p = SHADOW_STYLES[style > 0 && style < SHADOW_STYLES.length ? style : 0];
        onShadowChanged(p[0], p[1], p[2], shadowColor);
    }

    @Override
    public void onPreviewCreated(TextArtView preview) {
        this.preview = preview;
    }

    @Override
    public void refreshEditor() {
        textEditor.setState(text.getText(), text.getTextPaint().getColor(), text.getTextureResId(), text.getFontName(),
                text.getShadowRadius(), text.getShadowDx(), text.getShadowDy(), text.getShadowColor(), text.getCurveAngle(),
                text.getSkewX(), text.getSkewY(), text.getAlpha());
    }

    /** Done: the text, font, fill and skew go to the text, which is re-measured about its centre. */
    @Override
    public void applyTextChanges(String s, int color, int colorMode, String fontName, int opacity, float skewX, float skewY,
                                 int curvingAngle, float shadowRadius, float shadowDx, float shadowDy, int shadowColor,
                                 boolean edit, boolean forward) {
        text.setText(s);
        text.setFill(this, colorMode, color);
        text.setFont(FontLoader.loadTypeface(this, fontName), fontName);
        text.setSkewX(skewX);
        text.setSkewY(skewY);
        placeText(text.getCenterX(), text.getCenterY());
        hideEditTextFragment();
    }

    @Override
    public void hideEditTextFragment() {
        getSupportFragmentManager().beginTransaction().remove(textEditor).commit();
        textEditor = null;
        select(null);
    }

    private void redraw() {
        preview.invalidate();
        stickerView.invalidate();
    }
}
