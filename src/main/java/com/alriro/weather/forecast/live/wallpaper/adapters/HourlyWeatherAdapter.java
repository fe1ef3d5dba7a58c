/*
 * Fills one ListView row per hourly forecast in a shared DataHour list. Each row shows time, date,
 * temperature, wind, precipitation, humidity, cloud cover, UV, pressure and an icon. Temperature
 * and clock format come from constructor flags. Wind, precipitation and pressure units are read
 * from PreferenceHelper ints on every getView call, so a setting change shows on the next redraw.
 * Raw values are shown unconverted as Fahrenheit, mi/h and inches, and WeatherUtils converts them
 * for the other unit choices. Recycled rows reuse a ViewHolder stored in the view's tag.
 */
package com.alriro.weather.forecast.live.wallpaper.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alriro.weather.forecast.live.wallpaper.R;
import com.alriro.weather.forecast.live.wallpaper.database.PreferenceHelper;
import com.alriro.weather.forecast.live.wallpaper.fragments.HomeFragment;
import com.alriro.weather.forecast.live.wallpaper.models.weather.DataHour;
import com.alriro.weather.forecast.live.wallpaper.util.TimeFormatter;
import com.alriro.weather.forecast.live.wallpaper.util.WeatherUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

@SuppressLint("SetTextI18n")
public class HourlyWeatherAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<DataHour> hours;
    /**
     * Offset passed to TimeFormatter for both the hour and the date text of every row.
     */
    private int timeOffset = 0;

    private boolean useFahrenheit;

    private boolean showDetails;
    private boolean use12HourFormat;
    private String timezone = "";

    /**
     * The list is kept by reference, so changes made to it elsewhere show here after
     * notifyDataSetChanged. timeOffset is passed to TimeFormatter for every time and date shown.
     */
    public HourlyWeatherAdapter(Activity activity, ArrayList<DataHour> forecasts, String timezone, int timeOffset, boolean useFahrenheit, boolean showDetails, boolean use12HourFormat) {
        this.activity = activity;
        this.hours = forecasts;
        this.timezone = timezone;
        this.timeOffset = timeOffset;
        this.useFahrenheit = useFahrenheit;
        this.showDetails = showDetails;
        this.use12HourFormat = use12HourFormat;
    }

    @Override
    public int getCount() {
        // The count reads the shared list directly, so the list must be non-null and must be
        // changed only on the UI thread before notifyDataSetChanged.
        return this.hours.size();
    }

    @Override
    public Object getItem(int position) {
        return this.hours.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable once the list is reordered or
        // trimmed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses view type 0, so any recycled view can be rebound to any position.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated only when no recycled view is offered. Lookups are cached in the
        // holder to avoid findViewById on each bind.
        if (view == null) {
            viewHolder = new ViewHolder();
            // No parent is passed to inflate, so layout parameters on the row's root element are
            // not applied.
            view = ((LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_list_details_wethear, null);
            viewHolder.tvTimeHour = (TextView) view.findViewById(R.id.tvTimeHour);
            viewHolder.tvDateHourly = (TextView) view.findViewById(R.id.tvDateHourly);
            viewHolder.tvHumidity = (TextView) view.findViewById(R.id.tvHumidity);
            viewHolder.tvPrecipitation = (TextView) view.findViewById(R.id.tvPrecipitation);
            viewHolder.tvWindSpeed = (TextView) view.findViewById(R.id.tvWidSpeed);
            viewHolder.tvPrecipProbability = (TextView) view.findViewById(R.id.tvPrecipProbability);
            viewHolder.tvUvIndex = (TextView) view.findViewById(R.id.tvUvIndex);
            viewHolder.tvWindChill = (TextView) view.findViewById(R.id.tvWillChill);
            viewHolder.tvDewPoint = (TextView) view.findViewById(R.id.tvDewPoint);
            viewHolder.tvCloudCover = (TextView) view.findViewById(R.id.tvCloudCover);
            viewHolder.tvPressure = (TextView) view.findViewById(R.id.tvPressure);
            viewHolder.ivWeather = (ImageView) view.findViewById(R.id.ivWeather);
            viewHolder.tvTemperature = (TextView) view.findViewById(R.id.tvTemperature);
            viewHolder.tvMinTemperature = (TextView) view.findViewById(R.id.tvMinTemperature);
            viewHolder.tvMaxTemperature = (TextView) view.findViewById(R.id.tvMaxTemperature);
            viewHolder.tvWindDirection = (TextView) view.findViewById(R.id.tvWindDrect);
            viewHolder.tvDay = (TextView) view.findViewById(R.id.tvDay);
            viewHolder.tvTypeTemperature = (TextView) view.findViewById(R.id.tvTypeTemperature);
            viewHolder.llTemperature = (LinearLayout) view.findViewById(R.id.llTemperature);
            viewHolder.llMinMaxTemperature = (LinearLayout) view.findViewById(R.id.llMinMaxTemperature);
            viewHolder.imgBlur = view.findViewById(R.id.img_blur);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // These visibilities are set on every bind so a recycled row always uses the hourly
        // layout: time, date and one temperature shown, day name and min/max hidden.
        viewHolder.imgBlur.setVisibility(View.GONE);
        viewHolder.tvDateHourly.setVisibility(View.VISIBLE);

        DataHour forecast = (DataHour) getItem(position);
        viewHolder.tvDay.setVisibility(View.GONE);
        viewHolder.llTemperature.setVisibility(View.VISIBLE);
        viewHolder.llMinMaxTemperature.setVisibility(View.GONE);
        // Fahrenheit shows the stored values rounded. Otherwise each is converted with toCelsius
        // first and then rounded, for example 50 becomes 10.
        if (useFahrenheit) {
            viewHolder.tvDewPoint.setText(activity.getString(R.string.DewPoint) + ": " + String.valueOf(Math.round(forecast.getDewPoint())));
            viewHolder.tvWindChill.setText(activity.getText(R.string.details_weather_wind_chill) + " " + String.valueOf(Math.round(forecast.getApparentTemperature())));
            viewHolder.tvTemperature.setText(String.valueOf(Math.round(forecast.getTemperature())));
            viewHolder.tvTypeTemperature.setText("F");
        } else {
            viewHolder.tvDewPoint.setText(activity.getString(R.string.DewPoint) + ": " + String.valueOf(Math.round(WeatherUtils.toCelsius(forecast.getDewPoint()))));
            viewHolder.tvWindChill.setText(activity.getText(R.string.details_weather_wind_chill) + " " + String.valueOf(Math.round(WeatherUtils.toCelsius(forecast.getApparentTemperature()))));
            viewHolder.tvTemperature.setText(String.valueOf(Math.round(WeatherUtils.toCelsius(forecast.getTemperature()))));
            viewHolder.tvTypeTemperature.setText("C");
        }
        // Wind unit 0, the default, converts to km/h. Unit 1 shows the stored value as mi/h, and
        // any other value converts to m/s.
        int windOption = PreferenceHelper.getIntSPR("key_wind_speed_unit", activity, 0);
        if (windOption == 0) {
            viewHolder.tvWindSpeed.setText(activity.getString(R.string.details_weather_wind_speed) + " " + (Math.round(WeatherUtils.toKilometersPerHour(forecast.getWindSpeed())) + " " + activity.getString(R.string.distance_km)));
        } else if (windOption == 1) {

            viewHolder.tvWindSpeed.setText(activity.getString(R.string.details_weather_wind_speed) + " " + (Math.round(forecast.getWindSpeed()) + " mi/h"));
        } else {
            viewHolder.tvWindSpeed.setText(activity.getString(R.string.details_weather_wind_speed) + " " + (Math.round(WeatherUtils.toMetersPerSecond(forecast.getWindSpeed())) + " " + activity.getString(R.string.distance_mpers)));
        }
        // The same variable is reused for the precipitation setting. Unit 0, the default, converts
        // to millimetres and any other value shows the raw amount in inches.
        windOption = PreferenceHelper.getIntSPR("key_precipitation_unit", activity, 0);
        if (windOption == 0) {
            // This pattern prints up to six decimals with no trailing zeros, so 0.254 prints as
            // "0.254" and 0 prints as "0".
            DecimalFormat df = new DecimalFormat("#.######");
            viewHolder.tvPrecipitation.setText(activity.getString(R.string.details_weather_precipitation) + " " + (df.format(WeatherUtils.toMillimeters(forecast.getPrecipIntensity())) + " " + activity.getString(R.string.mm_str)));
        } else {
            // Four fixed decimals are used with the default locale's decimal mark, so 0.01234
            // prints as "0.0123".
            viewHolder.tvPrecipitation.setText(activity.getString(R.string.details_weather_precipitation) + " " + ((String.format("%.4f", forecast.getPrecipIntensity())) + " " + activity.getString(R.string.inch_str)));
        }
        if (!use12HourFormat) {
            // The time is in seconds and is multiplied as a long. An int product would overflow
            // once the time passes about 2,147,483 seconds.
            viewHolder.tvTimeHour.setText(TimeFormatter.formatTime(forecast.getTime() * 1000L, timeOffset, "HH:mm"));
        } else {
            // Dots are stripped from the 12-hour text, so a locale marker like "p.m." shows as
            // "pm".
            viewHolder.tvTimeHour.setText(TimeFormatter.formatTime(forecast.getTime() * 1000L, timeOffset, "hh:mm a").replaceAll("\\.", ""));
        }
        viewHolder.tvDateHourly.setText(TimeFormatter.formatDate(forecast.getTime() * 1000L, timeOffset, activity));
        // Cloud cover and humidity are fractions scaled to percent and rounded, so 0.456 shows as
        // "46%".
        viewHolder.tvCloudCover.setText(activity.getText(R.string.lbl_cloud_cover) + " " + Math.round(forecast.getCloudCover() * 100.0) + "%");
        viewHolder.tvHumidity.setText(activity.getString(R.string.details_weather_humidity) + " " + Math.round(forecast.getHumidity() * 100.0) + "%");
        try {
            // Snow is detected case-insensitively. Any other or missing type uses the rain label.
            if (forecast.getPrecipType() != null && forecast.getPrecipType().toLowerCase().equals("snow")) {
                viewHolder.tvPrecipProbability.setText(HomeFragment.snowChanceText + ": " + Math.round(forecast.getPrecipProbability() * 100.0) + "%");
            } else {
                viewHolder.tvPrecipProbability.setText(HomeFragment.rainChanceText + ": " + Math.round(forecast.getPrecipProbability() * 100.0) + "%");
            }
        } catch (Exception e) {
            // If building the snow or rain text throws, the row falls back to the generic
            // probability label with the same percentage.
            viewHolder.tvPrecipProbability.setText(activity.getText(R.string.precip_probability_str) + " " + Math.round(forecast.getPrecipProbability() * 100.0) + "%");
        }
        viewHolder.tvUvIndex.setText(activity.getString(R.string.uv_index_str) + " " + forecast.getUvIndex());
        // The pressure setting defaults to 1, which shows the stored value rounded as hPa. Options
        // 0 and 2 convert to mmHg and atm, and anything else converts to mbar.
        windOption = PreferenceHelper.getIntSPR("key_pressure_unit", activity, 1);
        if (windOption == 0) {
            viewHolder.tvPressure.setText(activity.getString(R.string.details_weather_pressure) + " " + (WeatherUtils.toMmHg(forecast.getPressure()) + " " + activity.getString(R.string.mmhg_str)));
        } else if (windOption == 1) {
            viewHolder.tvPressure.setText(activity.getString(R.string.details_weather_pressure) + " " + (Math.round(forecast.getPressure()) + " " + activity.getString(R.string.hpa_str)));
        } else if (windOption == 2) {
            viewHolder.tvPressure.setText(activity.getString(R.string.details_weather_pressure) + " " + (WeatherUtils.toAtm(forecast.getPressure()) + " " + activity.getString(R.string.atm_str)));
        } else {
            viewHolder.tvPressure.setText(activity.getString(R.string.details_weather_pressure) + " " + (WeatherUtils.toMbar(forecast.getPressure()) + " " + activity.getString(R.string.mbar_str)));
        }

        viewHolder.ivWeather.setImageResource(WeatherUtils.getWeatherIcon(forecast.getIcon()));
        viewHolder.tvWindDirection.setText(activity.getString(R.string.details_weather_wind_direct) + " " + WeatherUtils.getWindDirection(forecast.getWindBearing(), this.activity));

        return view;
    }

    /**
     * Holds the cached child views of one row. It is stored as the row's tag and reused whenever
     * the row is recycled.
     */
    public class ViewHolder {
        TextView tvTypeTemperature;
        TextView tvTimeHour;
        TextView tvDateHourly;
        TextView tvHumidity;
        TextView tvPrecipProbability;
        TextView tvPrecipitation;
        TextView tvWindSpeed;
        TextView tvWindChill;
        TextView tvDewPoint;
        TextView tvCloudCover;
        TextView tvPressure;
        TextView tvUvIndex;
        TextView tvTemperature;
        TextView tvMinTemperature;
        TextView tvMaxTemperature;
        TextView tvWindDirection;
        TextView tvDay;
        ImageView ivWeather;
        LinearLayout llTemperature;
        LinearLayout llMinMaxTemperature;
        View imgBlur;

        public ViewHolder() {

        }
    }
}
