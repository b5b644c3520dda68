/*
 * Holds shared static data that callers read directly through the class. This includes a path for
 * an Effects folder, ten texture drawable IDs, four arrays of category titles and a numeric
 * default limit.
 */
package com.km.photos.cutcollage.freecollage.i;

import android.os.Environment;

import com.km.photos.cutcollage.R;

import java.io.File;

public class SearchCategories {
	/**
	 * Computed once when the class is loaded, as the public DCIM directory on external storage
	 * followed by a separator and "Effects".
	 */
	public static final String effectsPath = Environment
			.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
			+ File.separator + "Effects";
	public static int[] textureIds = { R.drawable.texture_1,
			R.drawable.texture_2, R.drawable.texture_3, R.drawable.texture_4,
			R.drawable.texture_5, R.drawable.texture_6, R.drawable.texture_7,
			R.drawable.texture_8, R.drawable.texture_9, R.drawable.texture_10 };
	public static String[] travelTitles = { "Landmark", "Wanderlust",
			"Skyline", "Sightseeing", "Voyage", "Journey", "Abroad",
			"Landscape", "Europe" };

	public static String[] sceneTitles = { "Sunset", "Tropical", "Wallpaper",
			"Night", "Maya Bay", "Waikiki", "Surfer Paradise", "Miami", "Goa" };
	public static String[] waterfallTitles = { "Niagara", "Yosemite",
			"Victoria", "Angel", "Jog", "BridalVeil", "Horseshoe",
			"Shivanasamudra", "Rainbow" };
	/**
	 * This array has eight entries, while the other title arrays have nine each.
	 */
	public static String[] natureTitles = { "Spring Season", "Flowers",
			"Fall Season", " Beautiful Nature", "Waterfalls", "Beach",
			"Forest", "Mountains" };

	/**
	 * Public and not final, so a change made anywhere is seen by every reader.
	 */
	public static int defaultLimit = 1000;

}
