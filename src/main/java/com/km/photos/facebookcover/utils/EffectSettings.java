package com.km.photos.facebookcover.utils;

import android.content.Context;
import android.os.Environment;

import com.km.photos.cutcollage.R;
import com.km.photos.cutcollage.freecollage.i.SearchCategories;

import java.io.File;

/**
 * What the cover maker and its effects screen share: the cover textures, the effect tiles, the
 * intent keys and the folders they write to.
 */
public class EffectSettings {
    /** Tiled cover backgrounds; bitmap drawables, as the cover tiles them. */
    public static final int[] TEXTURES = SearchCategories.textureIds;
    /** The effect tiles and their labels, in the same order. */
    public static final int[] effectIcons = {R.drawable.selector_effect_sepia, R.drawable.selector_effect_blackwhite,
            R.drawable.selector_effect_blue, R.drawable.selector_effect_green, R.drawable.selector_effect_red};
    public static final int[] effectNames = {R.string.txt_cover_sepia, R.string.txt_cover_black_white,
            R.string.txt_cover_blue, R.string.txt_cover_green, R.string.txt_cover_red};
    public static final String EXTRA_FROM_COVER = "fromCover";
    public static final String EXTRA_LANDSCAPE = "isLandscape";

    /** The cover's folder (workFolderPath of the effects screen), ending with a separator. */
    public static String appFolder(Context context) {
        return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "Cover" + File.separator;
    }

    /** Photos on the cover and their filtered copies (cacheFolderPath of the effects screen). */
    public static String tempFolder(Context context) {
        return appFolder(context) + ".temp" + File.separator;
    }
}
