package com.alriro.weather.forecast.live.wallpaper.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alriro.weather.forecast.live.wallpaper.R;
import com.alriro.weather.forecast.live.wallpaper.adapters.WeatherDetailsAdapter;
import com.alriro.weather.forecast.live.wallpaper.models.weather.DataDay;
import com.alriro.weather.forecast.live.wallpaper.util.AdHelper;
import com.alriro.weather.forecast.live.wallpaper.weather.WeatherConstants;

import java.util.ArrayList;

/**
 * A place's days in detail, from the arguments its page puts: KEY_DAY, KEY_TIMEZONE, KEY_OFFSET
 * and KEY_ADDRESS_NAME.
 */
public class DailyDetailFragment extends WeatherBaseFragment {
    private View rootView;

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_detail_list, container, false);
        Bundle args = getArguments();
        ((TextView) rootView.findViewById(R.id.tv_address_detail)).setText(args.getString("KEY_ADDRESS_NAME"));
        ArrayList<DataDay> days = (ArrayList<DataDay>) args.getSerializable("KEY_DAY");
        // The adapter shows the forecast's own (°F) values when told "isFahrenheit", else converts.
        ((ListView) rootView.findViewById(R.id.lv_detail)).setAdapter(new WeatherDetailsAdapter(getActivity(), days,
                "EEEE, dd MMM", args.getInt("KEY_OFFSET"), isFahrenheit(), true, true));
        refreshAdsIfOnline();
        return rootView;
    }

    /** Puts the shared banner under the list, once it has loaded. */
    public void refreshAdsIfOnline() {
        if (rootView != null) {
            AdHelper.showAdInContainer((ViewGroup) rootView.findViewById(R.id.ll_banner_detail), WeatherConstants.middleBanner);
        }
    }
}
