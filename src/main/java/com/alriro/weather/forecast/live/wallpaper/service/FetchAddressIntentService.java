/*
 * Turns a Location extra into a readable address on an IntentService worker thread and reports it
 * through the ResultReceiver extra: result code 0 for an address, 1 when none is known. It asks
 * the platform Geocoder for one result. On success it joins the address lines into a full form and
 * a short form, sends the form chosen by the full-address setting, and stores both in
 * GeoPlaceStore under coordinates rounded to four decimals. When the geocoder returns nothing or a
 * later step throws, sendCachedAddress answers from that store instead.
 */
package com.alriro.weather.forecast.live.wallpaper.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.alriro.weather.forecast.live.wallpaper.util.GeoPlaceStore;
import com.alriro.weather.forecast.live.wallpaper.util.WeatherUtils;
import com.alriro.weather.forecast.live.wallpaper.models.GeoPlace;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FetchAddressIntentService extends IntentService {
    protected ResultReceiver resultReceiver; // Receives the lookup result

    public FetchAddressIntentService() {
        super("FetchAddressIntentService"); // Needed to name your worker thread
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null)
            return;

        //Get the location passed to this service through the extra.
        try {
            // A missing location makes getLatitude throw, and the catch around sendCachedAddress
            // throws again, so the outer catch ends the intent without sending a result.
            Location location = intent.getParcelableExtra("com.alriro.weather.forecast.live.wallpaper.LOCATION_DATA_EXTRA");
            try {
                Geocoder geocoder = new Geocoder(this, Locale.getDefault());
                resultReceiver = intent.getParcelableExtra("com.alriro.weather.forecast.live.wallpaper.RECEIVER");
                List<android.location.Address> addresses = null;
                try {
                    // IO and argument errors leave addresses null, which sends the request to the
                    // cached lookup below.
                    addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                } catch (IOException | IllegalArgumentException ioException) {
                } //Ignore geocoder failures


                // The four-decimal pattern, e.g. 21.028511 formats as "21.0285", must match the
                // one in sendCachedAddress so stored places are found again.
                DecimalFormat df = new DecimalFormat("#.####");
                if ((addresses == null || addresses.size() == 0)) {
                    sendCachedAddress(location);
                } else {
                    android.location.Address simpleAddress = addresses.get(0);

                    ArrayList<String> fullAddressFragments = new ArrayList<>();
                    ArrayList<String> shortAddressFragments = new ArrayList<>();

                    // Fetch the address lines using getAddressLine
                    try {
                        // getMaxAddressLineIndex is inclusive, so a maximum index of 2 adds three
                        // lines; an exception keeps the lines gathered so far.
                        for (int i = 0; i <= simpleAddress.getMaxAddressLineIndex(); i++) {
                            fullAddressFragments.add(simpleAddress.getAddressLine(i));
                        }
                    } catch (Exception e) {
                    }
                    // The short form is the last two lines only when there are more than two. For
                    // example, lines A, B, C give short "B, C" and full "A, B, C"; with one or two
                    // lines the short form stays empty.
                    if (fullAddressFragments.size() > 2) {
                        shortAddressFragments.add(fullAddressFragments.get(fullAddressFragments.size() - 2));
                        shortAddressFragments.add(fullAddressFragments.get(fullAddressFragments.size() - 1));
                    }

                    String fullAddress = TextUtils.join(", ", fullAddressFragments);
                    String shortAddress = TextUtils.join(", ", shortAddressFragments);

                    // Result code 0 marks success for the receiver.
                    if (!WeatherUtils.isFullAddressEnabled(this))
                        sendResult(0, shortAddress);
                    else
                        sendResult(0, fullAddress);

                    GeoPlace geoPlace = new GeoPlace();
                    geoPlace.latitude = df.format(location.getLatitude());
                    geoPlace.longitude = df.format(location.getLongitude());
                    geoPlace.full_address_name = fullAddress;
                    geoPlace.short_address_name = shortAddress;

                    // Saved after the result is sent, so a later failed geocode at the same
                    // rounded coordinates can reuse both forms.
                    GeoPlaceStore.saveGeoPlace(this, geoPlace);
                }
            } catch (Exception exp) {
                sendCachedAddress(location);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Rounds the coordinates the same way as the save path and sends the stored form chosen by the
     * full-address setting, or code 1 with a message when nothing is stored.
     */
    private void sendCachedAddress(Location location) {
        DecimalFormat df = new DecimalFormat("#.####");
        GeoPlace geoPlace = GeoPlaceStore.findGeoPlace(this, df.format(location.getLatitude()), df.format(location.getLongitude()));
        if (geoPlace != null) {
            if (!WeatherUtils.isFullAddressEnabled(this))
                sendResult(0, geoPlace.short_address_name);
            else
                sendResult(0, geoPlace.full_address_name);
        } else {
            sendResult(1, "No address found");
        }
    }

    /**
     * Puts the text under the RESULT_DATA_KEY extra, which AddressResultTask in LocationService
     * reads back.
     */
    private void sendResult(int resultCode, String resultData) {
        //create a bundle with results
        Bundle bundle = new Bundle();
        bundle.putString("com.alriro.weather.forecast.live.wallpaper.RESULT_DATA_KEY", resultData);

        //send the results
        resultReceiver.send(resultCode, bundle);
    }

}
