package com.km.autobackgroundremover_native;

/**
 * The trim of the AI cut, in Java: finds the bounds of the pixels that are not fully transparent.
 */
public class AutoBgRemoverNdkClass {

    /**
     * Returns {left, right, top, bottom} of the non-transparent pixels of a width x height ARGB
     * array, right and bottom exclusive; all 0 when every pixel is transparent.
     */
    public static int[] CropTransparentArea(int[] argb, int width, int height) {
        int left = width, right = 0, top = height, bottom = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (argb[y * width + x] >>> 24 != 0) {
                    left = Math.min(left, x);
                    right = Math.max(right, x + 1);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y + 1);
                }
            }
        }
        return left < right ? new int[]{left, right, top, bottom} : new int[4];
    }
}
