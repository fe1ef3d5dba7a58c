/*
 * Shows radar types as clickable tiles in a RecyclerView and styles the tile whose type string
 * matches selectedType as active. inflateHolder builds each row and bindHolder fills it. A tap
 * goes to the listener, and the selection only changes on screen once the caller passes it back
 * through setSelectedType, which redraws every row.
 */
package com.alriro.weather.forecast.live.wallpaper.activities.radar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alriro.weather.forecast.live.wallpaper.R;
import com.alriro.weather.forecast.live.wallpaper.activities.radar.menu.RadarTypeListener;
import com.alriro.weather.forecast.live.wallpaper.models.radar.RadarType;

import java.util.List;

public class RadarAdapter extends RecyclerView.Adapter {

    /**
     * Kept by reference, so every bind and count reads the list the caller passed in.
     */
    private List<RadarType> radarTypes;
    /**
     * Compared case-insensitively with each type's type string. A null or unmatched value leaves
     * every row inactive, because equalsIgnoreCase returns false for null.
     */
    private String selectedType;
    private Context context;
    private RadarTypeListener listener;

    public RadarAdapter(Context context, List<RadarType> radarTypes, RadarTypeListener listener, String selectedType) {
        this.context = context;
        this.radarTypes = radarTypes;
        this.listener = listener;
        this.selectedType = selectedType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((RadarItemHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    public void setSelectedType(String selectedType) {
        this.selectedType = selectedType;
        // Rebinds every row, because the row that was active before must also be redrawn as
        // inactive.
        notifyDataSetChanged();
    }

    public RadarItemHolder inflateHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_drop, parent, false);
        return new RadarItemHolder(v);
    }

    public void bindHolder(RadarItemHolder holder, int position) {
        final RadarType type = radarTypes.get(position);
        holder.titleView.setText(type.title);

        // Both branches set the icon, background and text colour, so a recycled holder never keeps
        // the styling of the row it showed before.
        if (type.type.equalsIgnoreCase(selectedType)) {
            holder.iconView.setImageResource(type.iconActive);
            holder.container.setBackgroundResource(R.drawable.bg_item_drop_radar_active);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            holder.iconView.setImageResource(type.icon);
            holder.container.setBackgroundResource(R.drawable.bg_item_drop_radar);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.white));
        }

        // A new click listener is set on each bind, so a tap reports the type at this holder's
        // current position. type is final so the anonymous class can capture it.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTypeSelected(type);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // There is one view type only, and inflateHolder ignores the viewType it is given.
        return 0;
    }

    @Override
    public int getItemCount() {
        return radarTypes.size();
    }

    /**
     * An inner, non-static class, so each holder keeps a reference to its adapter instance.
     */
    public class RadarItemHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView titleView;
        ViewGroup container;

        public RadarItemHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.tv_type_map_radar);
            iconView = (ImageView) itemView.findViewById(R.id.iv_type_map_radar);
            container = (ViewGroup) itemView.findViewById(R.id.view_type_radar_item);
        }
    }
}
