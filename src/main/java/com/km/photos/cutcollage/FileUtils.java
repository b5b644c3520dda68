package com.km.photos.cutcollage;

import android.content.Context;

import com.km.photos.cutcollage.freecollage.i.SearchCategories;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

/** The textures a collage background starts from. */
public class FileUtils {
    public static final int[] defaultTextures = SearchCategories.textureIds;

    /** The text (UTF-8) of the file at path, or "" when it cannot be read. */
    public static String readFile(Context context, String path) {
        try (FileInputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) text.write(buffer, 0, n);
            return text.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }
}
