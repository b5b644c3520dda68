/*
 * Builds the app's working folder paths under its external Pictures directory, computing a new set
 * on each create call. Nothing is created on disk here, so callers such as the copy task must make
 * the folders themselves.
 */
package com.km.aicut.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class DirectoryPaths {
    public static String croppedSuffix = "_cropped";
    public static String trimmedSuffix = "_trimmed";
    public static String originalSuffix = "_original";
    /**
     * All four paths share the examplestudio/AICUT3D parent and differ only in their last segment.
     */
    public final String cutDir;
    public final String tempDir;
    public final String outputDir;
    public final String advanceCutDir;

    private DirectoryPaths(Context context) {
        cutDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) +
                File.separator +"examplestudio"+File.separator+"AICUT3D"+File.separator+"Cut";
        advanceCutDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) +
                File.separator +"examplestudio"+File.separator+"AICUT3D"+File.separator+"AdvanceCut";
        tempDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) +
                File.separator +"examplestudio"+File.separator+"AICUT3D" +File.separator+ "TEMP";
        // The leading dot in the output folder name hides it from file browsers that follow the
        // Unix hidden-file convention.
        outputDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) +
                File.separator +"examplestudio"+File.separator+"AICUT3D" +File.separator+ ".Output3D";
    }

    public static DirectoryPaths create(Context context) {
        return new DirectoryPaths(context);
    }
}
