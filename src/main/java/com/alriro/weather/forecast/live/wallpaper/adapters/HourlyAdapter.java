/*
 * Fills RecyclerView rows for hourly forecast entries with a time label, a weather icon and a
 * precipitation-chance row whose icon switches between snow and rain. onCreateViewHolder and
 * onBindViewHolder hand off to createHolder and bindHolder. bindHolder reads the DataHour at the
 * bound position from the list the adapter holds by reference. The time column's width is reset on
 * every bind to suit the chosen clock format. Click and touch handlers set on each row forward to
 * the listeners given to the constructor.
 */
package com.alriro.weather.forecast.live.wallpaper.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alriro.weather.forecast.live.wallpaper.R;
import com.alriro.weather.forecast.live.wallpaper.models.weather.DataHour;
import com.alriro.weather.forecast.live.wallpaper.util.TimeFormatter;
import com.alriro.weather.forecast.live.wallpaper.util.WeatherUtils;
import com.alriro.weather.forecast.live.wallpaper.weather.ClickListener;
import com.alriro.weather.forecast.live.wallpaper.weather.ItemTouchListener;
import com.utility.UtilsLib;

import java.util.ArrayList;

public class HourlyAdapter extends RecyclerView.Adapter<HourlyAdapter.HourlyViewHolder> {

    protected Context context;
    private ArrayList<DataHour> hours;
    private int timeOffset = 0;
    public int selectedPosition = 0;
    private ClickListener clickListener;
    private ItemTouchListener touchListener;
    private boolean isFahrenheit;
    private boolean use12HourFormat;

    public class HourlyViewHolder extends RecyclerView.ViewHolder {
        public TextView hourItem;
        public ImageView icon;
        public TextView rainChance;
        public ImageView rainIcon;
        private LinearLayout hourLayout;
        public LinearLayout rainChanceLayout;

        /**
         * Caches the child views of item_hourly once per inflated row. rainChanceLayout wraps the
         * chance text and icon, so hiding it hides both.
         */
        public HourlyViewHolder(View view) {
            super(view);
            hourItem = view.findViewById(R.id.tvHourItem);
            icon = view.findViewById(R.id.ivIconHourly);
            rainChance = view.findViewById(R.id.tvRainChanceValue);
            rainIcon = view.findViewById(R.id.ivIconRainChance);
            hourLayout = view.findViewById(R.id.ll_hour);
            rainChanceLayout = view.findViewById(R.id.llRainChance);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull HourlyViewHolder holder, int position) {
        bindHolder(holder,position);
    }

    @NonNull
    @Override
    public HourlyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
       return createHolder(parent,viewType);
    }

    public HourlyAdapter(Context context, ArrayList<DataHour> hours, int timeOffset, boolean isFahrenheit, boolean use12HourFormat, ClickListener clickListener, ItemTouchListener touchListener) {
        this.context = context;
        this.timeOffset = timeOffset;
        this.hours = hours;
        this.use12HourFormat = use12HourFormat;
        this.isFahrenheit = isFahrenheit;
        this.clickListener = clickListener;
        this.touchListener = touchListener;
    }

    public HourlyViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hourly, parent, false);
        return new HourlyViewHolder(itemView);
    }

    public void bindHolder(final HourlyViewHolder holder, final int position) {
        DataHour hour = hours.get(position);
        holder.icon.setImageResource(WeatherUtils.getWeatherIcon(hour.getIcon()));
        // The probability fraction is scaled to a rounded percent, for example 0.235 gives 23.5,
        // which rounds to 24 and shows as "24%". An exception anywhere in the block hides the
        // whole chance row, even if the text was already set.
        try {
            holder.rainChance.setText(Math.round(hour.getPrecipProbability() * 100.0) + "%");
            // Null is checked before lowercasing, so "Snow" or "SNOW" picks the snow icon, while
            // null or any other type falls back to the rain icon.
            if (hour.getPrecipType() != null && hour.getPrecipType().toLowerCase().equals("snow")) {
                holder.rainIcon.setImageResource(R.drawable.ic_snow_probability);
            } else {
                holder.rainIcon.setImageResource(R.drawable.ic_rain_probability);
            }
            holder.rainChanceLayout.setVisibility(View.VISIBLE);
        } catch (Exception ignored) {
            holder.rainChanceLayout.setVisibility(View.GONE);
        }
        // the 12-hour label needs a wider column for the AM/PM marker
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.hourItem.getLayoutParams();
        // The cast needs hourItem's parent to be a LinearLayout. Both branches set the width in dp
        // converted to pixels, 50 for 24-hour and 70 for 12-hour, so a recycled row always gets
        // the right width.
        if (!use12HourFormat) {
            layoutParams.width = UtilsLib.convertDPtoPixel(this.context, 50);
            // Time is treated as seconds and scaled to milliseconds with a long multiply.
            holder.hourItem.setText(TimeFormatter.formatTime(hour.getTime() * 1000L, this.timeOffset, "HH:mm"));
        } else {
            layoutParams.width = UtilsLib.convertDPtoPixel(this.context, 70);
            // Lowercases first and then strips every dot, so "09:00 PM" becomes "09:00 pm" and
            // "09:00 p.m." also becomes "09:00 pm".
            holder.hourItem.setText(TimeFormatter.formatTime(hour.getTime() * 1000L, this.timeOffset, "hh:mm a").toLowerCase().replaceAll("\\.", ""));
        }
        // The params object was edited in place, and setting it again makes the view take the new
        // width on its next layout.
        holder.hourItem.setLayoutParams(layoutParams);
        holder.hourLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(v, false);
                }
            }
        });

        // Captures the position at bind time. Returning false leaves the touch unconsumed, so the
        // row's click listener still fires.
        holder.hourLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchListener.onItemTouch(v, position);
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        // Uses the shared list's current size, so the list must not change without notifying the
        // adapter.
        return hours.size();
    }
}
