/*
 * Lets the user erase parts of a cut-out image, switch on tools such as zoom or the adder preview,
 * apply colour and flip effects, and then save the result. onCreate reads the intent extras to
 * find the image, derives the matching erased and mask PNGs in the BitmapCache storage folder, and
 * decodes them; EraseView later calls onLoaded, which hands those bitmaps to the view. Effect
 * picks go through applyEffect, which keeps at most one colour effect and one flip at a time and
 * chains background tasks through the static BitmapCache.effectBitmap and
 * FlippedBitmapHolder.bitmap. The done button writes two PNGs on parallel tasks, counts both
 * callbacks, and then finishEditing cleans up and returns the path.
 */
package com.km.photos.cutcollage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dexati.adclient.AdManager;
import lib.image.cache.BitmapCache;
import com.km.photos.cutcollage.flip.EdgeSide;
import com.km.photos.cutcollage.flip.FlippedBitmapHolder;
import com.km.photos.cutcollage.flip.PreviewLoadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Registered as EraseView's load listener in onCreate, as the click handler for the close and done
 * buttons, and as the TextureMenu listener that receives the drawable id of the picked effect.
 */
public class EditActivity extends AppCompatActivity implements OnLoadedListener, View.OnClickListener, TextureSelectListener {

    /**
     * Intent extra keys. Only the presence of the cropped-image extra selects the first loading
     * branch in onCreate; the other two are read inside that branch.
     */
    public static String ORIGINAL_PATH_EXTRA = "EXTRA_ORIGINAL_PATH";
    public static String CROPPED_IMAGE_PATH_EXTRA = "EXTRA_CROPPED_IMAGE_PATH";
    public static String TRIMMED_IMAGE_PATH_EXTRA = "EXTRA_TRIMMED_IMAGE_PATH";
    /**
     * Decoded from the erased PNG when one exists, otherwise from the passed image; null when
     * decoding fails, which onLoaded reports as a load failure.
     */
    Bitmap originalBitmap;
    /**
     * Read only when a mask file path is known; may stay null and is passed to the view as is.
     */
    Bitmap maskBitmap;
    /**
     * Read only in onCreate, to choose between the cut message with the done button shown and the
     * paste message with it hidden.
     */
    private boolean cutMode = true;

    SeekBar brushSizeBar;

