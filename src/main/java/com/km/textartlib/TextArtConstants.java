package com.km.textartlib;

/** IntentExtras under the name the cover and frames screens use. */
public class TextArtConstants extends IntentExtras {
}
