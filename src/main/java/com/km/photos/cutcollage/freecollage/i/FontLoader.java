/*
 * Builds a map from font names to file paths by scanning fixed font directories and reading each
 * file's name through TtfNameReader. It also turns a path into a Typeface by trying the file
 * system first and the app's assets second.
 */
package com.km.photos.cutcollage.freecollage.i;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;
import java.util.HashMap;

public class FontLoader {

	/**
	 * Load a system font map
	 * 
	 * @return Hashmap of system font names and path; empty if no fonts are found.
	 */
	public static HashMap<String, String> loadSystemFontMap() {

		// the target font directories
		String[] fontDirectories = new String[] { "/system/fonts",
				"/system/font", "/data/fonts" };

		// If two files report the same name, the later one replaces the earlier path.
		HashMap<String, String> fontMap = new HashMap<String, String>();

		TtfNameReader reader = new TtfNameReader();
		for (String currentDir : fontDirectories) {

			File fileDir = new File(currentDir);
			if (fileDir.exists()) {
				File[] fileList = fileDir.listFiles();
				// listFiles returns null when the directory cannot be listed, so that directory is
				// skipped.
				if (fileList != null) {
					for (File file : fileList) {

						String fontFamily = reader.readFontFamilyName(file
								.getAbsolutePath());
						// Files whose name cannot be read are left out of the map.
						if (fontFamily != null) {
							fontMap.put(fontFamily, file.getAbsolutePath());
						}
					}
				}
			}
		}

		return fontMap;
	}

	public static Typeface loadTypeface(Context context, String fontLocationPath) {
		Typeface retTypeface = null;
		try {
			retTypeface = Typeface.createFromFile(fontLocationPath);
		} catch (Exception ex) {
			// The same path is retried as an asset name, and null is returned if both attempts
			// fail.
			try {
				retTypeface = Typeface.createFromAsset(context.getAssets(),
						fontLocationPath);
			} catch (Exception ex2) {
				retTypeface = null;
			}
		}
		return retTypeface;
	}
}
