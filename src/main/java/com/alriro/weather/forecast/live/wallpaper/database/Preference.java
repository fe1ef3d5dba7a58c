/*
 * Keeps the saved places as one Gson JSON list under a single key. Each change reads the whole
 * list, edits it and writes it all back.
 */
package com.alriro.weather.forecast.live.wallpaper.database;

import android.content.Context;

import com.alriro.weather.forecast.live.wallpaper.models.location.Address;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The places the user saved, in the order they were added.
 */
public class Preference {
    private static final String KEY_ADDRESS_LIST = "KEY_ADDRESS_LIST";

    /** Null when no list was ever stored. */
    @SuppressWarnings("unchecked")
    public static ArrayList<Address> getAddressList(Context context) {
        // The cast is unchecked. getObjectSPR returns null both when the key is missing and when
        // the text cannot be read.
        return (ArrayList<Address>) PreferenceHelper.getObjectSPR(KEY_ADDRESS_LIST,
                new TypeToken<ArrayList<Address>>() {
                }.getType(), context);
    }

    private static void saveAddressList(Context context, ArrayList<Address> addresses) {
        PreferenceHelper.saveObjectSPR(addresses, KEY_ADDRESS_LIST, context);
    }

    /** Adds the place at the end unless one with the same name is saved already. */
    public static void addAddress(Context context, Address address) {
        ArrayList<Address> addresses = getAddressList(context);
        if (addresses == null) {
            addresses = new ArrayList<>();
        }
        // Duplicates are judged by an exact, case-sensitive match of the formatted address.
        for (Address saved : addresses) {
            if (saved.getFormatted_address().equals(address.getFormatted_address())) {
                return;
            }
        }
        addresses.add(address);
        saveAddressList(context, addresses);
    }

    public static void removeAddressInDB(Context context, String formattedAddress) {
        ArrayList<Address> addresses = getAddressList(context);
        if (addresses == null) {
            return;
        }
        // The loop runs backwards so that removing an item does not shift the ones still to be
        // checked; every match is removed.
        for (int i = addresses.size() - 1; i >= 0; i--) {
            if (addresses.get(i).getFormatted_address().equals(formattedAddress)) {
                addresses.remove(i);
            }
        }
        saveAddressList(context, addresses);
    }

    /**
     * The position indexes only the saved list. The list from ApplicationModules.getAddressList
     * puts the current location first when it is on, which shifts every page's position by one.
     */
    public static void removeDataBase(Context context, int position) {
        ArrayList<Address> addresses = getAddressList(context);
        // A position outside the list is ignored, and nothing is written.
        if (addresses != null && position >= 0 && position < addresses.size()) {
            addresses.remove(position);
            saveAddressList(context, addresses);
        }
    }
}
