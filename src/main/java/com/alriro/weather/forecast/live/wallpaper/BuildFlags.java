/*
 * Holds constant boolean switches, each set by parsing a string literal when the class loads.
 */
package com.alriro.weather.forecast.live.wallpaper;

public final class BuildFlags {

    public static final boolean flagAlpha = Boolean.parseBoolean("false");

    public static final boolean useTestAds = Boolean.parseBoolean("false");

    public static final boolean adsEnabled = Boolean.parseBoolean("true");

    public static final boolean flagDelta = Boolean.parseBoolean("false");

}
