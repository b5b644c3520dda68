/*
 * Lazily created single instance holding one untyped value. Readers must cast it, and it stays
 * until replaced.
 */
package com.km.photos.rewamp.util;

public class DataHolder {
    private Object data;
    private static DataHolder instance;

    public static DataHolder getInstance() {
        if (instance == null) {
            instance = new DataHolder();
        }
        return instance;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
