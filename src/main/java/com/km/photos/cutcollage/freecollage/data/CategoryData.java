package com.km.photos.cutcollage.freecollage.data;

import com.km.photos.cutcollage.R;
import com.km.photos.cutcollage.framescollages.FrameItem;
import com.km.photos.cutcollage.freecollage.i.SearchCategories;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The frame collages' shared data: the frames of the pack picked last, the tiling textures
 * (SearchCategories' textureIds) and, per frame category, the popular photo search words with a
 * thumbnail for each (waterfall and nature words are SearchCategories' own, beach words are its
 * sceneTitles).
 */
public class CategoryData extends SearchCategories {
    /** The frames of the pack opened last, in the order of its image files. */
    public static List<FrameItem> frames = new ArrayList<>();

    public static final String[] forestTitles = {"Rainforest", "Pine Forest", "Bamboo Forest", "Autumn Forest",
            "Misty Forest", "Redwood Forest", "Jungle", "Woodland"};
    public static final String[] beachTitles = sceneTitles;
    public static final String[] animalTitles = {"Lion", "Tiger", "Elephant", "Giraffe", "Zebra", "Deer", "Bear",
            "Wolf"};

    public static final int[] waterfallImages = thumbnails(R.drawable.waterfall_thumb, waterfallTitles.length);
    public static final int[] forestImages = thumbnails(R.drawable.forest_thumb, forestTitles.length);
    public static final int[] beachImages = thumbnails(R.drawable.beach_thumb, beachTitles.length);
    public static final int[] natureImages = thumbnails(R.drawable.nature_thumb, natureTitles.length);
    public static final int[] animalImages = thumbnails(R.drawable.animal_thumb, animalTitles.length);

    private static int[] thumbnails(int drawable, int count) {
        int[] images = new int[count];
        Arrays.fill(images, drawable);
        return images;
    }
}
