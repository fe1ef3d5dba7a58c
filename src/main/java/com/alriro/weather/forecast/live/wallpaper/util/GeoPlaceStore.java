/*
 * Keeps the whole list as one Gson JSON preference. Each save reads the list, drops entries with
 * the same coordinates, appends the new one and writes the list back, so each pair has at most one
 * entry and the latest is last. Coordinates are compared as strings, so callers must format them
 * the same way each time.
 */
package com.alriro.weather.forecast.live.wallpaper.util;

import android.content.Context;

import com.alriro.weather.forecast.live.wallpaper.database.PreferenceHelper;
import com.alriro.weather.forecast.live.wallpaper.models.GeoPlace;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Addresses already found for coordinates (rounded to four decimals), so that a place is not
 * looked up twice, and the country of the current place.
 */
public class GeoPlaceStore {
    private static final String KEY_GEO_PLACES = "KEY_GEO_PLACES";

    @SuppressWarnings("unchecked")
    private static ArrayList<GeoPlace> getGeoPlaces(Context context) {
        ArrayList<GeoPlace> places = (ArrayList<GeoPlace>) PreferenceHelper.getObjectSPR(KEY_GEO_PLACES,
                new TypeToken<ArrayList<GeoPlace>>() {
                }.getType(), context);
        // A list that was never stored, or cannot be read, counts as empty, so the first save
        // starts a fresh one.
        return places == null ? new ArrayList<GeoPlace>() : places;
    }

    public static void saveGeoPlace(Context context, GeoPlace place) {
        ArrayList<GeoPlace> places = getGeoPlaces(context);
        // Walks backwards so that removing an entry does not shift the next one past the loop.
        for (int i = places.size() - 1; i >= 0; i--) {
            if (places.get(i).latitude.equals(place.latitude) && places.get(i).longitude.equals(place.longitude)) {
                places.remove(i);
            }
        }
        places.add(place);
        PreferenceHelper.saveObjectSPR(places, KEY_GEO_PLACES, context);
    }

    /** The place saved for these coordinates, or null. */
    public static GeoPlace findGeoPlace(Context context, String latitude, String longitude) {
        for (GeoPlace place : getGeoPlaces(context)) {
            // Returns the first match, which is the only one, since saveGeoPlace keeps a single
            // entry per pair.
            if (place.latitude.equals(latitude) && place.longitude.equals(longitude)) {
                return place;
            }
        }
        return null;
    }

    /**
     * Stored under KEY_COUNTRY; nothing in this class reads it back.
     */
    public static void saveCountry(Context context, String country) {
        PreferenceHelper.saveStringSPR("KEY_COUNTRY", country, context);
    }
}
