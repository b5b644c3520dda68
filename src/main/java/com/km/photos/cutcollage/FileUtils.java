package com.km.photos.cutcollage;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

/** The textures a collage background starts from. */
public class FileUtils {
    public static final int[] defaultTextures = {R.drawable.texture_1, R.drawable.texture_2, R.drawable.texture_3,
            R.drawable.texture_4, R.drawable.texture_5, R.drawable.texture_6, R.drawable.texture_7,
            R.drawable.texture_8, R.drawable.texture_9, R.drawable.texture_10};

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
