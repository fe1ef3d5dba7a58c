/*
 * A fixed list of fifteen country names, spelled as in the array and shared as a constant through
 * an interface.
 */
package com.alriro.weather.forecast.live.wallpaper.util;

public interface CountryList {
    public static final String[] countries = new String[]{"Brazil", "China", "France", "Germany", "Indonesia", "Korea_South", "Malaysia", "Mexico", "Portugal", "Russia", "Spain", "Sweden", "Thailand", "Turkey", "Vietnam"};
}
