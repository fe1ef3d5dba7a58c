/*
 * Binds a list of hourly forecast entries to RecyclerView rows, each showing a time label, a
 * weather icon and a whole-degree temperature that can be hidden. The framework calls
 * onCreateViewHolder and onBindViewHolder, which hand off to createHolder and bindHolder.
 * bindHolder reads the DataHour at the row's position from the list the adapter holds by reference
 * and fills that row's holder. Units, clock format and the hide flag are fixed at construction,
 * and no setter here changes them. Each bind also attaches click and touch handlers that forward
 * to the optional listeners.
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

import java.util.ArrayList;

public class HourViewAdapter extends RecyclerView.Adapter<HourViewAdapter.HourViewHolder> {

    protected Context context;
    private ArrayList<DataHour> hours;
    /**
     * Passed with every time label to TimeFormatter.formatTime, which applies it to the entry's
     * timestamp.
     */
    private int timeOffset = 0;
    private ClickListener clickListener;
    private ItemTouchListener touchListener;
    private boolean isFahrenheit;
    private boolean use12HourFormat;
    /**
     * Stays false unless the eight-argument constructor sets it.
     */
    private boolean hideTemperature = false;

    public class HourViewHolder extends RecyclerView.ViewHolder {
        public TextView hourItem;
        public TextView temperature;
        public ImageView icon;
        private LinearLayout hourLayout;
        private TextView degreeSymbol;

        /**
         * Looks up the child views once per inflated row so later binds reuse them. The ids must
         * exist in item_hour_view, the only layout createHolder inflates for this holder.
         */
        public HourViewHolder(View view) {
            super(view);
            hourItem = view.findViewById(R.id.tvHourItem);
            temperature = view.findViewById(R.id.tvTemperature);
            icon =  view.findViewById(R.id.ivIconHourly);
            hourLayout = view.findViewById(R.id.ll_hour);
            degreeSymbol = view.findViewById(R.id.degree_symbol);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull HourViewHolder holder, int position) {
        bindHolder(holder,position);
    }

    @NonNull
    @Override
    public HourViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
       return createHolder(parent,viewType);
    }

    /**
     * Leaves hideTemperature at its default of false, so rows built by this constructor always
     * show the temperature.
     */
    public HourViewAdapter(Context context, ArrayList<DataHour> hours, int timeOffset, boolean isFahrenheit, boolean use12HourFormat, ClickListener clickListener,
        ItemTouchListener touchListener) {
        this.context = context;
        this.timeOffset = timeOffset;
        this.hours = hours;
        this.use12HourFormat = use12HourFormat;
        this.isFahrenheit = isFahrenheit;
        this.clickListener = clickListener;
        this.touchListener = touchListener;
    }

    public HourViewAdapter(Context context, ArrayList<DataHour> hours, int timeOffset, boolean isFahrenheit, boolean use12HourFormat, ClickListener clickListener,
        ItemTouchListener touchListener, boolean hideTemperature) {
        this.context = context;
        this.timeOffset = timeOffset;
        this.hours = hours;
        this.use12HourFormat = use12HourFormat;
        this.isFahrenheit = isFahrenheit;
        this.clickListener = clickListener;
        this.touchListener = touchListener;
        this.hideTemperature = hideTemperature;
    }

    public HourViewAdapter.HourViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false applies the parent's layout params
        // to the row while leaving the attach step to RecyclerView.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hour_view, parent, false);
        return new HourViewAdapter.HourViewHolder(itemView);
    }

    public void bindHolder(final HourViewHolder holder, final int position) {
        // RecyclerView only binds positions below getItemCount, so get stays within the list as
        // long as the list isn't changed without notifying the adapter.
        DataHour hour = hours.get(position);

        holder.icon.setImageResource(WeatherUtils.getWeatherIcon(hour.getIcon()));

        // Temperatures are converted only when isFahrenheit is false, then rounded to whole degrees.
        if (isFahrenheit) {
            holder.temperature.setText(String.valueOf(Math.round(hour.getTemperature())));
        } else {
            holder.temperature.setText(String.valueOf(Math.round(WeatherUtils.toCelsius(hour.getTemperature()))));
        }

        // Both branches set visibility explicitly, so a recycled row never keeps the state left by
        // an earlier bind.
        if (hideTemperature) {
            holder.temperature.setVisibility(View.GONE);
            holder.degreeSymbol.setVisibility(View.GONE);
        } else {
            holder.temperature.setVisibility(View.VISIBLE);
            holder.degreeSymbol.setVisibility(View.VISIBLE);
        }

        // The stored time is treated as seconds and scaled to milliseconds with a long multiply.
        // "HH:mm" gives a label like "21:00", while "hh:mm a" gives "09:00 PM" with the marker's
        // case left as the formatter produced it.
        if (!use12HourFormat) {
            holder.hourItem.setText(TimeFormatter.formatTime(hour.getTime() * 1000L, this.timeOffset, "HH:mm"));
        } else {
            // some locales write the AM/PM marker with dots, e.g. "a.m."
            holder.hourItem.setText(TimeFormatter.formatTime(hour.getTime() * 1000L, this.timeOffset, "hh:mm a").replaceAll("\\.", ""));
        }

        // A fresh listener is set on every bind and replaces the one a recycled holder carried.
        // The click always reports false as the second argument.
        holder.hourLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(v, false);
                }
            }
        });

        // The position passed on is the one captured at this bind. Returning false leaves the
        // event unconsumed, so the click listener and the list's own scrolling still receive it.
        holder.hourLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (touchListener != null) {
                    touchListener.onItemTouch(v, position);
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the size of the shared list, so any caller that changes the list must notify the
        // adapter.
        return hours.size();
    }
}
