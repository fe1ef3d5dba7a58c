/*
 * Supplies ListView-style rows, each with one day's detailed forecast: date and hour labels,
 * minimum and maximum temperature, wind, precipitation, humidity, cloud cover, UV index, pressure
 * and a weather icon. getView inflates a row only when no recycled view is passed in. It keeps the
 * row's child views in a ForecastViewHolder stored as the view's tag, then refills them from the
 * DataDay at the position on every call. Temperature handling comes from the constructor flag,
 * while wind, precipitation and pressure units are read from PreferenceHelper on each call, so
 * rows bound after a preference change use the new unit. Labels for rain or snow chance are taken
 * from static texts on HomeFragment.
 */
package com.alriro.weather.forecast.live.wallpaper.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alriro.weather.forecast.live.wallpaper.R;
import com.alriro.weather.forecast.live.wallpaper.database.PreferenceHelper;
import com.alriro.weather.forecast.live.wallpaper.models.weather.DataDay;
import com.alriro.weather.forecast.live.wallpaper.util.TimeFormatter;
import com.alriro.weather.forecast.live.wallpaper.util.WeatherUtils;
import com.alriro.weather.forecast.live.wallpaper.fragments.HomeFragment;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class WeatherDetailsAdapter extends BaseAdapter {

    /**
     * Used as the source of the inflater, the strings and the preferences read in getView.
     */
    private Activity activity;
    private ArrayList<DataDay> days;
    /**
     * Pattern handed to WeatherUtils.formatDate for each row's date label.
     */
    private String dateFormat = "";
    private int timeOffset = 0;
    private boolean isFahrenheit;
    private boolean showExtras;
    private boolean showDetails;

    public WeatherDetailsAdapter(Activity activity, ArrayList<DataDay> days, String dateFormat, int timeOffset, boolean isFahrenheit, boolean showExtras, boolean showDetails) {
        this.activity = activity;
        this.days = days;
        this.dateFormat = dateFormat;
        this.timeOffset = timeOffset;
        this.isFahrenheit = isFahrenheit;
        this.showExtras = showExtras;
        this.showDetails = showDetails;
    }

    @Override
    public int getCount() {
        return days.size();
    }

    @Override
    public Object getItem(int position) {
        return days.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever the list contents shift.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row reports view type 0, so any recycled view can be reused for any position.
        return 0;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        WeatherDetailsAdapter.ForecastViewHolder forecastViewHolder;
        // A null view means nothing was recycled, so the row is inflated and its views are looked
        // up once. Inflating with a null root means the XML root's layout attributes are not
        // resolved against viewGroup.
        if (view == null) {
            forecastViewHolder = new WeatherDetailsAdapter.ForecastViewHolder();
            view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_list_details_wethear, null);
            forecastViewHolder.timeHour = (TextView) view.findViewById(R.id.tvTimeHour);
            forecastViewHolder.dateHourly = (TextView) view.findViewById(R.id.tvDateHourly);
            forecastViewHolder.humidity = (TextView) view.findViewById(R.id.tvHumidity);
            forecastViewHolder.precipitation = (TextView) view.findViewById(R.id.tvPrecipitation);
            forecastViewHolder.windSpeed = (TextView) view.findViewById(R.id.tvWidSpeed);
            forecastViewHolder.precipProbability = (TextView) view.findViewById(R.id.tvPrecipProbability);
            forecastViewHolder.uvIndex = (TextView) view.findViewById(R.id.tvUvIndex);
            forecastViewHolder.windChill = (TextView) view.findViewById(R.id.tvWillChill);
            forecastViewHolder.dewPoint = (TextView) view.findViewById(R.id.tvDewPoint);
            forecastViewHolder.cloudCover = (TextView) view.findViewById(R.id.tvCloudCover);
            forecastViewHolder.pressure = (TextView) view.findViewById(R.id.tvPressure);
            forecastViewHolder.weatherIcon = (ImageView) view.findViewById(R.id.ivWeather);
            forecastViewHolder.temperature = (TextView) view.findViewById(R.id.tvTemperature);
            forecastViewHolder.minTemperature = (TextView) view.findViewById(R.id.tvMinTemperature);
            forecastViewHolder.maxTemperature = (TextView) view.findViewById(R.id.tvMaxTemperature);
            forecastViewHolder.windDirection = (TextView) view.findViewById(R.id.tvWindDrect);
            forecastViewHolder.day = (TextView) view.findViewById(R.id.tvDay);
            forecastViewHolder.temperatureType = (TextView) view.findViewById(R.id.tvTypeTemperature);
            forecastViewHolder.temperatureLayout = view.findViewById(R.id.llTemperature);
            forecastViewHolder.minMaxLayout = view.findViewById(R.id.llMinMaxTemperature);
            forecastViewHolder.blurImage = view.findViewById(R.id.img_blur);
            // The else branch relies on this tag to get the cached holder back from a recycled
            // view.
            view.setTag(forecastViewHolder);
        } else {
            forecastViewHolder = (WeatherDetailsAdapter.ForecastViewHolder) view.getTag();
            Log.d("holder", "" + view.getTag());
        }
        // These visibility calls run on every call, so a recycled row never carries over state
        // from the position it showed before.
        forecastViewHolder.blurImage.setVisibility(View.GONE);
        forecastViewHolder.dateHourly.setVisibility(View.VISIBLE);
        DataDay day = (DataDay) getItem(position);
        forecastViewHolder.day.setVisibility(View.VISIBLE);
        forecastViewHolder.temperatureLayout.setVisibility(View.GONE);
        forecastViewHolder.minMaxLayout.setVisibility(View.VISIBLE);
        // Stored temperatures are shown as is when isFahrenheit is true; otherwise each goes through
        // WeatherUtils.convertTemperature first. Math.round rounds half up, e.g. 21.5 gives 22 and
        // -0.5 gives 0.
        if (this.isFahrenheit) {
            // In the else branch each value goes through WeatherUtils.toCelsius before rounding.
            // The wind-chill label shows the day's apparent maximum temperature.
            forecastViewHolder.windChill.setText(activity.getText(R.string.details_weather_wind_chill) + " " + String.valueOf(Math.round(day.getApparentTemperatureMax())));
            forecastViewHolder.dewPoint.setText(activity.getString(R.string.DewPoint) + ": " + String.valueOf(Math.round(day.getDewPoint())));
            forecastViewHolder.maxTemperature.setText(String.valueOf(Math.round(day.getTemperatureMax())));
            forecastViewHolder.minTemperature.setText(String.valueOf(Math.round(day.getTemperatureMin())));
        } else {
            forecastViewHolder.windChill.setText(activity.getText(R.string.details_weather_wind_chill) + " " + String.valueOf(Math.round(WeatherUtils.toCelsius(day.getApparentTemperatureMax()))));
            forecastViewHolder.dewPoint.setText(activity.getString(R.string.DewPoint) + ": " + String.valueOf(Math.round(WeatherUtils.toCelsius(day.getDewPoint()))));
            forecastViewHolder.maxTemperature.setText(String.valueOf(Math.round(WeatherUtils.toCelsius(day.getTemperatureMax()))));
            forecastViewHolder.minTemperature.setText(String.valueOf(Math.round(WeatherUtils.toCelsius(day.getTemperatureMin()))));
        }
        // Unit 0 is the default and converts with toKilometersPerHour. Unit 1 shows the raw value
        // labelled mi/h, so 12.6 shows as "13 mi/h". Any other value converts with
        // toMetersPerSecond.
        int windSpeedUnit = PreferenceHelper.getIntSPR("key_wind_speed_unit", this.activity, 0);
        if (windSpeedUnit == 0) {
            forecastViewHolder.windSpeed.setText(activity.getString(R.string.details_weather_wind_speed) + " "
                    + Math.round(WeatherUtils.toKilometersPerHour(day.getWindSpeed()))
                    + " " + activity.getString(R.string.distance_km));
        } else if (windSpeedUnit == 1) {
            forecastViewHolder.windSpeed.setText(activity.getString(R.string.details_weather_wind_speed) + " "
                    + Math.round(day.getWindSpeed())
                    + " mi/h");
        } else {
            forecastViewHolder.windSpeed.setText(activity.getString(R.string.details_weather_wind_speed) + " "
                    + Math.round(WeatherUtils.toMetersPerSecond(day.getWindSpeed()))
                    + " " + activity.getString(R.string.distance_mpers));
        }
        // "#.######" allows up to six decimals and drops trailing zeros, so 2.5 shows as "2.5" and
        // 0.1234567 as "0.123457". The decimal separator follows the default locale.
        if (PreferenceHelper.getIntSPR("key_precipitation_unit", this.activity, 0) == 0) {
            DecimalFormat format = new DecimalFormat("#.######");
            forecastViewHolder.precipitation.setText(activity.getString(R.string.details_weather_precipitation) + " " + format.format(WeatherUtils.toMillimeters(day.getPrecipIntensity())) + " " + activity.getString(R.string.mm_str));
        } else {
            // Shows the unconverted intensity with exactly four decimals, so 0.05 shows as
            // "0.0500". The separator follows the default locale.
            forecastViewHolder.precipitation.setText(activity.getString(R.string.details_weather_precipitation) + " "
                    + String.format("%.4f", day.getPrecipIntensity()) + " " + activity.getString(R.string.inch_str));
        }
        // The cover fraction is scaled to a rounded percent, so 0.75 shows as "75%". Humidity
        // below is handled the same way.
        forecastViewHolder.cloudCover.setText(activity.getText(R.string.lbl_cloud_cover) + " " + Math.round(day.getCloudCover() * 100.0) + "%");
        String date = WeatherUtils.formatDate(day.getTime(), this.dateFormat, activity);
        // The day label is cleared to empty text even though it was made visible above.
        forecastViewHolder.day.setText("");
        forecastViewHolder.dateHourly.setText(date);
        // Time is treated as seconds and scaled to milliseconds with a long multiply before
        // TimeFormatter builds the hour text with the offset.
        forecastViewHolder.timeHour.setText(TimeFormatter.getHourText(day.getTime() * 1000L, this.timeOffset, activity));
        forecastViewHolder.humidity.setText(activity.getString(R.string.details_weather_humidity) + " " + Math.round(day.getHumidity() * 100.0) + "%");
        // "snow" in any letter case picks the snow-chance label, and everything else uses the
        // rain-chance label. An exception while building these falls back to the generic
        // precipitation-probability label.
        try {
            if (day.getPrecipType() != null && day.getPrecipType().toLowerCase().equals("snow")) {
                forecastViewHolder.precipProbability.setText(HomeFragment.snowChanceText + ": " + Math.round(day.getPrecipProbability() * 100.0) + "%");
            } else {
                forecastViewHolder.precipProbability.setText(HomeFragment.rainChanceText + ": " + Math.round(day.getPrecipProbability() * 100.0) + "%");
            }
        } catch (Exception ignored) {
            forecastViewHolder.precipProbability.setText(activity.getText(R.string.precip_probability_str) + " " + Math.round(day.getPrecipProbability() * 100.0) + "%");
        }
        // The UV index is appended as returned, without rounding.
        forecastViewHolder.uvIndex.setText(activity.getString(R.string.uv_index_str) + " " + day.getUvIndex());
        // Unit 1 is the default and shows rounded hPa. Unit 0 is mmHg, unit 2 is atm, and any
        // other value is mbar, with each converter's result appended as it is returned.
        int pressureUnit = PreferenceHelper.getIntSPR("key_pressure_unit", this.activity, 1);
        if (pressureUnit == 0) {
            forecastViewHolder.pressure.setText(activity.getString(R.string.details_weather_pressure) + " "
                    + WeatherUtils.toMmHg(day.getPressure())
                    + " " + activity.getString(R.string.mmhg_str));
        } else if (pressureUnit == 1) {
            forecastViewHolder.pressure.setText(activity.getString(R.string.details_weather_pressure) + " "
                    + Math.round(day.getPressure())
                    + " " + activity.getString(R.string.hpa_str));
        } else if (pressureUnit == 2) {
            forecastViewHolder.pressure.setText(activity.getString(R.string.details_weather_pressure) + " "
                    + WeatherUtils.toAtm(day.getPressure())
                    + " " + activity.getString(R.string.atm_str));
        } else {
            forecastViewHolder.pressure.setText(activity.getString(R.string.details_weather_pressure) + " "
                    + WeatherUtils.toMbar(day.getPressure())
                    + " " + activity.getString(R.string.mbar_str));
        }
        // With the single temperature and its layout hidden, only the min/max layout shows
        // temperatures.
        forecastViewHolder.temperature.setVisibility(View.GONE);
        forecastViewHolder.weatherIcon.setImageResource(WeatherUtils.getWeatherIcon(day.getIcon()));
        // WeatherUtils.getWindDirection turns the numeric bearing into display text.
        forecastViewHolder.windDirection.setText(activity.getString(R.string.details_weather_wind_direct) + " "
                + WeatherUtils.getWindDirection(day.getWindBearing(), this.activity));
        return view;
    }

    @Override
    public int getViewTypeCount() {
        // Reports two view types to the list.
        return 2;
    }

    /**
     * Holds the child views for one inflated row and is stored as that row's tag. Its fields are
     * looked up once and then refilled on every getView call.
     */
    public class ForecastViewHolder {
        TextView temperatureType;
        TextView timeHour;
        TextView dateHourly;
        TextView humidity;
        TextView precipProbability;
        TextView precipitation;
        TextView windSpeed;
        TextView windChill;
        TextView dewPoint;
        TextView cloudCover;
        TextView pressure;
        TextView uvIndex;
        TextView temperature;
        TextView minTemperature;
        TextView maxTemperature;
        TextView windDirection;
        TextView day;
        ImageView weatherIcon;
        LinearLayout temperatureLayout;
        LinearLayout minMaxLayout;
        View blurImage;
    }
}
