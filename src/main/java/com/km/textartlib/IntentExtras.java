/*
 * Holds the string keys for the text art screen's Intent extras, each a compile-time constant. The
 * alias block sets each caller's name equal to one of the primary keys, so a put under an alias
 * and a get under the primary name reach one extra. TextArtConstants and TextArtExtras subclass it
 * without adding members, so each static field has the same value under all three class names.
 */
package com.km.textartlib;

/**
 * The keys of the extras TextArtLibActivity reads. Its callers name the same keys in their own
 * words (TextArtConstants, TextArtExtras): those names are aliases here, so each caller's icons and
 * texture reach the screen. Flags that the screen does not read keep keys of their own.
 */
public class IntentExtras {
    /**
     * A static final String set from a literal is a compile-time constant, so the text is copied
     * into the code that uses it; a changed value needs those callers rebuilt.
     */
    public static final String IS_LANDSCAPE = "is_landscape";
    public static final String INPUT_TEXT = "input_text";
    public static final String HIDE_CURVE = "hide_curve";
    public static final String HAS_EXISTING_ART = "has_existing_art";
    public static final String LIST_ITEM_SELECTED = "list_item_selected";
    /**
     * Four aliases below point here, so a texture sent under EXTRA_TEXTURE_ID, EXTRA_TEXTURE,
     * TEXTURE or EXTRA_BACKGROUND_TEXTURE lands in this one extra.
     */
    public static final String INITIAL_BACKGROUND_RES_ID = "initial_background_res_id";
    public static final String SAVE_BUTTON_ICON = "save_button_icon";
    public static final String BACK_BUTTON_ICON = "back_button_icon";
    public static final String UPPER_TAB_BACKGROUND = "upper_tab_background";
    public static final String SUB_TAB_SELECTED_BACKGROUND = "sub_tab_selected_background";
    public static final String SEEKBAR_THUMB = "seekbar_thumb";
    public static final String SEEKBAR_PROGRESS = "seekbar_progress";
    public static final String MAIN_BACKGROUND = "main_background";
    public static final String PRIMARY_COLOR = "primary_color";
    public static final String BOTTOM_ICON_BACKGROUND = "bottom_icon_background";
    public static final String SOLID_BACKGROUND_COLOR = "solid_background_color";
    public static final String TICKMARK_ICON = "tickmark_icon";
    public static final String LIST_NORMAL_BACKGROUND = "list_normal_background";
    public static final String LIST_NORMAL_COLOR = "list_normal_color";
    public static final String LIST_SELECTED_BACKGROUND = "list_selected_background";
    public static final String LIST_SELECTED_COLOR = "list_selected_color";
    public static final String INPUT_TEXT_BACKGROUND = "input_text_background";
    public static final String INPUT_TEXT_BACKGROUND_COLOR = "input_text_background_color";
    public static final String TITLE_BACKGROUND = "title_background";
    public static final String TITLE_BACKGROUND_COLOR = "title_background_color";
    public static final String FONT_SIZE_BACKGROUND = "font_size_background";
    public static final String FONT_SIZE_BACKGROUND_COLOR = "font_size_background_color";
    public static final String PREVIEW_BACKGROUND_COLOR = "preview_background_color";
    public static final String TEXT_COLOR = "text_color";

    // The callers' names for the keys above.
    public static final String EXTRA_TEXTURE_ID = INITIAL_BACKGROUND_RES_ID;
    /**
     * Aliases that share a value are one key: putting two of them in one Intent keeps only the
     * later value, and two of them cannot both be case labels in one switch, since their constants
     * are equal.
     */
    public static final String EXTRA_TEXTURE = INITIAL_BACKGROUND_RES_ID;
    public static final String TEXTURE = INITIAL_BACKGROUND_RES_ID;
    public static final String EXTRA_BACKGROUND_TEXTURE = INITIAL_BACKGROUND_RES_ID;
    public static final String EXTRA_DONE_ICON = SAVE_BUTTON_ICON;
    public static final String DONE_ICON = SAVE_BUTTON_ICON;
    public static final String EXTRA_BACK_ICON = BACK_BUTTON_ICON;
    public static final String BACK_ICON = BACK_BUTTON_ICON;
    public static final String EXTRA_TAB_BACKGROUND = UPPER_TAB_BACKGROUND;
    public static final String TAB_BACKGROUND = UPPER_TAB_BACKGROUND;
    public static final String EXTRA_TAB_SELECTED_BACKGROUND = SUB_TAB_SELECTED_BACKGROUND;
    public static final String TAB_SELECTED_BACKGROUND = SUB_TAB_SELECTED_BACKGROUND;
    /**
     * This alias also goes to the selected sub-tab key, the same as the two names above it.
     */
    public static final String EXTRA_SUBTAB_BACKGROUND = SUB_TAB_SELECTED_BACKGROUND;
    public static final String EXTRA_SEEKBAR_THUMB = SEEKBAR_THUMB;
    public static final String EXTRA_THUMB = SEEKBAR_THUMB;
    /**
     * Both seekbar background names go to the progress key, not the thumb key.
     */
    public static final String EXTRA_SEEKBAR_BACKGROUND = SEEKBAR_PROGRESS;
    public static final String SEEKBAR_BACKGROUND = SEEKBAR_PROGRESS;
    public static final String EXTRA_MAIN_BACKGROUND = MAIN_BACKGROUND;
    public static final String EXTRA_BACKGROUND = MAIN_BACKGROUND;

    // Flags the callers send that the screen does not read.
    public static final String EXTRA_SHOW_ADS = "show_ads";
    public static final String EXTRA_IS_PURCHASED = "is_purchased";
    /**
     * Premium shares the purchased key, so either flag name sets and reads one value.
     */
    public static final String EXTRA_IS_PREMIUM = EXTRA_IS_PURCHASED;
    public static final String EXTRA_TRANSPARENT_BACKGROUND = "transparent_background";
    public static final String ENABLE_SAVE = "enable_save";
    public static final String ENABLE_SHARE = "enable_share";
    public static final String EXTRA_SHOW_FONTS = "show_fonts";
    public static final String EXTRA_SHOW_STYLES = "show_styles";
}
