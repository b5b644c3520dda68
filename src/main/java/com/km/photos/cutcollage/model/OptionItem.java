package com.km.photos.cutcollage.model;

/** One cell of the older home screen's grid: its label and its icon, which also tells the action. */
public class OptionItem {
    public String label;
    public int iconRes;
}
