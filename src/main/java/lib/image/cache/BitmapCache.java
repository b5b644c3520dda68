package lib.image.cache;

import android.content.Context;
import android.graphics.Bitmap;

import app.storage.FilePaths;

import com.km.photos.cutcollage.R;

/**
 * The folders and file-name parts that the cut, edit, gallery and collage screens share, and the
 * bitmaps that the advanced editor and its erase view hand each other. The screens call it under
 * several names; each name below is the same folder or value as the ones it is set from.
 *
 * A cut writes three PNGs with one millisecond stamp: the trimmed result
 * (outputFolder/stamp + resultSuffix), and the view-size cut and view-size source
 * (stickerFolder/stamp + cutSuffix, stamp + viewSuffix). The editor and the delete action find
 * the last two from the result's name, so the suffixes and folders below are the same values.
 */
public class BitmapCache {
    /** Name part of a trimmed cut result; removed from its name to find the companion files. */
    public static final String resultSuffix = "_trim";
    public static final String TRIM_MARKER = resultSuffix;
    public static final String fileNameTag = resultSuffix;
    /** Name part of the view-size cut, the image that the editor erases. */
    public static final String cutSuffix = "_cut";
    public static final String erasedSuffix = cutSuffix;
    public static final String FIRST_SUFFIX = cutSuffix;
    /** Name part of the view-size source photo, the mask that the editor restores from. */
    public static final String viewSuffix = "_view";
    public static final String maskSuffix = viewSuffix;
    public static final String SECOND_SUFFIX = viewSuffix;

    /** Brush width last used by the demo cut. */
    public static int brushSize;
    /** The editor's image without effects, and the image with the effects applied so far. */
    public static Bitmap originalBitmap;
    public static Bitmap effectBitmap;
    /** The editor's effect menu: the drawable of each effect and its label. */
    public static final int[] effectIds = {R.drawable.effect_orignal_normal, R.drawable.effect_blackandwhite_normal,
            R.drawable.effect_oldphoto_normal, R.drawable.effect_sepia_normal_trim,
            R.drawable.effect_fliphorizontal_normal, R.drawable.effect_flipvertical_normal};
    public static final String[] effectNames = {"Original", "Black & White", "Old Photo", "Sepia",
            "Flip Horizontal", "Flip Vertical"};

    /** Trimmed cut results: the cut gallery, the paste lists and the auto collages read them. */
    public final String outputFolder;
    public final String path;
    public final String galleryFolder;
    public final String pastePath;
    public final String cutFolderPath;
    public final String rootPath;
    public final String directoryPath;
    /** The view-size cut and source files that go with each result. */
    public final String stickerFolder;
    public final String directory;
    /** Saved creations; this path ends with a separator, so a file name can follow it. */
    public final String creationsFolder;
    public final String imagesPath;
    public final String saveFolderPath;
    public final String outputPath;
    public final String saveFolder;

    private BitmapCache(Context context) {
        FilePaths paths = FilePaths.create(context);
        outputFolder = path = galleryFolder = pastePath = cutFolderPath = rootPath = directoryPath = paths.cutDir;
        stickerFolder = directory = paths.advanceCutDir;
        creationsFolder = imagesPath = saveFolderPath = outputPath = saveFolder = paths.viewCreationDir;
    }

    public static BitmapCache getInstance(Context context) {
        return new BitmapCache(context);
    }

    public static BitmapCache getCache(Context context) {
        return getInstance(context);
    }

    public static BitmapCache getStorage(Context context) {
        return getInstance(context);
    }

    public static BitmapCache get(Context context) {
        return getInstance(context);
    }
}
