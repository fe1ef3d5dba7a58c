/*
 * Builds one list screen from its arguments: the place name as the heading, and the hours from
 * KEY_HOURLY in an adapter that formats them with the page's time zone and offset and with the
 * unit choices the base fragment reads.
 */
package com.alriro.weather.forecast.live.wallpaper.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alriro.weather.forecast.live.wallpaper.R;
import com.alriro.weather.forecast.live.wallpaper.adapters.HourlyWeatherAdapter;
import com.alriro.weather.forecast.live.wallpaper.models.weather.DataHour;

import java.util.ArrayList;

/**
 * A place's hours in detail, from the arguments its page puts: KEY_HOURLY, KEY_TIMEZONE,
 * KEY_OFFSET and KEY_ADDRESS_NAME.
 */
public class HourlyDetailFragment extends WeatherBaseFragment {

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false; the fragment manager adds the view to the container itself.
        View rootView = inflater.inflate(R.layout.fragment_detail_list, container, false);
        Bundle args = getArguments();
        ((TextView) rootView.findViewById(R.id.tv_address_detail)).setText(args.getString("KEY_ADDRESS_NAME"));
        // The cast is unchecked, and a missing key gives null.
        ArrayList<DataHour> hours = (ArrayList<DataHour>) args.getSerializable("KEY_HOURLY");
        ((ListView) rootView.findViewById(R.id.lv_detail)).setAdapter(new HourlyWeatherAdapter(getActivity(), hours,
                args.getString("KEY_TIMEZONE"), args.getInt("KEY_OFFSET"), isFahrenheit(), isKmDistance(), is12HourFormat()));
        return rootView;
    }
}