    ImageView sizeImage;
    ImageView redoImage;
    ImageView undoImage;
    LinearLayout toolsLayout;
    private EraseView eraseView;
    private ImageButton doneButton;
    private TextView zoomLabel;
    private TextView deleteLabel;
    private TextView effectLabel;
    private TextView adderLabel;
    private RelativeLayout infoLayout;
    private TextView infoText;
    /**
     * Where the cropped result is written and the path returned to the caller: the trimmed-image
     * extra in the first branch, the edited image itself in the second.
     */
    protected String resultPath;
    /**
     * Target for the full-size, uncropped erased bitmap on save.
     */
    private String erasedPath;
    private String originalPath;
    private String trimmedPath;
    /**
     * Set only when a mask/erased pair is in use. A non-null mask path makes the first effect ask
     * for confirmation, and both paths let finishEditing delete the pair after effects.
     */
    private String maskFilePath;
    private String erasedFilePath;
    /**
     * Turns true on the first applyEffect call and stays true; from then on effects skip the
     * confirmation dialog and finishEditing deletes the file pair.
     */
    private boolean hasEdits;
    /**
     * Primary holds the current colour effect id and secondary the current flip id; both are -1
     * after the original effect is picked. The flags tell applyEffect whether an earlier effect
     * must be recomputed before the new one is shown.
     */
    private int primaryEffect;
    private int secondaryEffect;
    private boolean primaryApplied;
    private boolean secondaryApplied;
    /**
     * Shared by the effect tasks and the save tasks; its title and message are set again before
     * each save.
     */
    public ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_advanced);
        eraseView = findViewById(R.id.sticker);
        eraseView.setLoadListener(this);
        doneButton = findViewById(R.id.imageButtonIcDone);
        brushSizeBar = findViewById(R.id.seekBarBrushSize);
        infoLayout = findViewById(R.id.relativeLayoutActivityStickerInfo);
        infoText = findViewById(R.id.textViewActivityStickerInfoSticker);
        deleteLabel = findViewById(R.id.textView_delete);
        adderLabel = findViewById(R.id.textView_adder);
        zoomLabel = findViewById(R.id.textView_zoom);
        effectLabel = findViewById(R.id.textView_effect);
        sizeImage = findViewById(R.id.imageView_size);
        redoImage = findViewById(R.id.imageView_redo);
        undoImage = findViewById(R.id.imageView_undo);
        toolsLayout = findViewById(R.id.linearLayout_tools);

        // Picks the hint text and the visibility of the done button.
        if(cutMode){
            doneButton.setVisibility(View.VISIBLE);
            infoText.setText(getString(R.string.label_screen_2_cut_message));
            } else {
            infoText.setText(getString(R.string.label_screen_1_paste_message));
            doneButton.setVisibility(View.GONE);
        }

        // Three cases: a cropped-image extra, an "editimagepath" extra, or neither, which closes
        // the screen.
        Intent intent = getIntent();
        if (intent != null && intent.getStringExtra(CROPPED_IMAGE_PATH_EXTRA) != null) {
            // Every derived file sits in the BitmapCache storage directory, so the folder of the
            // incoming path matters only for its file name.
            String baseFolderPath = BitmapCache.getStorage(this).directory + File.separatorChar;
            String croppedImagePath = intent.getStringExtra(CROPPED_IMAGE_PATH_EXTRA);
            originalPath = intent.getStringExtra(ORIGINAL_PATH_EXTRA);
            trimmedPath = intent.getStringExtra(TRIMMED_IMAGE_PATH_EXTRA);
            if (croppedImagePath != null) {
                // The base name drops the extension and BitmapCache.fileNameTag. For example
                // "cut12.png" becomes "cut12", and the erased file becomes folder + "cut12" +
                // erasedSuffix + ".png". A name with no dot makes lastIndexOf return -1, and
                // substring then throws.
                String path = new File(croppedImagePath).getName();
                //remove the extension, and the file name tag if present
                path = path.substring(0, path.lastIndexOf(".")).replace(BitmapCache.fileNameTag, "");
                erasedFilePath = baseFolderPath + path + BitmapCache.erasedSuffix+".png";
                erasedPath = erasedFilePath;
                // The editable bitmap comes from the erased file, not from the cropped image named
                // in the extra; decodeFile returns null if that file is missing.
                originalBitmap = decodeBitmap(erasedFilePath);
                // The mask is loaded only when the caller also passed an original path; otherwise
                // the adder tool is hidden and the mask path stays null.
                if(originalPath!=null){
                maskFilePath = baseFolderPath + path + BitmapCache.maskSuffix + ".png";
                maskBitmap = decodeBitmap(maskFilePath);
                }else{
                //do not show "adder" button when original path is missing
                adderLabel.setVisibility(View.GONE);
                }
            } else {
                //do not show "adder" button when original path is missing
                adderLabel.setVisibility(View.GONE);
            }
            // May be null when the trimmed extra was not supplied.
            resultPath = trimmedPath;
        } else if (intent != null && intent.getStringExtra("editimagepath") != null) {
            String baseFolderPath = BitmapCache.getStorage(this).directory + File.separatorChar;
            String croppedImagePath = intent.getStringExtra("editimagepath");
            if (croppedImagePath != null) {
                String path = new File(croppedImagePath).getName();
                //remove the extension, and the file name tag if present
                path = path.substring(0, path.lastIndexOf(".")).replace(BitmapCache.fileNameTag, "");
                erasedPath = baseFolderPath + path+ BitmapCache.erasedSuffix+".png";
                originalPath = baseFolderPath + path +BitmapCache.maskSuffix +".png";
                // Both files must exist before the pair is used; only then are the mask and erased
                // paths recorded, so cleanup and the confirmation dialog apply only in that case.
                if(new File(erasedPath).exists()&&new File(originalPath).exists()) {
                    originalBitmap = decodeBitmap(erasedPath);
                    maskBitmap = decodeBitmap(originalPath);
                    adderLabel.setVisibility(View.VISIBLE);
                    maskFilePath = originalPath;
                    erasedFilePath = erasedPath;
                }else{
                // Without the pair, the image itself becomes the editable bitmap, no mask is
                // loaded and the adder tool is hidden.
                originalBitmap = decodeBitmap(croppedImagePath);
                //do not show "adder" button when original path is missing
                adderLabel.setVisibility(View.GONE);
                }

            }
            // Saving in this branch overwrites the image that was passed in.
            resultPath = croppedImagePath;
        } else {
            // finish() does not end onCreate, so the seek bar, ad and dialog setup below still run
            // before the activity closes.
            Toast.makeText(this, getString(R.string.txt_no_cut_ph_to_edit), Toast.LENGTH_LONG).show();
            finish();
        }


        // A SeekBar's default maximum is already 100, so setting the progress first still lands on
        // 50.
        brushSizeBar.setProgress(50);
        brushSizeBar.setMax(100);
        brushSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Stroke width follows the progress value with a floor of 5: progress 3 gives 5,
                // and 40 gives 40, so widths stay within 5 to 100.
                if (progress < 6) {
                    eraseView.setStrokeWidth(5);
                } else {
                    eraseView.setStrokeWidth(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // An ad is shown on entry only when AdManager allows it; the same check runs on back
        // press.
        if (AdManager.shouldShowAd(getApplication())) {
            AdManager.showAd();
        }
        // Built here for the effect tasks, whose onPreExecute calls show() on this dialog.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.txt_please_Wait));
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.txt_apply_effect));
        // Fills the texture layout with the effect ids and names from BitmapCache and registers
        // this activity to receive the picks.
        TextureMenu.setup(this, (LinearLayout) this.findViewById(R.id.textureLayout), this, BitmapCache.effectIds, BitmapCache.effectNames);
    }

    /**
     * Decodes at full size with no sampling; BitmapFactory.decodeFile returns null for a missing
     * or unreadable file.
     */
    public Bitmap decodeBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }


    /**
     * Highlights undo, hides the brush-size bar and turns zoom off before the view undoes its last
     * stroke.
     */
    public void onUndoClick(View view) {
        redoImage.setImageResource(R.drawable.btn_redo_normal);
        undoImage.setImageResource(R.drawable.btn_undo_selected);
        sizeImage.setImageResource(R.drawable.btn_brushsize_normal);
        brushSizeBar.setVisibility(View.INVISIBLE);
        eraseView.setZoom(false);
        eraseView.undo();
    }

    /**
     * Same as undo, except that redo is highlighted and the view replays the last undone stroke.
     */
    public void onRedoClick(View view) {
        redoImage.setImageResource(R.drawable.btn_redo_selected);
        undoImage.setImageResource(R.drawable.btn_undo_normal);
        sizeImage.setImageResource(R.drawable.btn_brushsize_normal);
        brushSizeBar.setVisibility(View.INVISIBLE);
        eraseView.setZoom(false);
        eraseView.redo();
    }

    /**
     * Erase tool: closes the effect menu, shows the tools, highlights only the erase icon and
     * turns off the view's zoom, effect and preview modes, so touches erase.
     */
    public void onDeleteClick(View v) {
        findViewById(R.id.textureMenuLayout).setVisibility(View.GONE);
        toolsLayout.setVisibility(View.VISIBLE);
        Drawable adderDrawable = getResources().getDrawable(R.drawable.btn_adder_normal);
        adderLabel.setCompoundDrawablesWithIntrinsicBounds( null, adderDrawable, null, null);
        Drawable eraseDrawable = getResources().getDrawable(R.drawable.btn_erase_selected);
        deleteLabel.setCompoundDrawablesWithIntrinsicBounds( null, eraseDrawable, null, null);
        Drawable zoomDrawable = getResources().getDrawable(R.drawable.btn_zoom_normal);
        zoomLabel.setCompoundDrawablesWithIntrinsicBounds( null, zoomDrawable, null, null);
        Drawable effectDrawable = getResources().getDrawable(R.drawable.btn_effects_normal);
        effectLabel.setCompoundDrawablesWithIntrinsicBounds( null, effectDrawable, null, null);
        eraseView.setZoom(false);
        eraseView.setEffectMode(false);
        eraseView.setPreviewMode(false);

    }

    /**
     * Only this handler shows the brush-size bar; undo and redo hide it again.
     */
    public void onSizeClick(View view) {
        redoImage.setImageResource(R.drawable.btn_redo_normal);
        sizeImage.setImageResource(R.drawable.btn_brushsize_selected);
        undoImage.setImageResource(R.drawable.btn_undo_normal);
        eraseView.setZoom(false);
        brushSizeBar.setVisibility(View.VISIBLE);
    }

    /**
     * Same icon reset as the erase tool, but with the adder highlighted and the view's preview
     * mode on.
     */
    public void onAdderClick(View view) {

        findViewById(R.id.textureMenuLayout).setVisibility(View.GONE);
        toolsLayout.setVisibility(View.VISIBLE);
        Drawable adderDrawable = getResources().getDrawable(R.drawable.btn_adder_selected);
        adderLabel.setCompoundDrawablesWithIntrinsicBounds( null, adderDrawable, null, null);
        Drawable eraseDrawable = getResources().getDrawable(R.drawable.btn_erase_normal);
        deleteLabel.setCompoundDrawablesWithIntrinsicBounds( null, eraseDrawable, null, null);
        Drawable zoomDrawable = getResources().getDrawable(R.drawable.btn_zoom_normal);
        zoomLabel.setCompoundDrawablesWithIntrinsicBounds( null, zoomDrawable, null, null);
        Drawable effectDrawable = getResources().getDrawable(R.drawable.btn_effects_normal);
        effectLabel.setCompoundDrawablesWithIntrinsicBounds( null, effectDrawable, null, null);
        eraseView.setZoom(false);
        eraseView.setEffectMode(false);
        eraseView.setPreviewMode(true);
    }

    /**
     * Zoom hides the tools row and turns on zoom only, with the effect and preview modes off.
     */
    public void onZoomClick(View view) {
        findViewById(R.id.textureMenuLayout).setVisibility(View.GONE);
        toolsLayout.setVisibility(View.INVISIBLE);
        Drawable adderDrawable = getResources().getDrawable(R.drawable.btn_adder_normal);
        adderLabel.setCompoundDrawablesWithIntrinsicBounds( null, adderDrawable, null, null);
        Drawable eraseDrawable = getResources().getDrawable(R.drawable.btn_erase_normal);
        deleteLabel.setCompoundDrawablesWithIntrinsicBounds( null, eraseDrawable, null, null);
        Drawable zoomDrawable = getResources().getDrawable(R.drawable.btn_zoom_selected);
        zoomLabel.setCompoundDrawablesWithIntrinsicBounds( null, zoomDrawable, null, null);
        Drawable effectDrawable = getResources().getDrawable(R.drawable.btn_effects_normal);
        effectLabel.setCompoundDrawablesWithIntrinsicBounds( null, effectDrawable, null, null);
        eraseView.setZoom(true);
        eraseView.setEffectMode(false);
        eraseView.setPreviewMode(false);
    }

    /**
     * Shows the effect menu in place of the tools and puts the view in effect mode, with zoom and
     * preview off.
     */
    public void onEffectClicked(View view) {
        findViewById(R.id.textureMenuLayout).setVisibility(View.VISIBLE);
        toolsLayout.setVisibility(View.INVISIBLE);
        Drawable adderDrawable = getResources().getDrawable(R.drawable.btn_adder_normal);
        adderLabel.setCompoundDrawablesWithIntrinsicBounds( null, adderDrawable, null, null);
        Drawable eraseDrawable = getResources().getDrawable(R.drawable.btn_erase_normal);
        deleteLabel.setCompoundDrawablesWithIntrinsicBounds( null, eraseDrawable, null, null);
        Drawable zoomDrawable = getResources().getDrawable(R.drawable.btn_zoom_normal);
        zoomLabel.setCompoundDrawablesWithIntrinsicBounds( null, zoomDrawable, null, null);
        Drawable effectDrawable = getResources().getDrawable(R.drawable.btn_effects_selected);
        effectLabel.setCompoundDrawablesWithIntrinsicBounds( null, effectDrawable, null, null);
        eraseView.setEffectMode(true);
        eraseView.setZoom(false);
        eraseView.setPreviewMode(false);
    }

    /**
     * The first effect on an image with a mask pair needs confirmation, because confirming clears
     * the strokes and the view's original bitmap. Later effects, or images without a mask, apply
     * at once.
     */
    @Override
    public void onTextureSelected(int value) {
        //if any effect was already applied, just apply the next one
        if (hasEdits) {
            applyEffect(value);
        } else if (maskFilePath != null) {
            showEffectConfirmDialog(value);
        } else {
            applyEffect(value);
        }

    }

    /**
     * A colour pick (black and white, old photo, sepia) sets the primary effect, and a flip sets
     * the secondary one. If the other kind is active, runEffectTask first recomputes it and then
     * previews the new pick on top. For example, with sepia active, a horizontal flip runs the
     * sepia task, stores its output in FlippedBitmapHolder, and then flips that output.
     */
    private void applyEffect(int value) {
        // Set before the switch, so even an unknown id counts as an edit.
        hasEdits = true;
        findViewById(R.id.textureMenuLayout).setVisibility(View.GONE);
        // Once any effect is applied the adder tool is hidden for the rest of the session.
        adderLabel.setVisibility(View.GONE);
        switch (value) {
            // Back to the original: shows BitmapCache.originalBitmap and clears both effects, so
            // the next pick starts from the unmodified image.
            case R.drawable.effect_orignal_normal:
                if (BitmapCache.originalBitmap != null) {
                    eraseView.setEffectBitmap(BitmapCache.originalBitmap);
                }
                primaryApplied = false;
                secondaryApplied = false;
                primaryEffect = -1;
                secondaryEffect = -1;
                break;
            case R.drawable.effect_blackandwhite_normal:
                // With a flip active, the flip is recomputed before the colour is previewed;
                // otherwise the colour works directly on a fresh copy reference of the original.
                if (secondaryApplied) {
                    runEffectTask(secondaryEffect, R.drawable.effect_blackandwhite_normal);
                } else {
                    BitmapCache.effectBitmap = BitmapCache.originalBitmap;
                    previewEffect(R.drawable.effect_blackandwhite_normal);
                }
                primaryApplied = true;
                primaryEffect = R.drawable.effect_blackandwhite_normal;
                break;
            case R.drawable.effect_oldphoto_normal:
                if (secondaryApplied) {
                    runEffectTask(secondaryEffect, R.drawable.effect_oldphoto_normal);
                } else {
                    BitmapCache.effectBitmap = BitmapCache.originalBitmap;
                    previewEffect(R.drawable.effect_oldphoto_normal);
                }
                primaryApplied = true;
                primaryEffect = R.drawable.effect_oldphoto_normal;
                break;
            // The menu id for sepia differs from the one stored and previewed, because
            // previewEffect and runEffectTask match only effect_sepia_normal.
            case R.drawable.effect_sepia_normal_trim:
                if (secondaryApplied) {
                    runEffectTask(secondaryEffect, R.drawable.effect_sepia_normal);
                } else {
                    BitmapCache.effectBitmap = BitmapCache.originalBitmap;
                    previewEffect(R.drawable.effect_sepia_normal);
                }
                primaryApplied = true;
                primaryEffect = R.drawable.effect_sepia_normal;
                break;
            case R.drawable.effect_fliphorizontal_normal:
                // With a colour active, the colour is recomputed and the flip is then previewed on
                // its output; with only an earlier flip active, the flip is re-run from the
                // original.
                if (primaryApplied) {
                    runEffectTask(primaryEffect, R.drawable.effect_fliphorizontal_normal);
                } else if (secondaryApplied) {
                    BitmapCache.effectBitmap = BitmapCache.originalBitmap;
                    runEffectTask(R.drawable.effect_fliphorizontal_normal, R.drawable.effect_fliphorizontal_normal);
                } else {
                    BitmapCache.effectBitmap = BitmapCache.originalBitmap;
                    previewEffect(R.drawable.effect_fliphorizontal_normal);
                }
                // After a flip only the secondary flag stays set, so a following colour pick
                // re-runs this flip first.
                primaryApplied = false;
                secondaryApplied = true;
                secondaryEffect = R.drawable.effect_fliphorizontal_normal;
                break;
            case R.drawable.effect_flipvertical_normal:
                if (primaryApplied) {
                    runEffectTask(primaryEffect, R.drawable.effect_flipvertical_normal);
                } else if (secondaryApplied) {
                    BitmapCache.effectBitmap = BitmapCache.originalBitmap;
                    runEffectTask(R.drawable.effect_flipvertical_normal, R.drawable.effect_flipvertical_normal);
                } else {
                    BitmapCache.effectBitmap = BitmapCache.originalBitmap;
                    previewEffect(R.drawable.effect_flipvertical_normal);
                }
                primaryApplied = false;
                secondaryApplied = true;
                secondaryEffect = R.drawable.effect_flipvertical_normal;
                break;
            // Unknown ids show a toast and leave the effect state unchanged.
            default:
                Toast.makeText(getBaseContext(), getString(R.string.txt_effect_not_availabel), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Finds the bounding box of the non-transparent pixels and returns that region as a new
     * bitmap. Every pixel is read through getPixel, so the cost grows with width times height.
     */
    private static Bitmap cropToContent(Bitmap bmp) {
        // Bounds start inverted (top and left at the far edges, bottom and right at zero), so the
        // first content pixel tightens all four at once.
        int bottom = 0;
        int right = 0;
        int top = bmp.getHeight();
        int left = bmp.getWidth();

        for (int x = 0; x < bmp.getWidth(); ++x) {
            for (int y = 0; y < bmp.getHeight(); ++y) {
                // Compares the whole ARGB value with Color.TRANSPARENT, which is zero; only pixels
                // whose every channel is zero count as empty.
                if (bmp.getPixel(x, y) != Color.TRANSPARENT) {
                    if (top > y) {
                        top = y;
                    }
                    if (bottom < y) {
                        bottom = y;
                    }
                    if (left > x) {
                        left = x;
                    }
                    if (right < x) {
                        right = x;
                    }
                }
            }
        }
        // The size counts both the first and the last row and column of content. For example,
        // content in columns 2..5 gives a width of 4 starting at column 2.
        int finalWidth = right - left + 1;
        int finalHeight = bottom - top + 1;

        // A fully transparent bitmap gives a size of zero or less. The method then returns null,
        // which the caller reports as an empty image.
        if (finalWidth > 0 && finalHeight > 0) {
            return Bitmap.createBitmap(bmp, left, top, finalWidth, finalHeight);
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        // The view releases its own state first; then the decoded bitmap is recycled and dropped
        // so that its memory can be reclaimed.
        eraseView.resetAll();
        if (originalBitmap != null) {
            originalBitmap.recycle();
            originalBitmap = null;
            System.gc();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Handles the info banner's close button and the done button.
        switch (v.getId()) {
            case R.id.imageButtonActivityStickerCloseNotification:
                infoLayout.setVisibility(View.INVISIBLE);
                break;
            case R.id.imageButtonIcDone:
                if(progressDialog==null){
                    progressDialog = new ProgressDialog(this);
                }
                progressDialog.setCancelable(false);
                progressDialog.setTitle(getString(R.string.txt_please_Wait));
                progressDialog.setMessage(getString(R.string.txt_save_pro_in_pog));
                progressDialog.show();
                // The full erased bitmap is saved uncropped to the erased path, while its
                // content-cropped copy goes to the result path.
                Bitmap bitmap = eraseView.getErasedBitmap();
                Bitmap croppedBitmap = cropToContent(bitmap);
                if (croppedBitmap != null) {
                    SaveImageTask saveErased = new SaveImageTask(bitmap, erasedPath);
                    SaveImageTask saveResult = new SaveImageTask(croppedBitmap, resultPath);
                    // Both writes start together on the thread pool, and SaveImageTask counts
                    // their completions before deciding how to finish.
                    executeTask(saveErased);
                    executeTask(saveResult);
                }else{
                    progressDialog.dismiss();
                    Toast.makeText(this,getString(R.string.txt_empty_img_cant_be_Saved),Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Writes one bitmap to one path in the background and reports the outcome back on the main
     * thread.
     */
    class SaveImageTask extends AsyncTask<Void, Void, Boolean> {
        Bitmap bitmap;
        String path;

        public SaveImageTask(Bitmap bitmap, String path) {
            this.bitmap = bitmap;
            this.path = path;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return saveBitmap(bitmap, path);
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            // onPostExecute runs on the main thread, so the two tasks update the counter one at a
            // time. finishEditing waits for the second callback. For example, if the first write
            // succeeds and the second fails, the count reaches 2 with saveFailed true.
            savedCount += 1;
            saveFailed |= !saved;
            if (savedCount == 2) {
                if(progressDialog!=null){
                    progressDialog.dismiss();
                }
                // A failed write keeps the screen and the edit, and tells the user; done can be
                // tapped again.
                if (saveFailed) {
                    savedCount = 0;
                    saveFailed = false;
                    Toast.makeText(EditActivity.this, getString(R.string.txt_unable_to_save_fr_check_disk), Toast.LENGTH_LONG).show();
                    return;
                }
                finishEditing();
            }
        }
    }

    /**
     * Completion count for the current pair of save tasks. It is reset only after a failed pair,
     * because success closes the activity.
     */
    int savedCount = 0;
    private boolean saveFailed;

    /**
     * Deletes any existing file, then writes a PNG (lossless, so the quality value of 100 does not
     * change the output). It returns what compress reports, and false when the stream cannot be
     * opened; the stream is closed in the finally block whatever the outcome.
     */
    private boolean saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        if (Uri.fromFile(file) != null) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(path);
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                com.km.aicut.utils.AppUtils.closeQuietly(fos);
            }
        }
        return false;
    }

    public void finishEditing() {
        // The view's bitmaps are released before the activity closes.
        eraseView.recycleBitmaps();
        eraseView.destroyDrawingCache();
        // After effects, the mask and erased files are deleted, including the erased file that the
        // save has just written when the two paths match.
        if (hasEdits && maskFilePath != null && erasedFilePath != null) {
            File filePath = new File(maskFilePath);
            if (filePath.exists()) {
                filePath.delete();
            }
            File erasedPath = new File(erasedFilePath);
            if (erasedPath.exists()) {
                erasedPath.delete();
            }
        }
        // A result is returned only when the caller asked for it with the "result return" extra
        // and a non-empty path exists; it goes back under the "path" key.
        if (resultPath != null && !resultPath.isEmpty() && getIntent().getBooleanExtra("result return", false)) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("path", resultPath);
            setResult(Activity.RESULT_OK, returnIntent);
        }
        finish();
    }

    @Override
    public void onLoaded() {
        try {
            if (originalBitmap != null) {
                eraseView.setBitmaps(originalBitmap, maskBitmap);
            } else {
                Toast.makeText(this, getString(R.string.txt_failed_to_load), Toast.LENGTH_SHORT).show();
            }
        } catch (OutOfMemoryError ex) {
            if (originalBitmap != null) {
                originalBitmap.recycle();
                originalBitmap = null;
                System.gc();
            }
            Toast.makeText(this, getString(R.string.txt_failed_to_load), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        if (AdManager.shouldShowAd(getApplication())) {
            AdManager.showAd();
        }
        super.onBackPressed();
    }


    /**
     * Colour ids convert BitmapCache.effectBitmap on a PreviewEffectTask. Flips put effectBitmap
     * (or the original when that is null or recycled) in FlippedBitmapHolder and start a
     * PreviewLoadTask, with LEFT for the horizontal flip and TOP for the vertical one.
     */
    private void previewEffect(int effect) {
        switch (effect) {
            case R.drawable.effect_orignal_normal:
                if (BitmapCache.originalBitmap != null) {
                    eraseView.setEffectBitmap(BitmapCache.originalBitmap);
                }
                break;
            case R.drawable.effect_blackandwhite_normal:
                new PreviewEffectTask().execute(R.drawable.effect_blackandwhite_normal);
                break;
            case R.drawable.effect_oldphoto_normal:
                new PreviewEffectTask().execute(R.drawable.effect_oldphoto_normal);
                break;
            case R.drawable.effect_sepia_normal:
                new PreviewEffectTask().execute(R.drawable.effect_sepia_normal);
                break;
            case R.drawable.effect_fliphorizontal_normal:
                if (BitmapCache.effectBitmap != null && !BitmapCache.effectBitmap.isRecycled()) {
                    FlippedBitmapHolder.bitmap = BitmapCache.effectBitmap;
                    new PreviewLoadTask(eraseView, this, EdgeSide.LEFT).execute();
                } else {
                    FlippedBitmapHolder.bitmap = BitmapCache.originalBitmap;
                    new PreviewLoadTask(eraseView, this, EdgeSide.LEFT).execute();
                }
                break;
            case R.drawable.effect_flipvertical_normal:
                if (BitmapCache.effectBitmap != null && !BitmapCache.effectBitmap.isRecycled()) {
                    FlippedBitmapHolder.bitmap = BitmapCache.effectBitmap;
                    new PreviewLoadTask(eraseView, this, EdgeSide.TOP).execute();
                } else {
                    FlippedBitmapHolder.bitmap = BitmapCache.originalBitmap;
                    new PreviewLoadTask(eraseView, this, EdgeSide.TOP).execute();
                }
                break;
            default:
                Toast.makeText(getBaseContext(), getString(R.string.txt_effect_not_availabel), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Starts an ApplyEffectTask for each colour or flip id, carrying the effect to preview
     * afterwards; the original effect and unknown ids do nothing.
     */
    private void runEffectTask(int effect, int resultEffect) {
        switch (effect) {
            case R.drawable.effect_orignal_normal:
                break;
            case R.drawable.effect_blackandwhite_normal:
                new ApplyEffectTask(effect, resultEffect).execute();
                break;
            case R.drawable.effect_oldphoto_normal:
                new ApplyEffectTask(effect, resultEffect).execute();
                break;
            case R.drawable.effect_sepia_normal:
                new ApplyEffectTask(effect, resultEffect).execute();
                break;
            case R.drawable.effect_fliphorizontal_normal:
                new ApplyEffectTask(effect, resultEffect).execute();
                break;
            case R.drawable.effect_flipvertical_normal:
                new ApplyEffectTask(effect, resultEffect).execute();
                break;
        }
    }

    /**
     * Replaces BitmapCache.effectBitmap with a converted version of itself in the background, then
     * shows it in the view.
     */
    class PreviewEffectTask extends AsyncTask<Integer, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            int effect = params[0];

            // An id of 0 returns null, so nothing is shown.
            if (effect == 0) {
                return null;
            }
            Bitmap newBitmap = BitmapCache.effectBitmap;

            // When effectBitmap is null, no conversion runs and null is returned, so the view
            // keeps its current image.
            if (newBitmap != null) {
                switch (effect) {
                    case R.drawable.effect_blackandwhite_normal: {
                        try {
                            BitmapCache.effectBitmap = BitmapEffects.toGrayscale(newBitmap);
                        } catch (OutOfMemoryError ex) {
                            ex.printStackTrace();
                            return null;
                        }
                    }
                    break;
                    case R.drawable.effect_oldphoto_normal: {
                        try {
                            BitmapCache.effectBitmap = BitmapEffects.toOldPhoto(newBitmap);
                        } catch (OutOfMemoryError ex) {
                            ex.printStackTrace();
                            return null;
                        }
                    }
                    break;
                    case R.drawable.effect_sepia_normal: {
                        try {
                            BitmapCache.effectBitmap = BitmapEffects.toSepia(newBitmap);
                        } catch (OutOfMemoryError ex) {
                            ex.printStackTrace();
                            return null;
                        }
                    }
                    break;
                    case 4: {
                        try {
                            BitmapCache.effectBitmap = BitmapEffects.toMirrored(newBitmap);
                        } catch (OutOfMemoryError ex) {
                            ex.printStackTrace();
                            return null;
                        }
                    }
                    break;
                    case 5: {
                        try {
                            BitmapCache.effectBitmap = BitmapEffects.toSepia(newBitmap);
                        } catch (OutOfMemoryError ex) {
                            ex.printStackTrace();
                            return null;
                        }
                    }
                    break;
                }
            }
            // An out-of-memory error returns null before this line, so the view is not updated,
            // although the dialog is still dismissed.
            return BitmapCache.effectBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (result != null) {
                eraseView.setEffectBitmap(BitmapCache.effectBitmap);
            }
        }
    }


    /**
     * Since API level 11, plain execute() runs tasks one after another, so the thread pool
     * executor is used to run both saves in parallel.
     */
    private void executeTask(EditActivity.SaveImageTask task) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * Recomputes the current effect from FlippedBitmapHolder.bitmap (or the original), stores the
     * output back in the holder, and then previews resultEffect on top of it.
     */
    class ApplyEffectTask extends AsyncTask<Integer, Void, Bitmap> {

        int effect;
        int resultEffect;

        public ApplyEffectTask(int effect, int resultEffect) {
            this.effect = effect;
            this.resultEffect = resultEffect;

        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            // With no original bitmap there is nothing to recompute, so the current effect bitmap
            // is returned unchanged.
            if (BitmapCache.originalBitmap == null) {
                return BitmapCache.effectBitmap;
            }
            switch (effect) {
                // Flips are not transformed here; they only choose the base bitmap that the later
                // preview flips.
                case R.drawable.effect_fliphorizontal_normal:
                case R.drawable.effect_flipvertical_normal: {
                    if (FlippedBitmapHolder.bitmap != null && !FlippedBitmapHolder.bitmap.isRecycled()) {
                        BitmapCache.effectBitmap = FlippedBitmapHolder.bitmap;
                    } else {
                        BitmapCache.effectBitmap = BitmapCache.originalBitmap;
                    }
                }
                break;
                case R.drawable.effect_blackandwhite_normal: {
                    try {
                        if (FlippedBitmapHolder.bitmap != null && !FlippedBitmapHolder.bitmap.isRecycled()) {
                            BitmapCache.effectBitmap = BitmapEffects.toGrayscale(FlippedBitmapHolder.bitmap);
                        } else {
                            BitmapCache.effectBitmap = BitmapEffects.toGrayscale(BitmapCache.originalBitmap);
                        }

                    } catch (OutOfMemoryError ex) {
                        ex.printStackTrace();
                        return null;
                    }
                }
                break;
                case R.drawable.effect_oldphoto_normal: {
                    try {
                        if (FlippedBitmapHolder.bitmap != null) {
                            BitmapCache.effectBitmap = BitmapEffects.toOldPhoto(FlippedBitmapHolder.bitmap);
                        } else {
                            BitmapCache.effectBitmap = BitmapEffects.toOldPhoto(BitmapCache.originalBitmap);
                        }
                    } catch (OutOfMemoryError ex) {
                        ex.printStackTrace();
                        return null;
                    }
                }
                break;
                case R.drawable.effect_sepia_normal: {
                    try {
                        if (FlippedBitmapHolder.bitmap != null) {
                            BitmapCache.effectBitmap = BitmapEffects.toSepia(FlippedBitmapHolder.bitmap);
                        } else {
                            BitmapCache.effectBitmap = BitmapEffects.toSepia(BitmapCache.originalBitmap);
                        }
                    } catch (OutOfMemoryError ex) {
                        ex.printStackTrace();
                        return null;
                    }
                }
                break;
            }

            return BitmapCache.effectBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The holder gets the new effect bitmap when it is usable, and the original otherwise,
            // so the preview that follows always starts from this result.
            if (BitmapCache.effectBitmap != null && !BitmapCache.effectBitmap.isRecycled()) {
                FlippedBitmapHolder.bitmap = BitmapCache.effectBitmap;
            } else {
                FlippedBitmapHolder.bitmap = BitmapCache.originalBitmap;
            }
            // The follow-up preview runs only inside this check, after the dialog is dismissed.
            if (progressDialog != null) {
                progressDialog.dismiss();
                previewEffect(resultEffect);
            }
        }
    }


    /**
     * Builds a yes/no dialog from a custom layout. Confirming clears the view's strokes and
     * original bitmap, then applies the effect. Cancelling changes nothing, so hasEdits stays
     * false and the next pick asks again.
     */
    private void showEffectConfirmDialog(final int effect) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(EditActivity.this);
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.layout_dialog, null, false);

        builder1.setView(layout);
        TextView textView = (TextView) layout.findViewById(R.id.textView1);
        textView.setText(getString(R.string.txt_make_sure_apply_any_effect_disable));
        Button yesButton = (Button) layout.findViewById(R.id.buttonDialogYes);
        Button noButton = (Button) layout.findViewById(R.id.buttonDialogNo);
        yesButton.setText(getString(R.string.txt_ok));
        noButton.setText(getString(R.string.txt_cancel));
        final AlertDialog dialog = builder1.create();
        dialog.show();
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eraseView.clearStrokes();
                eraseView.setOriginalBmp(null);
                applyEffect(effect);
                dialog.dismiss();
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
