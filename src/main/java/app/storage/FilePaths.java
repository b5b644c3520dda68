/*
 * Computes, once per create call, the absolute folder paths the app uses under its external
 * Pictures directory; nothing is created on disk here.
 */
package app.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FilePaths {
    public final String cameraOutputDir;
    public final String cutHelpDir;
    public final String advanceCutDir;
    public final String advanceCutHelpDir;
    public final String cutDir;
    public final String viewCreationDir;
    public final String bgPackDir;



    private FilePaths(Context context) {
        // Every path starts from getExternalFilesDir(DIRECTORY_PICTURES); if that returns null,
        // concatenation yields a path beginning with the text null.
        this.cutHelpDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "sampleco" + File.separator + "PhotoCutPaste_Help" + File.separator + "Cut";

        // The leading dot names a hidden folder on Unix-like file systems.
        this.cameraOutputDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + ".cameraOutput";

        this.advanceCutDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "sampleco" + File.separator + "PhotoCutPaste" + File.separator + "AdvanceCut";

        this.advanceCutHelpDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "sampleco" + File.separator + "PhotoCutPaste_HELP" + File.separator + "AdvanceCut";

        this.cutDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "sampleco" + File.separator + "PhotoCutPaste" + File.separator + "Cut";

        // Only this path ends with a separator, so a file name can be appended directly.
        this.viewCreationDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "sampleco" + File.separator + "VIEW_CREATION" + File.separator;

        this.bgPackDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + ".bgPack";
    }

    /**
     * Each call builds a new instance and reads the external directory again.
     */
    public static FilePaths create(Context context) {
        return new FilePaths(context);
    }
}
