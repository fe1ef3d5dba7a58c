/*
 * Shows one row per DataDay with its day name, weather icon and rounded min and max temperatures.
 * The stored values are shown as they are when useFahrenheit is set, and are passed through
 * WeatherUtils.toCelsius otherwise; values 0 to 9 are padded to two digits. A tap on the row goes
 * to ClickListener without a position. A tap on the day name goes to ForecastItemListener with the
 * position, and the day name is underlined when that listener is present.
 */
package com.alriro.weather.forecast.live.wallpaper.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alriro.weather.forecast.live.wallpaper.R;
import com.alriro.weather.forecast.live.wallpaper.models.weather.DataDay;
import com.alriro.weather.forecast.live.wallpaper.util.WeatherUtils;
import com.alriro.weather.forecast.live.wallpaper.weather.ClickListener;
import com.alriro.weather.forecast.live.wallpaper.weather.ForecastItemListener;

import java.util.ArrayList;

public class DailyTemperatureAdapter extends RecyclerView.Adapter<DailyTemperatureAdapter.TemperatureViewHolder> {

    protected Context context;
    private ArrayList<DataDay> days;
    private String timeZoneId;
    private ClickListener clickListener;
    /**
     * Fixed at construction; the adapter has no setter, so changing the unit needs a new adapter.
     */
    private boolean useFahrenheit;
    private ForecastItemListener itemClickListener;

    public DailyTemperatureAdapter(Context context, ArrayList<DataDay> days, String timeZoneId, boolean useFahrenheit,
                                   ClickListener clickListener, ForecastItemListener itemClickListener) {
        this.context = context;
        this.days = days;
        this.timeZoneId = timeZoneId;
        this.useFahrenheit = useFahrenheit;
        this.clickListener = clickListener;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public TemperatureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTemperatureViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(TemperatureViewHolder holder, int position) {
        bindTemperatureViewHolder(holder, position);
    }

    public TemperatureViewHolder createTemperatureViewHolder(ViewGroup p, int viewType) {
        View view = LayoutInflater.from(p.getContext()).inflate(R.layout.item_day, p, false);
        return new TemperatureViewHolder(view);
    }

    /**
     * pos is final so the day-name handler can report the position this row was bound with.
     */
    public void bindTemperatureViewHolder(TemperatureViewHolder holder, final int pos) {

        final DataDay day = days.get(pos);

        String dayTitle = WeatherUtils.getDayName(day.getTime(), timeZoneId, context);

        // The underline is drawn only when a day-name listener exists. API 24 and later use the
        // two-argument Html.fromHtml with FROM_HTML_MODE_LEGACY, since the one-argument form is
        // deprecated there; older versions have only the one-argument form.
        if (itemClickListener != null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                holder.dayText.setText(Html.fromHtml("<u>" + dayTitle + "</u>", Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.dayText.setText(Html.fromHtml("<u>" + dayTitle + "</u>"));
            }
        } else {
            holder.dayText.setText(dayTitle);
        }

        holder.iconView.setImageResource(WeatherUtils.getWeatherIcon(day.getIcon()));

        // These rounded values only choose the padding; the text rounds the same inputs again and
        // gets the same number. A value that rounds to 0 through 9 gets a leading zero: 7.4 shows
        // "07", -0.4 rounds to 0 and shows "00", 9.6 rounds to 10 and shows "10", and -3 shows
        // "-3".
        long maxTemperature = Math.round(day.getTemperatureMax());
        long minTemperature = Math.round(day.getTemperatureMin());
        long maxTemperatureCelsius = Math.round(WeatherUtils.toCelsius(day.getTemperatureMax()));
        long minTemperatureCelsius = Math.round(WeatherUtils.toCelsius(day.getTemperatureMin()));

        if (useFahrenheit) {
            if (minTemperature < 10 && minTemperature >= 0) {
                holder.minTempText.setText("0" + Math.round(day.getTemperatureMin()));
            } else {
                holder.minTempText.setText("" + Math.round(day.getTemperatureMin()));
            }

            if (maxTemperature < 10 && maxTemperature >= 0) {
                holder.maxTempText.setText("0" + Math.round(day.getTemperatureMax()));
            } else {
                holder.maxTempText.setText("" + Math.round(day.getTemperatureMax()));
            }
        } else {
            // The Celsius branch applies the same padding to the converted values, setting max
            // before min.
            if (maxTemperatureCelsius < 10 && maxTemperatureCelsius >= 0) {
                holder.maxTempText.setText("0" + Math.round(WeatherUtils.toCelsius(day.getTemperatureMax())));
            } else {
                holder.maxTempText.setText("" + Math.round(WeatherUtils.toCelsius(day.getTemperatureMax())));
            }

            if (minTemperatureCelsius < 10 && minTemperatureCelsius >= 0) {
                holder.minTempText.setText("0" + Math.round(WeatherUtils.toCelsius(day.getTemperatureMin())));
            } else {
                holder.minTempText.setText("" + Math.round(WeatherUtils.toCelsius(day.getTemperatureMin())));
            }
        }
        // Row taps report only the view and false, not which day was tapped.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemClick(view, false);
                }
            }
        });

        // The day name has its own handler, so taps on it go to itemClickListener with the
        // position; with no such listener they do nothing.
        holder.dayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onDayItemClick(view, pos, false);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    public class TemperatureViewHolder extends RecyclerView.ViewHolder {
        public TextView dayText;
        public TextView minTempText, maxTempText;
        public ImageView iconView;
        public RelativeLayout itemLayout;

        public TemperatureViewHolder(View view) {
            super(view);
            dayText = (TextView) view.findViewById(R.id.tvDayItem);
            minTempText = (TextView) view.findViewById(R.id.tvMinTemperature);
            maxTempText = (TextView) view.findViewById(R.id.tvMaxTemperature);
            iconView = (ImageView) view.findViewById(R.id.ivIconDay);
            itemLayout = (RelativeLayout) view.findViewById(R.id.rl_day);
        }
    }
}
