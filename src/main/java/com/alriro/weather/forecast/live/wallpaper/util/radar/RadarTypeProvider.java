package com.alriro.weather.forecast.live.wallpaper.util.radar;

import android.content.Context;

import com.alriro.weather.forecast.live.wallpaper.R;
import com.alriro.weather.forecast.live.wallpaper.models.radar.RadarType;

import java.util.ArrayList;
import java.util.List;

/**
 * The layers the radar screen offers, in menu order.
 */
public class RadarTypeProvider {
    private static final String[] TYPES = {"rain", "wind", "temp", "clouds", "pressure"};

    public static List<RadarType> getRadarTypes(Context context) {
        List<RadarType> types = new ArrayList<>();
        for (String type : TYPES) {
            types.add(new RadarType(RadarHelper.getLayerTitle(context, type), type,
                    R.drawable.ic_radar_type, R.drawable.ic_radar_type_active));
        }
        return types;
    }
}
