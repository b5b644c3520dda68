package com.km.textartlib;

/** IntentExtras under the name the older paste screen uses. */
public class TextArtExtras extends IntentExtras {
}
