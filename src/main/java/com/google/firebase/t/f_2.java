/*
 * Returns the text of f.d_2.n, or null when that class cannot be loaded at run time.
 */
package com.google.firebase.t;

public final class f_2 {
    public static String a() {
        String result;
        try {
            result = f.d_2.n.toString();
        } catch (NoClassDefFoundError noClassDefFoundError) {
            result = null;
        }
        return result;
    }
}
