/*
 * Stand-in for the intent keys of the gallery library's picker (the maker's library, not served).
 * The callers name one setting in several spellings; each spelling of one setting holds the same
 * key. GalleryTabActivity, the stand-in picker, reads none of the styling keys.
 */
package com.km.gallerywithstickerlibrary.gallery;

public class GalleryConstants {
    public static final String EXTRA_TITLE = "title";
    public static final String TITLE = EXTRA_TITLE;
    public static final String EXTRA_MULTI_SELECT = "multi_select";
    public static final String MULTI_SELECT = EXTRA_MULTI_SELECT;
    public static final String EXTRA_SEARCH_ICON = "search_icon";
    public static final String SEARCH_ICON = EXTRA_SEARCH_ICON;
    public static final String EXTRA_SHOW_SEARCH = "show_search";
    public static final String ENABLE_SEARCH = EXTRA_SHOW_SEARCH;
    public static final String EXTRA_ENABLE_SEARCH = EXTRA_SHOW_SEARCH;
    public static final String EXTRA_SHOW_ONLINE = "show_online";
    public static final String EXTRA_SHOW_ONLINE_SEARCH = EXTRA_SHOW_ONLINE;
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String ENABLE_CAMERA = EXTRA_SHOW_CAMERA;
    public static final String EXTRA_TAB_BACKGROUND = "tab_background";
    public static final String TAB_SELECTED_BACKGROUND = EXTRA_TAB_BACKGROUND;
    public static final String EXTRA_TAB_SELECTED_BACKGROUND = EXTRA_TAB_BACKGROUND;
    public static final String EXTRA_SUBTAB_BACKGROUND = "subtab_background";
    public static final String SUBTAB_BACKGROUND = EXTRA_SUBTAB_BACKGROUND;
    public static final String EXTRA_TOPBAR = "topbar";
    public static final String TOP_BAR = EXTRA_TOPBAR;
    public static final String EXTRA_TOP_BAR = EXTRA_TOPBAR;
    public static final String EXTRA_TOPBAR_BACKGROUND = EXTRA_TOPBAR;
    public static final String EXTRA_SHOW_TABS = "show_tabs";
    public static final String EXTRA_SHOW_CATEGORIES = "show_categories";
}
