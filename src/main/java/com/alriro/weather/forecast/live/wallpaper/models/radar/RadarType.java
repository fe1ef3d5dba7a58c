/*
 * Describes a radar option by display title, type string and two int icons, one plain and one
 * active, set in the constructor.
 */
package com.alriro.weather.forecast.live.wallpaper.models.radar;

public class RadarType {
    public String title = "";
    public String type = "";
    public int icon = 0;
    public int iconActive = 0;

    public RadarType(String title, String type, int icon, int iconActive) {
        this.title = title;
        this.type = type;
        this.icon = icon;
        this.iconActive = iconActive;
    }

}
