/*
 * Shows one row per DataDay: the weekday name for the day's time in timeZoneId, a weather icon,
 * and the precipitation chance with a snow or rain icon. Tapping a row passes its position to the
 * ForecastItemListener when one was given.
 */
package com.alriro.weather.forecast.live.wallpaper.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alriro.weather.forecast.live.wallpaper.R;
import com.alriro.weather.forecast.live.wallpaper.models.weather.DataDay;
import com.alriro.weather.forecast.live.wallpaper.util.WeatherUtils;
import com.alriro.weather.forecast.live.wallpaper.weather.ForecastItemListener;

import java.util.ArrayList;

public class DailyForecastAdapter extends RecyclerView.Adapter<DailyForecastAdapter.DayViewHolder> {

    private Context context;
    private ArrayList<DataDay> days;
    /**
     * Passed with each day's time to WeatherUtils.formatDate, so day names depend on this zone.
     */
    private String timeZoneId;
        private ForecastItemListener clickListener;

    public DailyForecastAdapter(Context context, ArrayList<DataDay> days, String timeZoneId, ForecastItemListener clickListener) {
        this.context = context;
        this.days = days;
        this.timeZoneId = timeZoneId;
        this.clickListener = clickListener;
    }

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
       return createDayViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(DayViewHolder holder, int position) {
        bindDayViewHolder(holder, position);
    }

    public DayViewHolder createDayViewHolder(ViewGroup p, int viewType) {
        return new DayViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_daily, p, false));
    }
    public void bindDayViewHolder(DayViewHolder holder, final int pos){

        final DataDay day = days.get(pos);

        // getTime is treated as seconds and multiplied by 1000L to give milliseconds; the long
        // literal keeps the product in long arithmetic. "EEE" is the SimpleDateFormat pattern for
        // an abbreviated weekday.
        String dayTitle = WeatherUtils.formatDate(day.getTime() * 1000L, timeZoneId, "EEE");
        holder.dayText.setText(dayTitle);

        holder.iconView.setImageResource(WeatherUtils.getWeatherIcon(day.getIcon()));

        // Any exception in this block hides the whole rain-chance group rather than showing part
        // of it. Example: a probability of 0.37 becomes 37.0, rounds to 37 and shows "37%".
        try {
            holder.rainChanceText.setText(Math.round(day.getPrecipProbability() * 100.0) + "%");
            // The type is matched case-insensitively against "snow"; a null type or any other type
            // shows the rain icon.
            if (day.getPrecipType() != null && day.getPrecipType().toLowerCase().equals("snow")) {
                holder.rainChanceIcon.setImageResource(R.drawable.ic_snow_probability);
            } else {
                holder.rainChanceIcon.setImageResource(R.drawable.ic_rain_probability);
            }
            // Set visible explicitly because a recycled row may have been hidden by an earlier
            // failure.
            holder.rainChanceLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            holder.rainChanceLayout.setVisibility(View.GONE);
        }

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null listener is allowed; the tap then does nothing.
                if(clickListener != null) {
                    clickListener.onDayItemClick(view, pos, false);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    public class DayViewHolder extends RecyclerView.ViewHolder {
        public TextView dayText;
        public TextView rainChanceText;
        public ImageView iconView;
        public ImageView rainChanceIcon;
        public RelativeLayout itemLayout;
        public LinearLayout rainChanceLayout;

        public DayViewHolder(View view) {
            super(view);
            dayText = (TextView) view.findViewById(R.id.tv_day_of_week);
            iconView = (ImageView) view.findViewById(R.id.iv_summary);
            itemLayout = (RelativeLayout) view.findViewById(R.id.rl_day_of_week);
            rainChanceText = (TextView) view.findViewById(R.id.tvRainChanceValue);
            rainChanceIcon = (ImageView) view.findViewById(R.id.ivIconRainChance);
            rainChanceLayout = (LinearLayout) view.findViewById(R.id.llRainChance);
        }
    }
}
