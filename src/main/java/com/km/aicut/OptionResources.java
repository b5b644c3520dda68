/*
 * Holds two array resource ids; AICutScreen.showErrorAndFinish reads background_options.
 */
package com.km.aicut;

public final class OptionResources {
  public static final int background_options = 2130903040;
  public static final int background_options_values = 2130903041;
}
