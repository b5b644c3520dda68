/*
 * Static helpers for an Android app: checking whether another package is installed, picking a
 * folder for saved photos under DCIM with a fallback to the public Pictures folder, and hiding the
 * soft keyboard for an activity.
 */
package com.km.photos.cutcollage;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;

public class AppUtils {

    /**
     * Any exception from the lookup, such as the one for an unknown package name, yields false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static File getCameraDirectory() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File result;
        File subDir = new File(dir, "Camera");
        if (subDir.exists() && (subDir.isDirectory())) {
            result = subDir;
        } else {
            result = null;
            // With no Camera directory, the subfolder with the most entries wins, skipping
            // .thumbnails and Facebook in any letter case; the strict comparison lets a tie keep
            // the folder listed first, and no qualifying folder leads to Pictures.
            File[] dirs = dir.listFiles();
            if (dirs != null && dirs.length > 0) {
                int maxDir = 0;
                for (File sub : dirs) {
                    if (sub.isDirectory()) {
                        if (sub.listFiles().length > maxDir && !sub.getName().equalsIgnoreCase(".thumbnails") && !sub.getName().equalsIgnoreCase("Facebook")) {
                            maxDir = sub.listFiles().length;
                            result = sub;
                        }
                    }
                }
            }
        }
        if (result == null) {
            result = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        }
        return result;
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // With nothing focused, a new View that is not attached to any window supplies the token.
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
