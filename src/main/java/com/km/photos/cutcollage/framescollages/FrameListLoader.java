package com.km.photos.cutcollage.framescollages;

import android.graphics.Rect;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Reads a frame pack's definition file, frames.txt: one line a frame,
 * "<image> <width> <height> <left> <top> <right> <bottom>", the image's size and its photo slot
 * in px; a line may carry more slots, four numbers each.
 */
public class FrameListLoader {

    /** The frames of the pack in packFolder, in the order of their image names. */
    public static List<FrameItem> loadFrames(String definitionText, File packFolder) {
        List<String> lines = new ArrayList<>();
        if (definitionText != null) {
            for (String line : definitionText.split("\n")) {
                if (!line.trim().isEmpty()) lines.add(line.trim());
            }
        }
        lines.sort(Comparator.comparing(line -> line.split("\\s+")[0]));
        List<FrameItem> frames = new ArrayList<>();
        for (String line : lines) {
            String[] v = line.split("\\s+");
            List<Rect> rects = new ArrayList<>();
            for (int i = 3; i + 3 < v.length; i += 4) {
                rects.add(new Rect(Integer.parseInt(v[i]), Integer.parseInt(v[i + 1]), Integer.parseInt(v[i + 2]),
                        Integer.parseInt(v[i + 3])));
            }
            frames.add(new FrameItem("file://" + new File(packFolder, v[0]).getAbsolutePath(), Integer.parseInt(v[1]),
                    Integer.parseInt(v[2]), rects));
        }
        return frames;
    }
}
